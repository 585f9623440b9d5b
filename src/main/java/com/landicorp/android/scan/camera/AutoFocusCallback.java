/*
 * Turns each finished autofocus pass into a message delayed by 1.5 seconds, carrying the success
 * flag boxed as obj, so the registered handler can ask for the next focus.
 */
package com.landicorp.android.scan.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

/**
 * 一次对焦结束后, 隔一段时间给requestAutoFocus指定的Handler发消息, 由它再次请求对焦
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {
	private static final String TAG = "ScanDecoder_AutoFocusCallback";
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTOFOCUS_INTERVAL_MS);
			// Clearing the handler makes registration one-shot: a later callback without a new
			// setHandler is only logged.
			autoFocusHandler = null;
		} else {
			LogUtils.d(TAG, Util.getMethodLine() + "got auto-focus callback, but no handler for it");
		}
	}
}
