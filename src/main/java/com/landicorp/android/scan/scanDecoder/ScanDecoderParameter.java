package com.landicorp.android.scan.scanDecoder;

import android.util.Log;

import com.landicorp.android.scan.util.Util;

/**
 * 解码参数类
 * 
 *
 */
public class ScanDecoderParameter {
	private final static String TAG = "ScanDecoderParameter";
	
	/**
	 * 解码库ID
	 * 
	 * @param LIB_ID_HONEYWELL
	 *            :Honeywell 解码库
	 * @param LIB_ID_PENGUIN
	 *            :Penguin 解码库
	 * @param LIB_ID_TUTENG
	 *            :Tuteng 解码库
	 */
	public static final int LIB_ID_HONEYWELL = 0;
	public static final int LIB_ID_PENGUIN = 1;
	public static final int LIB_ID_BCTEST = 2;
	public static final int LIB_ID_TUTENG = 3;

	/**
	 * 蜂鸣方式
	 */
    public static final int USE_SPEAKER = 1;
    public static final int USE_PWM_BEEP = 2;
	public static final int USE_GPIO_BEEP = 3;
	

	/**
	 * 码制ID
	 * 
	 * @param H_CODE_UPC_EAN_JAN :UPC_EAN_JAN
	 * @param H_CODE_AZTEC : Aztec
	 * @param H_CODE_CODABAR : Codabar
	 * @param H_CODE_CODABLOCK_A : Codablock A
	 * @param H_CODE_CODABLOCK_F : Codablock F
	 * @param H_CODE_CODE_11 : Code 11
	 * @param H_CODE_CODE_128 : Code 128
	 * @param H_CODE_CODE_39 : Code 39
	 * @param H_CODE_CODE_93 : Code 93
	 * @param H_CODE_COMPOSITE_CODE : Composite Code
	 * @param H_CODE_DATA_MATRIX : Data Matrix
	 * @param H_CODE_HANXIN : Han Xin
	 * @param H_CODE_HONG_KONG_2_OF_5 : Hong Kong 2 of 5
	 * @param H_CODE_INTERLEAVED_2_OF_5 : Interleaved 2 of 5
	 * @param H_CODE_KOREA_POST : Korea Post
	 * @param H_CODE_MATRIX_2_OF_5 : Matrix 2 of 5
	 * @param H_CODE_MAXICODE : Maxi Code
	 * @param H_CODE_MICRO_PDF417 : Micro PDF417
	 * @param H_CODE_MSI_PLESSEY : MSI-Plessey
	 * @param H_CODE_NEC_2_OF_5 : NEC 2 of 5
	 * @param H_CODE_PDF417 : PDF417
	 * @param H_CODE_PHARMACODE : Pharmacode
	 * @param H_CODE_POSTAL : Postal
	 * @param H_CODE_QR_CODE : QR Code
	 * @param H_CODE_REDUCED_SPACE_SYMBOLOGY : Reduced Space Symbology
	 * @param H_CODE_STRAIGHT_2_OF_5_2SS : Straight 2 of 5
	 * @param H_CODE_STRAIGHT_2_OF_5_3SS : Straight-Two level
	 * @param H_CODE_TELEPEN : Telepen
	 * @param H_CODE_TRIOPTIC_CODE_39 : Trioptic Code 39
	 */

	public static final long H_CODE_UPC_EAN_JAN = 0x20000000;
	public static final long H_CODE_AZTEC = 0x2;
	public static final long H_CODE_CODABAR = 0x4;
	public static final long H_CODE_CODABLOCK_A = 0x8;
	public static final long H_CODE_CODABLOCK_F = 0x10;
	public static final long H_CODE_CODE_11 = 0x20;
	public static final long H_CODE_CODE_128 = 0x40;
	public static final long H_CODE_CODE_39 = 0x80;
	public static final long H_CODE_CODE_93 = 0x100;
	public static final long H_CODE_COMPOSITE_CODE = 0x200;
	public static final long H_CODE_DATA_MATRIX = 0x400;
	public static final long H_CODE_HONG_KONG_2_OF_5 = 0x800;
	public static final long H_CODE_HANXIN = 0x1000;
	public static final long H_CODE_INTERLEAVED_2_OF_5 = 0x2000;
	public static final long H_CODE_KOREA_POST = 0x4000;
	public static final long H_CODE_MATRIX_2_OF_5 = 0x8000;
	public static final long H_CODE_MAXICODE = 0x10000;
	public static final long H_CODE_MICRO_PDF417 = 0x20000;
	public static final long H_CODE_MSI_PLESSEY = 0x40000;
	public static final long H_CODE_NEC_2_OF_5 = 0x80000;
	public static final long H_CODE_PDF417 = 0x100000;
	public static final long H_CODE_PHARMACODE = 0x200000;
	public static final long H_CODE_POSTAL = 0x400000;
	public static final long H_CODE_QR_CODE = 0x800000;
	public static final long H_CODE_REDUCED_SPACE_SYMBOLOGY = 0x1000000;
	public static final long H_CODE_STRAIGHT_2_OF_5_2SS = 0x2000000;
	public static final long H_CODE_STRAIGHT_2_OF_5_3SS = 0x4000000;
	public static final long H_CODE_TELEPEN = 0x8000000;
	public static final long H_CODE_TRIOPTIC_CODE_39 = 0x10000000;

	public static long mCodeOrder = (H_CODE_UPC_EAN_JAN | H_CODE_QR_CODE
			| H_CODE_PDF417 | H_CODE_CODE_93 | H_CODE_CODE_39
			| H_CODE_CODE_128 | H_CODE_CODABAR);
	public static int mMaxDecodeCounts = 55;
	public static int mBeepMode;
	public static int mLibID = 0;

	public static int getLibID() {
		return mLibID;
	}

	/**
	 * 设置解码库ID
	 * 
	 * @param libID
	 * 
	 */
	public static void setLibID(int libID) {
		mLibID = libID;
		Log.i(TAG, Util.getMethodLine() + "LibID=" + mLibID);
	}

	public static int getMaxDecodeCounts() {
		return mMaxDecodeCounts;
	}

	/**
	 * 最大解码次数,默认是55<br>
	 * Create时后置摄像头设为100,前置摄像头设为55
	 * 
	 * 
	 * @param maxDecodeCounts
	 * 
	 */
	public static void setMaxDecodeCounts(int maxDecodeCounts) {
		Log.i(TAG, Util.getMethodLine() + "MaxDecodeCounts=" + maxDecodeCounts);
		ScanDecoderParameter.mMaxDecodeCounts = maxDecodeCounts;
	}

	public static long getCodeOrder() {
		return mCodeOrder;
	}

	/**
	 * 设置需要启用的码制,取值为H_CODE_开头的常量按位或
	 * 使用例子:example: setCodeOrder(H_CODE_UPC_EAN_JAN | H_CODE_AZTEC |
	 * H_CODE_CODABAR)
	 * 
	 * 
	 * @param codeOrder
	 *            : 仅在LIB_ID_HONEYWELL时生效
	 */
	public static void setCodeOrder(long codeOrder) {
		Log.i(TAG, Util.getMethodLine() + "codeOrder=" + codeOrder);
		ScanDecoderParameter.mCodeOrder = codeOrder;
	}

	public static long getBeepMode() {
		return mBeepMode;
	}

	public static void setBeepMode(int beepMode) {
		Log.i(TAG, Util.getMethodLine() + "beepMode=" + beepMode);
		ScanDecoderParameter.mBeepMode = beepMode;
	}
}
