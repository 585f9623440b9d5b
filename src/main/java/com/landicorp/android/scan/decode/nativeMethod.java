/*
 * Wraps the JNI barcode decoding libraries behind one shared instance. A static block loads five
 * native libraries from fixed paths when the class is first used, and each public method forwards
 * its arguments to a matching native method. DecodeHandler calls Decode once per frame with the
 * library ID from ScanDecoderParameter.
 */
package com.landicorp.android.scan.decode;

import android.util.Log;

import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

public class nativeMethod {
	private static nativeMethod mNativeMethod;
	private static final String TAG = "ScanDecoder_nativeMethod";
	static {
		// Each library loads in its own try, so a failed load is logged and the rest still load;
		// the class initializes anyway, and a native method whose library is absent throws
		// UnsatisfiedLinkError when called.
		try {
			System.load("/usr/lib/libImageEngine.so");
		} catch(UnsatisfiedLinkError e){
			LogUtils.e(TAG, "load libImageEngine.so failed");
		}
		try {
			System.load("/usr/lib/libimgAndDec.so");
		} catch(UnsatisfiedLinkError e){
			LogUtils.e(TAG, "load B failed");
		}
		try {
			System.load("/usr/lib/libPenguinDecode.so");
		} catch(UnsatisfiedLinkError e){
			LogUtils.e(TAG, "load P failed");
		}
		try {
			System.load("/usr/lib/libTTYXDe-jni.so");
		} catch(UnsatisfiedLinkError e){
			LogUtils.e(TAG, "load T failed");
		}
		try {
			System.load("/usr/lib/libjni_decode.so");
		} catch(UnsatisfiedLinkError e){
			Log.e(TAG, "load jni_decode failed");
		}
	}
	
	public static nativeMethod getInstance() {
		// Created on the first request; later calls return the same object.
		if(mNativeMethod == null) {
			LogUtils.e(TAG, "mNativeMethod==null");
			mNativeMethod = new nativeMethod();
		} else{
			LogUtils.e(TAG, "mNativeMethod exist");
		}
		return mNativeMethod;
		
	}
	
	/**
	 * DecodeHandler treats a null return as a failed frame and always passes 0 as dataType.
	 */
	public Result Decode(int libID, byte[] data, int dataWidth, int dataHeight, int dataType) {
		LogUtils.i(TAG, Util.getMethodLine() + "libID=" + libID);
		return nativeDecode(libID, data, dataWidth, dataHeight, dataType);
		
	}
	public int InitDecoder(int libID, int dataType, String bundle) {
		return nativeInitDecoder(libID, dataType, bundle);
	}
	
	public int ExitDecoder(int libID) {
		return nativeExitDecoder(libID);
	}
	
	public int EnableCodeOrder(long codeOrder) {
		return nativeEnableCodeOrder(codeOrder);
	}
	
	public int GetBeepMode(int paramInt) {
		return nativeGetBeepMode(paramInt);
	}
	
	public int GetJniLibVersion(int paramInt) {
		return nativeGetJniLibVersion(paramInt);
	}
	
	private native Result nativeDecode(int libID, byte[] data, int dataWidth, int dataHeight, int dataType);
	private native int nativeInitDecoder(int libID, int dataType, String bundle);
	private native int nativeExitDecoder(int libID);
	private native int nativeEnableCodeOrder(long codeOrder);
	private native int nativeGetBeepMode(int paramInt);
	private native int nativeGetJniLibVersion(int paramInt);
}
