/*
 * Runs one scanning session through three calls: Create, then startScanDecode, then Destroy.
 * Create registers the result callback with CaptureActivity, opens the chosen camera and sets the
 * maximum decode count. When the library ID is 0 it also sends the symbology mask and creates a
 * certificate directory. It then picks a beep mode from the native library version and initializes
 * the native decoder. The createSuccess flag ties the calls together: startScanDecode refuses to
 * run without it, and a second Create returns 2 until Destroy clears it.
 */
package com.landicorp.android.scan.scanDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.android.scan.decode.nativeMethod;
import com.landicorp.android.scan.util.FileUtils;
import com.landicorp.android.scan.util.Util;

import java.util.Map;

/**
 * 首先创建对象，然后启动扫描界面。
 * 
 *
 * 使用方法:
 * 		private final static int DEFAULT_CAMERA = CAMERA_ID_BACK; //选择哪个摄像头
 * 		ScanDecoder mScanDecoder = new ScanDecoder(this);
 * 		if (mScanDecoder.Create(DEFAULT_CAMERA, mResultCallback) != 0) {//在某个适合的时机创建一个ScanDecoder的实例Create
 * 			Log.d(TAG, "open camera and initialize failed");
 * 			finish();
 * 		}
 * 		private ResultCallback mResultCallback = new ResultCallback() {
 *		
 *			@Override
 *			public void onTimeout() {
 *				Log.d(TAG, "ScanDecoder onTimeout.");
 *				Toast.makeText(MainActivity.this, "Scan Timeout.", 1000).show();
 *			}
 *		
 *			@Override
 *			public void onResult(String scanResultStr) {
 *				Log.d(TAG, "ScanDecoder onResult.");
 *				Toast.makeText(MainActivity.this, "Scan result:"+scanResultStr, 1000).show();
 *			}
 *			
 *			@Override
 *			public void onCancel() {
 *				Log.d(TAG, "ScanDecoder onCancel.");
 *				Toast.makeText(MainActivity.this, "Scan cancel.", 1000).show();
 *			}
 *		};
 *
 */

public class ScanDecoder {
	/**
	 * 主要参数声明$PAR_SCAN_TIMEOUT: 扫描超时时间
	 */

	public static final String PAR_SCAN_TIMEOUT = "PAR_SCAN_TIMEOUT";
	/**
	 * 用于扫描结果回调,主要有3种状态: onTimeout : 超时 onCancel : 取消 onResult :
	 * 扫描正确时返回的结果字符串
	 * 
	 */
	public interface ResultCallback {

		public void onTimeout();

		public void onResult(String scanResultString);

		public void onCancel();

	}
	/**
	 * Logged by every public entry point and returned by getVesion.
	 */
	public static String version = "v1.1.3.0308 H ";

 
	private static final String TAG = "ScanDecoder";

	public static final int CAMERA_ID_BACK = 0;
	public static final int CAMERA_ID_FRONT = 1;


	private nativeMethod mNativeMethod = null;

	private Context mContext = null;

	/**
	 * Set true only on the final line of a successful Create, and cleared by Destroy whether or
	 * not Create succeeded.
	 */
	private boolean createSuccess = false;

	/**
	 * ScanDecoder构造函数
	 * 
	 * @param mainContext
	 */
	public ScanDecoder(Context mainContext) {
		mContext = mainContext;
		createSuccess = false;
	}

	/**
	 * 
	 * 解码之前的初始化：打开摄像头并初始化解码库
	 * 
	 * @param whichCamera CAMERA_ID_BACK 或 CAMERA_ID_FRONT
	 * @param resultCallback
	 * @return 错误定义如下:0: 无错误，1: 解码库初始化失败,2: Create函数不能重复调用，需要调用Destroy后才可再调用 ,3: 打开指定摄像头失败
	 *         ,4: 授权问题
	 */
	public int Create(int whichCamera, ResultCallback resultCallback) {
		Log.i(TAG, Util.getMethodLine() + "ScanDecoder Version=" + version);
		Log.i(TAG, Util.getMethodLine() + "Create ScanDecoder");
		// Returns 2 before touching the callback or the camera, so the session already open is
		// left unchanged.
		if(createSuccess){
			Log.i(TAG, Util.getMethodLine() + "you has Created once");
			return 2;
		}
		CaptureActivity.setResultCallback(resultCallback);

		int ret = 0;
		// Any value other than CAMERA_ID_BACK selects the front camera, so both 1 and 5 open it.
		// The back camera gets 100 maximum decode counts and the front camera 55.
		if (whichCamera == CAMERA_ID_BACK) {
			Log.i(TAG, Util.getMethodLine() + "open back camera");
			ret = CaptureActivity.openCamera(false);
			ScanDecoderParameter.setMaxDecodeCounts(100);
		} else {// False === back 
			Log.i(TAG, Util.getMethodLine() + "open front camera");
			ret = CaptureActivity.openCamera(true);
			ScanDecoderParameter.setMaxDecodeCounts(55);
		}
		// A camera failure maps to code 3; the decoder is not initialized and createSuccess stays
		// false.
		if (ret != 0) {
			Log.i(TAG, Util.getMethodLine() + "open camera failed");
			return 3;
		}

		// JNI decode init
		int jniLibVer = 0;
		String certificateDir = null;
		mNativeMethod = nativeMethod.getInstance();
		
		// Only library 0 gets the symbology mask and a certificate directory; for any other
		// library, certificateDir stays null when passed to InitDecoder.
		if(ScanDecoderParameter.getLibID() == 0){
			EnableCodeOrder();//在EnableCodeOrder()中调用getInstance
			certificateDir = FileUtils.creatDecodeCertificationDir(mContext);
		}

		// If the native library lacks GetJniLibVersion, the UnsatisfiedLinkError is caught and
		// jniLibVer stays 0.
		try {
			jniLibVer = mNativeMethod.GetJniLibVersion(0);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.i(TAG, Util.getMethodLine()
					+ "No implementation in libjni_decode.so for GetJniLibVersion");
		}
		
		Log.i(TAG, Util.getMethodLine() + "jniLibVer=" + jniLibVer);
		int beepMode;
		// Versions below 1130225 pass 1 to GetBeepMode and newer ones pass 0; a missing version
		// (0) takes the first branch.
		if (jniLibVer < 1130225) {
			beepMode = mNativeMethod.GetBeepMode(1);
		} else {
			beepMode = mNativeMethod.GetBeepMode(0);
		}
		ScanDecoderParameter.setBeepMode(beepMode);

		ret = mNativeMethod.InitDecoder(ScanDecoderParameter.getLibID(), ScanDecoderParameter.getMaxDecodeCounts(),
				certificateDir);		
		Log.i(TAG, Util.getMethodLine() + "NativeInitDecoder ret=" + ret);
		// The camera opened above is closed before returning. Native result 4 maps to 4 and every
		// other nonzero result maps to 1.
		if (ret != 0) {			
			CaptureActivity.closeCamera();
			if (ret == 4) {
				Log.i(TAG, Util.getMethodLine() + "activate license failed");
				return 4;
			}
			Log.i(TAG, Util.getMethodLine() + "mNativeMethod.InitDecoder failed");
			return 1;
		}
		createSuccess = true;
		return 0;
	}
		
	/**
	 * 启动扫描界面,需要先调用Create
	 * 
	 * @param activity
	 *            用于启动扫描界面的Activity
	 * @param paras
	 *            可选参数,如PAR_SCAN_TIMEOUT,可为null
	 * @return 0: 已启动, 1: 尚未Create
	 * 
	 */
	public int startScanDecode(Activity activity, Map<String, String> paras) {
		Log.i(TAG, Util.getMethodLine() + "ScanDecoder Version=" + version);
		Log.i(TAG, Util.getMethodLine() + "startScanDecode");
		if (createSuccess == false) {
			Log.i(TAG, Util.getMethodLine() + "ScanDecoder no create");
			return 1;
		}
		Intent intent = new Intent(activity, CaptureActivity.class);
		// Both extras are parsed with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException to the caller before any activity starts.
		if (paras != null) {
			String paraDevelopTest = paras.get("PAR_DEVELOP_TEST");
			if (paraDevelopTest != null) {
				intent.putExtra("PAR_DEVELOP_TEST",
						Integer.parseInt(paraDevelopTest));
				Log.i(TAG, Util.getMethodLine() + "open develop test mode");
			}

			String paraScanTimeout = paras.get(PAR_SCAN_TIMEOUT);
			if (paraScanTimeout != null) {
				int scanTimeout = Integer.parseInt(paraScanTimeout);
				intent.putExtra(PAR_SCAN_TIMEOUT, scanTimeout);
				Log.i(TAG, Util.getMethodLine() + "scanTimeout="
						+ scanTimeout);
			}
		}
		// A return of 0 means only that the scan screen was requested; the outcome arrives through
		// the callback registered in Create.
		activity.startActivityForResult(intent, CaptureActivity.REQUEST_CODE_SCAN_DECODE);
		return 0;
	}

	/**
	 * 释放解码库和关闭摄像头
	 * 
	 */
	public void Destroy() {
		Log.i(TAG, Util.getMethodLine() + "ScanDecoder Version=" + version);
		Log.i(TAG, Util.getMethodLine() + "Destroy ScanDecoder");
		// Without a successful Create this only logs, so calling Destroy twice does nothing on the
		// second call.
		if(createSuccess){
			CaptureActivity.closeCamera();
			mNativeMethod.ExitDecoder(ScanDecoderParameter.getLibID());
		}else{
			Log.i(TAG, Util.getMethodLine() + "ScanDecoder no create");
		}
		createSuccess = false;
	}
	
	public String getVesion() {
		return version;
	}

	/**
	 * Sends the symbology bitmask to the native decoder, and only during Create, so a setCodeOrder
	 * call made later takes effect at the next Create. The default mask, built from UPC/EAN
	 * 0x20000000, QR 0x800000, PDF417 0x100000, Code 93 0x100, Code 39 0x80, Code 128 0x40 and
	 * Codabar 0x4, equals 0x209001C4.
	 */
	private void EnableCodeOrder() {
		mNativeMethod = nativeMethod.getInstance();
		mNativeMethod.EnableCodeOrder(ScanDecoderParameter.getCodeOrder());
	}
}
