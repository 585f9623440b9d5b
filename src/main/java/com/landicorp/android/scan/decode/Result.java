/*
 * Carries one decoded barcode as returned by nativeMethod.Decode: its text, decode time and
 * length, plus an optional frame bitmap that DecodeHandler attaches afterwards. It also defines
 * the Bundle keys DecodeHandler uses for its reply counters.
 */
package com.landicorp.android.scan.decode;

import android.graphics.Bitmap;

import com.landicorp.android.scan.util.LogUtils;

public class Result {
	private String mBarcodeText;
	private int mDecodeTime;
	private int mDecodeLenght;
	private static final String TAG = Result.class.getSimpleName();
	private Bitmap mBitmap;
	
	public Result(String barcodeText, int decodeTime, int length) {
		LogUtils.i(TAG, "Result barcodeText = " + barcodeText + " decodeTime = "+ decodeTime + " length = " + length);
		this.mBarcodeText = barcodeText;
		this.mDecodeTime = decodeTime;
		this.mDecodeLenght = length;
		}
	
	public int getmDecodeTime() {
		return mDecodeTime;
	}

	public String getmBarcodeText() {
		return mBarcodeText;
	}

	public int getmDecodeLenght() {
		return mDecodeLenght;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}
	
	/**
	 * Left null unless the save-just-once preference made DecodeHandler render the frame.
	 */
	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	/**
	 * Keys for the counter Bundle in DecodeHandler's replies; the sender and every reader must use
	 * these same strings.
	 */
	public static final String KEY_SUCCESS_COUNTS = "KEY_SUCCESS_COUNTS";
	public static final String KEY_FAIL_COUNTS     = "KEY_FAIL_COUNTS";
	public static final String KEY_PREVIEW_COUNTS = "KEY_PREVIEW_COUNTS";
	public static final String KEY_JNI_COST_TIME = "KEY_JNI_COST_TIME";
	public static final String KEY_BITMAP = "KEY_BITMAP";
	
}
