/*
 * Delivers one preview frame per setHandler call, then forgets the handler so later frames are
 * only logged. The width and height come from the configuration manager's chosen resolution at
 * delivery time, not from the frame.
 */
package com.landicorp.android.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

/**
 * 把一帧预览数据(NV21)交给requestPreviewFrame指定的Handler: 消息what, arg1宽, arg2高, obj数据.
 * 每次请求只送一帧, 送出后清除Handler, 下一帧要再请求
 */
final class PreviewCallback implements Camera.PreviewCallback {
	private static final String TAG = "ScanDecoder_PreviewCallback";
	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler previewHandler;
	private int previewMessage;

	PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Outside one-shot mode the callback unregisters itself from the camera, so no further
		// frames arrive until a callback is set again.
		if (!useOneShotPreviewCallback) {
			camera.setPreviewCallback(null);
		}
		if (previewHandler != null) {
			Point cameraResolution = configManager.getCameraResolution();
			// cameraResolution must already be set by initFromCameraParameters; a null resolution
			// throws here.
			previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
			previewHandler = null;
		} else {
			LogUtils.d(TAG, Util.getMethodLine() + "got preview frame, but no handler for it");
		}
	}
}
