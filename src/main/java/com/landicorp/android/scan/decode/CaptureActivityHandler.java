/*
 * Runs on the looper of the thread that constructs it and drives scanning together with a
 * dedicated decode thread. The constructor starts that thread, waits until its DecodeHandler
 * exists, then starts preview, requests one frame for the decode thread and one autofocus. Each
 * failure asks for one more frame, so decoding goes on frame by frame until a success, which
 * requests nothing further. quitSynchronously stops preview, ends the decode thread and discards
 * pending results.
 */
package com.landicorp.android.scan.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.android.scan.camera.CameraManager;
import com.landicorp.android.scan.scanDecoder.CaptureActivity;
import com.landicorp.android.scan.scanDecoder.PreferencesManager;
import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

import java.util.concurrent.CountDownLatch;

/**
 * 扫码界面的消息循环(主线程): 启动解码线程和预览, 每次向摄像头要一帧交给解码线程(DecodeHandler),
 * 收到解码结果后通知CaptureActivity, 失败则再要下一帧.
 * 消息: 101 重新预览并解码, 102 停止预览, 103 解码成功(obj为Result), 104 解码失败或只预览(obj为Bitmap或null),
 * 105 一帧预览数据(送往解码线程), 106 退出解码线程, 107 自动对焦结束
 */
public final class CaptureActivityHandler extends Handler {
	private static final String TAG = "ScanDecoder_CaptureActivityHandler";

	private static final int MSG_RESTART_PREVIEW = 101;
	private static final int MSG_STOP_PREVIEW = 102;
	static final int MSG_DECODE_SUCCEEDED = 103;
	static final int MSG_DECODE_FAILED = 104;
	static final int MSG_DECODE = 105;
	static final int MSG_QUIT = 106;
	private static final int MSG_AUTO_FOCUS = 107;

	private final CaptureActivity activity;
	private final Thread decodeThread;
	private DecodeHandler decodeHandler;
	private long scanStartTime;

	public CaptureActivityHandler(final CaptureActivity activity) {
		this.activity = activity;
		// The latch blocks the constructor until decodeHandler is assigned on the new thread, so
		// the camera is not handed a null handler. An interrupted wait restores the interrupt flag
		// and startup continues, possibly before decodeHandler is set.
		final CountDownLatch decodeHandlerReady = new CountDownLatch(1);
		decodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare must come before DecodeHandler is created so the handler binds to this
				// thread's looper; loop then blocks until the quit.
				Looper.prepare();
				decodeHandler = new DecodeHandler(activity);
				decodeHandlerReady.countDown();
				Looper.loop();
			}
		}, "ScanDecoder_DecodeThread");
		decodeThread.start();
		try {
			decodeHandlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		// The bundle holds the preview, success and fail counts and the native decode time, read
		// by key in the success and failure cases.
		Bundle counts = message.getData();
		switch (message.what) {
		case MSG_RESTART_PREVIEW:
			LogUtils.i(TAG, Util.getMethodLine() + "restart preview");
			restartPreviewAndDecode();
			break;
		case MSG_STOP_PREVIEW:
			LogUtils.i(TAG, Util.getMethodLine() + "stop preview");
			CameraManager.get().stopPreview();
			break;
		case MSG_DECODE_SUCCEEDED:
			// Elapsed time runs from the last restartPreviewAndDecode; a result 850 ms after a
			// restart reports 850.
			activity.decodeSuccessful_Callback((Result) message.obj,
					counts.getInt(Result.KEY_PREVIEW_COUNTS), counts.getInt(Result.KEY_SUCCESS_COUNTS),
					counts.getInt(Result.KEY_FAIL_COUNTS), counts.getInt(Result.KEY_JNI_COST_TIME),
					(int) (System.currentTimeMillis() - scanStartTime));
			break;
		case MSG_DECODE_FAILED:
			if (PreferencesManager.getOnlyPreview()) {
				activity.displayPreveiwCounts(counts.getInt(Result.KEY_PREVIEW_COUNTS));
			} else {
				activity.displayDecodeResult(false, (Bitmap) message.obj,
						counts.getInt(Result.KEY_PREVIEW_COUNTS), counts.getInt(Result.KEY_SUCCESS_COUNTS),
						counts.getInt(Result.KEY_FAIL_COUNTS), counts.getInt(Result.KEY_JNI_COST_TIME),
						(int) (System.currentTimeMillis() - scanStartTime));
			}
			// A failure, or a frame in preview-only mode, immediately requests the next frame for
			// the decode thread.
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
			break;
		case MSG_AUTO_FOCUS:
			// Each finished autofocus re-arms focusing, so a focus cycle keeps running while
			// preview lasts.
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			break;
		}
	}

	/**
	 * 停止预览, 结束解码线程并等它退出, 丢掉还没处理的解码结果
	 */
	public void quitSynchronously() {
		LogUtils.i(TAG, Util.getMethodLine() + "quit");
		// closeDriver不清previewing, 先在这里停掉预览, 下次扫码才会重新startPreview
		CameraManager.get().stopPreview();
		// join waits at most 500 ms, so a decode still in progress may outlive this call.
		Message.obtain(decodeHandler, MSG_QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Results the decode thread already posted are dropped so none reaches the activity after
		// quitting.
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
		removeMessages(MSG_RESTART_PREVIEW);
		removeMessages(MSG_AUTO_FOCUS);
	}

	private void restartPreviewAndDecode() {
		// Resets the clock that the elapsed times reported to the activity are measured from.
		scanStartTime = System.currentTimeMillis();
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
		CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
	}
}
