/*
 * Keeps one process-wide camera and one manager for a barcode capture screen. `init` must run
 * before `get` returns anything but null. `openDriver` opens a camera chosen by preference, binds
 * the preview surface and applies settings through `CameraConfigurationManager`. `startPreview`
 * then lets `requestPreviewFrame` and `requestAutoFocus` route frames and focus results to a
 * `Handler` through the two callback objects. `stopPreview` detaches those handlers, and
 * `closeDriver` releases the camera. The camera and activity sit in static fields, so every caller
 * shares them.
 */
package com.landicorp.android.scan.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.landicorp.android.scan.scanDecoder.CaptureActivity;
import com.landicorp.android.scan.scanDecoder.PreferencesManager;
import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

import java.io.IOException;

public final class CameraManager
{
    private static final String TAG = "ScanDecoder_CameraManager";
    /**
     * Replaced on every `init` call, but `configManager` only receives the activity that was set
     * when the single instance was built.
     */
    private static CaptureActivity mActivity;
    /**
     * Null means no camera is open: the static `openCamera(boolean)` sets it, and `closeDriver`
     * releases it and clears it back to null.
     */
    private static Camera mCamera;
    private static CameraManager cameraManager;
    static final int SDK_INT;
    /**
     * Set once `autoFocus` is issued and cleared only by `cancelAutoFocus`, which does nothing
     * while this is false.
     */
    private boolean autoFocusing;
    private final AutoFocusCallback autoFocusCallback;
    private final CameraConfigurationManager configManager;
    private boolean initialized;
    private Camera.Parameters parameter;
    private final PreviewCallback previewCallback;
    /**
     * Set by `startPreview` and cleared by `stopPreview`; frame and focus requests are ignored
     * while it is false.
     */
    private boolean previewing;
    /**
     * True when `SDK_INT` is above 3; one-shot mode registers the callback anew for each requested
     * frame instead of leaving a persistent one installed.
     */
    private final boolean useOneShotPreviewCallback;
    /**
     * Created once and then updated in place, so callers holding an earlier reference see later
     * values.
     */
    private Rect framingRectInPreview;
    
    static {
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        }
        catch (NumberFormatException nfe) {
            // If reading the version throws, 10000 is used, so every version check here treats the
            // platform as newer than any threshold, e.g. one-shot preview callbacks are chosen.
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }
    
    /**
     * Private; the only way to build one is through `init`, which keeps a single instance.
     */
    private CameraManager(final Context context) {
        this.initialized = false;
        this.previewing = false;
        this.autoFocusing = false;
        this.configManager = new CameraConfigurationManager(context, CameraManager.mActivity);
        this.useOneShotPreviewCallback = (SDK_INT > 3);
        this.previewCallback = new PreviewCallback(this.configManager, this.useOneShotPreviewCallback);
        this.autoFocusCallback = new AutoFocusCallback();
    }
    
    /**
     * Updates the activity on each call, but builds the manager only on the first call, so a later
     * context is ignored.
     */
    public static void init(final Context context, final CaptureActivity activity) {
        CameraManager.mActivity = activity;
        if (CameraManager.cameraManager == null) {
            CameraManager.cameraManager = new CameraManager(context);
        }
    }
    
    public CaptureActivity getCaptureActivity() {
        return CameraManager.mActivity;
    }
    
    public static CameraManager get() {
        return CameraManager.cameraManager;
    }
    
    // Returns 0 when a camera is open, 1 when opening failed.
    @SuppressLint({ "NewApi" })
    public static int openCamera(final boolean bFrontFaceCamera) throws IOException {
        // Uses camera id 1 when `bFrontFaceCamera` is true and id 0 otherwise; if a camera is
        // already open it is kept and the flag has no effect. A `RuntimeException` from
        // `Camera.open`, such as a busy or absent camera, yields 1.
        try {
            if (CameraManager.mCamera == null) {
                if (bFrontFaceCamera) {
                    CameraManager.mCamera = Camera.open(1);
                }
                else {
                    CameraManager.mCamera = Camera.open(0);
                }
            }
        }
        catch (RuntimeException e) {
            Log.e(TAG, "open camera failed");
            return 1;
        }
        if (CameraManager.mCamera == null) {
            return 1;
        }
        return 0;
    }
    
    @TargetApi(9)
    @SuppressLint({ "NewApi" })
    private void openCamera() {
        final int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return;
        }
        int index;
        for (index = 0; index < numCameras; ++index) {
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // `index` equals `numCameras` only when the loop ended without finding a back-facing
        // camera.
        if (index < numCameras) {
            Log.i(TAG, "Opening camera #" + index);
            CameraManager.mCamera = Camera.open(index);
        }
        else if (numCameras >= 2) {
            Log.i(TAG, "No camera facing back; returning camera #1");
            CameraManager.mCamera = Camera.open(1);
        }
        else {
            Log.i(TAG, "No camera facing back; returning camera #0");
            CameraManager.mCamera = Camera.open(0);
        }
    }
    
    @TargetApi(9)
    @SuppressLint({ "NewApi" })
    public void openDriver(final SurfaceHolder holder) throws IOException {
        if (CameraManager.mCamera == null) {
            final boolean bFrontFaceCamera = PreferencesManager.getFrontFaceCamera();
            Log.i(TAG, Util.getMethodLine() + "bFrontFaceCamera=" + bFrontFaceCamera);
            Log.i(TAG, Util.getMethodLine() + "NumberOfCameras=" + Camera.getNumberOfCameras());
            openCamera(bFrontFaceCamera);
            if (CameraManager.mCamera == null) {
                throw new IOException();
            }
        }
        CameraManager.mCamera.setPreviewDisplay(holder);
        if (!this.initialized) {
            this.configManager.initFromCameraParameters(CameraManager.mCamera);
        }
        this.configManager.setDesiredCameraParameters(CameraManager.mCamera);
    }
    
    public Point getCameraResolution() {
        return this.configManager.getCameraResolution();
    }
    
    /**
     * Centres a rectangle of the preference size "WxH" inside the camera resolution. Example:
     * resolution 1280x720 and cut 640x480 give `d_w`=640 and `d_h`=240, so the result is
     * Rect(320,120,960,600). A cut larger than the resolution gets offset 0 and extends past it. A
     * string without "x" or with non-numbers throws from `split` or `parseInt`.
     */
    public Rect getFramingRectInPreview() {
        final String cutSize = PreferencesManager.getPreviewCutSize();
        final String[] strings = cutSize.split("x");
        final int w = Integer.parseInt(strings[0]);
        final int h = Integer.parseInt(strings[1]);
        final Point p = new Point(w, h);
        final Point cameraResolution = this.configManager.getCameraResolution();
        final int d_w = cameraResolution.x - p.x;
        final int d_h = cameraResolution.y - p.y;
        int x = 0;
        if (d_w > 0) {
            x = d_w / 2;
        }
        int y = 0;
        if (d_h > 0) {
            y = d_h / 2;
        }
        // Null is returned only when no rectangle exists yet and no camera is open; once created,
        // the rectangle is returned even after the camera is closed.
        if (this.framingRectInPreview == null) {
            if (CameraManager.mCamera == null) {
                return null;
            }
            this.framingRectInPreview = new Rect(x, y, x + p.x, y + p.y);
        }
        else {
            this.framingRectInPreview.set(x, y, x + p.x, y + p.y);
        }
        return this.framingRectInPreview;
    }
    
    public int getCameraOritation() {
        return this.configManager.getCameraDisplayOrientation();
    }
    
    /**
     * Only releases the camera; `previewing` and `autoFocusing` keep their values, so calling
     * `stopPreview` first keeps them consistent with the released camera.
     */
    public static void closeDriver() {
        if (CameraManager.mCamera != null) {
            CameraManager.mCamera.release();
            CameraManager.mCamera = null;
        }
    }
    
    public void startPreview() {
        if (CameraManager.mCamera != null && !this.previewing) {
            CameraManager.mCamera.startPreview();
            this.previewing = true;
        }
    }
    
    public void stopPreview() {
        if (CameraManager.mCamera != null && this.previewing) {
            // In persistent-callback mode the frame callback is removed before stopping, so it
            // gets no further frames.
            if (!this.useOneShotPreviewCallback) {
                CameraManager.mCamera.setPreviewCallback(null);
            }
            CameraManager.mCamera.stopPreview();
            this.previewCallback.setHandler(null, 0);
            this.autoFocusCallback.setHandler(null, 0);
            this.previewing = false;
        }
    }
    
    /**
     * In one-shot mode each call delivers a single frame, so the handler must request again for
     * the next one. When there is no camera or no preview, the request is only logged.
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (CameraManager.mCamera != null && this.previewing) {
            this.previewCallback.setHandler(handler, message);
            if (this.useOneShotPreviewCallback) {
                CameraManager.mCamera.setOneShotPreviewCallback(this.previewCallback);
            }
            else {
                CameraManager.mCamera.setPreviewCallback(this.previewCallback);
            }
        }
        else {
            if (CameraManager.mCamera == null) {
                LogUtils.i(TAG, Util.getMethodLine() + "mCamera == null");
            }
            if (!this.previewing) {
                LogUtils.i(TAG, Util.getMethodLine() + "previewing == false");
            }
        }
    }
    
    public void requestAutoFocus(final Handler handler, final int message) {
        if (CameraManager.mCamera != null && this.previewing) {
            // The handler is attached before the focus mode is checked, so it is set even when no
            // autofocus call follows.
            this.autoFocusCallback.setHandler(handler, message);
            final String focusMode = PreferencesManager.getFocusMode();
            LogUtils.i(TAG, Util.getMethodLine() + "focusMode=" + focusMode);
            if (focusMode == null) {
                LogUtils.i(TAG, Util.getMethodLine() + "focusMode==null, not call autoFocus");
                return;
            }
            // These modes skip the `autoFocus` call, so `autoFocusing` stays false and no focus
            // callback is triggered.
            if (focusMode.equals("infinity") || focusMode.equals("fixed") || focusMode.equals("continuous-video") || focusMode.equals("continuous-picture") || focusMode.equals("edof")) {
                LogUtils.i(TAG, Util.getMethodLine() + focusMode + " focusMode not need call autoFocus");
            }
            else {
                LogUtils.i(TAG, Util.getMethodLine() + focusMode + " focusMode need call autoFocus");
                CameraManager.mCamera.autoFocus(this.autoFocusCallback);
                this.autoFocusing = true;
            }
        }
    }
    
    public void cancelAutoFocus() {
        if (CameraManager.mCamera != null && this.previewing && this.autoFocusing) {
            CameraManager.mCamera.cancelAutoFocus();
            this.autoFocusing = false;
        }
    }
    
    public Camera getCamera() {
        return CameraManager.mCamera;
    }
    
    /**
     * Returns the same point as `getCameraResolution`.
     */
    public Point getDefaultPreviewSize() {
        return this.configManager.getCameraResolution();
    }
    
    /**
     * Computed by `configManager` from the currently open camera, which may be null here.
     */
    public Point getBestPreviewSize() {
        return this.configManager.getBestCameraResolution(CameraManager.mCamera);
    }
    
    public Point getScreenResolution() {
        return this.configManager.getScreenResolution();
    }
    
    public Point getBestCameraResolution() {
        return this.configManager.getBestCameraResolution(CameraManager.mCamera);
    }
}
