/*
 * Picks the preview size and pushes the stored scan preferences into the camera.
 * initFromCameraParameters must run first, since it fills screenResolution and cameraResolution,
 * which setDesiredCameraParameters and getBestCameraResolution read. The preference size for the
 * active camera wins only when the camera lists it exactly; otherwise a screen-sized fallback is
 * searched. Focus, exposure and flash preferences are applied only when the camera reports them as
 * supported, and are skipped otherwise.
 */
package com.landicorp.android.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import com.landicorp.android.scan.scanDecoder.CaptureActivity;
import com.landicorp.android.scan.scanDecoder.PreferencesManager;
import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

import java.util.List;

/**
 * 选定预览分辨率(设置中指定的, 否则取最合适的), 并把对焦, 曝光, 闪光灯和显示方向的设置交给摄像头
 */
final class CameraConfigurationManager {
	private static final String TAG = "ScanDecoder_CameraConfigurationManager";
	private final Context context;
	private final CaptureActivity activity;
	private Point screenResolution;
	private Point cameraResolution;

	CameraConfigurationManager(Context context, CaptureActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	void initFromCameraParameters(Camera camera) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenResolution = new Point();
		display.getSize(screenResolution);
		String previewSize = PreferencesManager.getFrontFaceCamera()
				? PreferencesManager.getFrontCameraPreviewSize() : PreferencesManager.getBackCameraPreviewSize();
		// A missing, malformed or unlisted preference makes findSupportedSize return null, and the
		// fallback search runs.
		cameraResolution = findSupportedSize(camera.getParameters(), previewSize);
		if (cameraResolution == null) {
			cameraResolution = getBestCameraResolution(camera);
		}
		LogUtils.i(TAG, Util.getMethodLine() + "screenResolution=" + screenResolution
				+ ",preferred=" + previewSize + ",cameraResolution=" + cameraResolution);
	}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// Before initFromCameraParameters has run, cameraResolution is null and the camera keeps
		// its current preview size.
		if (cameraResolution != null) {
			parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		}
		String focusMode = PreferencesManager.getFocusMode();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
			parameters.setFocusMode(focusMode);
		}
		String exposure = PreferencesManager.getExposureCompensationIndex();
		// Only plain integers with an optional minus are parsed, so "+1" or "1.5" are ignored; an
		// index outside the camera's range, e.g. 3 when the maximum is 2, is dropped too.
		if (exposure != null && exposure.matches("-?\\d+")) {
			int index = Integer.parseInt(exposure);
			if (index >= parameters.getMinExposureCompensation() && index <= parameters.getMaxExposureCompensation()) {
				parameters.setExposureCompensation(index);
			}
		}
		// A camera without flash returns null here, so flash is left untouched.
		String flashMode = PreferencesManager.getFlashLight() ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(getCameraDisplayOrientation());
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	/**
	 * 预览画面相对屏幕要转的角度, 按打开的是前置还是后置摄像头和界面的方向计算
	 */
	int getCameraDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The camera id is taken as 1 for the front preference and 0 otherwise.
		Camera.getCameraInfo(PreferencesManager.getFrontFaceCamera() ? 1 : 0, info);
		// Example: a back camera with orientation 90 on a display rotated 90 gives (90-90+360)%360
		// = 0; a front camera with orientation 270 at rotation 0 gives (360-270)%360 = 90, the
		// extra negation undoing the front camera's mirroring.
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * 摄像头支持的预览分辨率中, 像素数不超过屏幕的最大一个; 都超过时取最小的
	 */
	Point getBestCameraResolution(Camera camera) {
		if (camera == null) {
			return null;
		}
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			// With no listed sizes, the camera's current preview size is returned.
			Camera.Size size = camera.getParameters().getPreviewSize();
			return new Point(size.width, size.height);
		}
		// A null screenResolution means no limit, so the largest size wins. Example: a 1280x720
		// screen (921600 px) with sizes 1920x1080, 1280x720 and 640x480 picks 1280x720.
		int screenPixels = screenResolution == null ? Integer.MAX_VALUE : screenResolution.x * screenResolution.y;
		Camera.Size best = null;
		Camera.Size smallest = null;
		for (Camera.Size size : sizes) {
			int pixels = size.width * size.height;
			if (pixels <= screenPixels && (best == null || pixels > best.width * best.height)) {
				best = size;
			}
			if (smallest == null || pixels < smallest.width * smallest.height) {
				smallest = size;
			}
		}
		if (best == null) {
			best = smallest;
		}
		return new Point(best.width, best.height);
	}

	// "宽x高", 且摄像头支持时返回它, 否则null
	private static Point findSupportedSize(Camera.Parameters parameters, String size) {
		if (size == null || !size.matches("\\d+x\\d+")) {
			return null;
		}
		// The regex guarantees two digit groups; parseInt still throws NumberFormatException for a
		// number beyond int range.
		String[] wh = size.split("x");
		int width = Integer.parseInt(wh[0]);
		int height = Integer.parseInt(wh[1]);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				if (s.width == width && s.height == height) {
					return new Point(width, height);
				}
			}
		}
		return null;
	}
}
