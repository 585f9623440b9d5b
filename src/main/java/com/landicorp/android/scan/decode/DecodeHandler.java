/*
 * Decodes camera preview frames on the thread whose Looper this handler is bound to, and reports
 * each outcome to the handler returned by CaptureActivity.getHandler(). handleMessage sends
 * MSG_DECODE to decode and stops the looper on MSG_QUIT. decode picks one of three paths from
 * PreferencesManager flags: preview only, continuous bitmap capture, or a timed call into
 * nativeMethod.Decode. Each path replies with MSG_DECODE_SUCCEEDED or MSG_DECODE_FAILED, carrying
 * a Bundle of running counters keyed by the Result constants.
 */
package com.landicorp.android.scan.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.android.scan.camera.CameraManager;
import com.landicorp.android.scan.scanDecoder.CaptureActivity;
import com.landicorp.android.scan.scanDecoder.PreferencesManager;
import com.landicorp.android.scan.scanDecoder.ScanDecoderParameter;
import com.landicorp.android.scan.util.FileUtils;
import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.PlanarYUVLuminanceSource;
import com.landicorp.android.scan.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DecodeHandler extends Handler {
	private static final String TAG = "ScanDecoder_DecodeHandler";
	private CaptureActivity activity = null;
	/**
	 * Running totals kept for the lifetime of this handler and sent with every reply; success and
	 * fail counts rise only when a reply handler exists.
	 */
	private int success_counts = 0;
	private int fail_counts = 0;
	private int preview_counts = 0;
	/**
	 * Time in milliseconds of the latest native decode call; the continuous-capture path reports
	 * the previous value unchanged.
	 */
	private int jni_cost_time = 0;
	private PlanarYUVLuminanceSource planar;
	/**
	 * Frames buffered by continuous capture until they are written out in a batch.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private nativeMethod mNativeMethod = null;

	DecodeHandler(CaptureActivity activity) {
		LogUtils.i(TAG, Util.getMethodLine() + "DecodeHandler create");
		this.activity = activity;
		planar = new PlanarYUVLuminanceSource();
		success_counts = 0;
		fail_counts = 0;
		preview_counts = 0;
		jni_cost_time = 0;
		mNativeMethod = nativeMethod.getInstance();
		if (PreferencesManager.getOnlyPreview()) {
			LogUtils.d(TAG, "only preview");
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// quit request
		case CaptureActivityHandler.MSG_QUIT:
			LogUtils.i(TAG, Util.getMethodLine() + "handleMessage--MSG_ID_QUIT");
			if (PreferencesManager.getOnlyPreview()) {
				LogUtils.d(TAG, "only preview");
			}
			LogUtils.i(TAG, Util.getMethodLine() + "begin Looper.myLooper().quit()");
			// Quits the Looper of the current thread, which is this handler's own thread, so
			// frames still queued behind this message are not processed.
			Looper.myLooper().quit();
			break;
 
		// preview frame to decode
		case CaptureActivityHandler.MSG_DECODE:
			// The frame bytes arrive in obj, with the width in arg1 and the height in arg2.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		// Counted before any path is chosen, so preview_counts includes frames that were never
		// decoded.
		preview_counts++;
		Handler handler = activity.getHandler();
		if (PreferencesManager.getOnlyPreview()) {
			LogUtils.d(TAG, "only preview");
			// Without a target handler the frame is dropped with no reply, though it has already
			// been counted.
			if (handler != null) {
				Message msg = Message.obtain(handler, CaptureActivityHandler.MSG_DECODE_FAILED);
				Bundle result_bundle = new Bundle();
				result_bundle.putInt(Result.KEY_SUCCESS_COUNTS, 0);
				result_bundle.putInt(Result.KEY_FAIL_COUNTS, 0);
				result_bundle.putInt(Result.KEY_PREVIEW_COUNTS, preview_counts);
				result_bundle.putInt(Result.KEY_JNI_COST_TIME, 0);
				msg.setData(result_bundle);
				msg.sendToTarget();
			}
			return;
		}
		LogUtils.d(TAG, "begin decode");
		/****************************************
		 * 连续生成图片功能
		 *****************************************/
		if (PreferencesManager.getSaveBitmapContinuous()) {
			Log.w(TAG + Util.getMethodLine(), "preview_counts =" + preview_counts);
			Bitmap bm = planar.toBitmap(data, width, height, 0, 0, width,
					height);
			bitmapList.add(bm);
			int num = bitmapList.size();
			// Once an eighth frame is buffered, every buffered frame is saved oldest first and
			// recycled; e.g. frames 1 to 8 are written on the eighth call, leaving the list empty
			// for the next batch. Each pass reads index 0 because the previous remove shifted the
			// list down.
			if (num > 7) {
				for (int i = 0; i < num; i++) {
					Log.w(TAG + Util.getMethodLine(), " i=" + i);
					Bitmap bitmap2 = bitmapList.get(0);
					FileUtils.saveBitmap(bitmap2, String.valueOf(width) + "x"
							+ String.valueOf(height));
					bitmapList.remove(0);
					bitmap2.recycle();
				}
			}
			if (handler != null) {
				// Frames taken by continuous capture are never decoded and are counted and
				// reported as failures.
				fail_counts++;
				Message msg = Message.obtain(handler, CaptureActivityHandler.MSG_DECODE_FAILED);
				Bundle result_bundle = new Bundle();
				result_bundle.putInt(Result.KEY_SUCCESS_COUNTS, success_counts);
				result_bundle.putInt(Result.KEY_FAIL_COUNTS, fail_counts);
				result_bundle.putInt(Result.KEY_PREVIEW_COUNTS, preview_counts);
				result_bundle.putInt(Result.KEY_JNI_COST_TIME, jni_cost_time);
				msg.setData(result_bundle);
				msg.sendToTarget();
			}
			return;
		}

		long decodeStartTime = System.currentTimeMillis();
		Result result = mNativeMethod.Decode(ScanDecoderParameter.getLibID(),
				data, width, height, 0);
		long decodeTime = System.currentTimeMillis();
		// Wall-clock difference narrowed to int; e.g. a start of 1000 and an end of 1045 give 45
		// ms.
		jni_cost_time = (int) (decodeTime - decodeStartTime);
		LogUtils.w(TAG + Util.getMethodLine() + "Time", "jniCostTime ="
				+ jni_cost_time + " ms");
		Bitmap bm = null;
		// A null Result from the native call is handled as a frame with no barcode decoded.
		if (result != null) {
			LogUtils.w(TAG + Util.getMethodLine() + "Time", "decode successful");
			if (handler != null) {
				success_counts++;
				if (PreferencesManager.getSaveBitmapJustOnce()) {
					 bm = planar.toBitmap(data, width,
							height, 0, 0, width, height);
				}
				// bm stays null unless the save-just-once preference is set, so receivers must
				// accept a Result without a bitmap.
				result.setBitmap(bm);
				Message msg = Message.obtain(handler, CaptureActivityHandler.MSG_DECODE_SUCCEEDED, result);
				Bundle result_bundle = new Bundle();
				result_bundle.putInt(Result.KEY_SUCCESS_COUNTS, success_counts);
				result_bundle.putInt(Result.KEY_FAIL_COUNTS, fail_counts);
				result_bundle.putInt(Result.KEY_PREVIEW_COUNTS, preview_counts);
				result_bundle.putInt(Result.KEY_JNI_COST_TIME, jni_cost_time);
				msg.setData(result_bundle);
				msg.sendToTarget();
			}
		} else {
			LogUtils.w(TAG + Util.getMethodLine() + "Time", "decode failed!!!!!");
			if (handler != null) {
				fail_counts++;
				if (PreferencesManager.getSaveBitmapJustOnce()) {
					bm = planar.toBitmap(data, width,
							height, 0, 0, width, height);
				}
				// On failure the optional bitmap travels as the message object itself, since there
				// is no Result to attach it to.
				Message msg = Message.obtain(handler, CaptureActivityHandler.MSG_DECODE_FAILED, bm);
				Bundle result_bundle = new Bundle();
				result_bundle.putInt(Result.KEY_SUCCESS_COUNTS,
						success_counts);
				result_bundle.putInt(Result.KEY_FAIL_COUNTS, fail_counts);
				result_bundle.putInt(Result.KEY_PREVIEW_COUNTS,
						preview_counts);
				result_bundle.putInt(Result.KEY_JNI_COST_TIME, jni_cost_time);
				msg.setData(result_bundle);
				msg.sendToTarget();
			}
		}
	}

	private Rect getInPreviewRect() {
		return CameraManager.get().getFramingRectInPreview();
	}
}
