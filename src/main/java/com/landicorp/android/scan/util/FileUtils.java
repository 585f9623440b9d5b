/*
 * Prepares the decoder's certificate directory under the app's internal files folder and writes
 * debug JPEG snapshots into a ScanDecoder folder on external storage. Both saveBitmap variants
 * build a file name from the tag and the current time in milliseconds. They pass that name to
 * save, which opens and closes the stream.
 */
package com.landicorp.android.scan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static final String TAG = "ScanDecoder_FileUtils";

	/**
	 * 建立解码库授权证书所在的目录(只有LIB_ID_HONEYWELL用到), 返回其路径, 交给InitDecoder
	 */
	public static String creatDecodeCertificationDir(Context context) {
		File dir = new File(context.getFilesDir(), "DecodeCertification");
		// A failed mkdirs is only logged and the path is still returned, so the decoder can
		// receive a directory that does not exist.
		if (!dir.exists() && !dir.mkdirs()) {
			LogUtils.e(TAG, Util.getMethodLine() + "mkdirs failed: " + dir);
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 连续保存预览帧(调试用), 文件名以tag开头
	 */
	public static void saveBitmap(Bitmap bitmap, String tag) {
		save(bitmap, tag + "_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 保存一帧(调试用), 文件名标明这一帧是否解码成功
	 */
	public static void saveBitmap(Bitmap bitmap, String tag, Boolean success) {
		// success is a boxed Boolean, so passing null throws NullPointerException when it is
		// unboxed here.
		save(bitmap, tag + "_" + System.currentTimeMillis() + (success ? "_success" : "_fail") + ".jpg");
	}

	private static void save(Bitmap bitmap, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "ScanDecoder");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			LogUtils.i(TAG, Util.getMethodLine() + "saved " + file);
		} catch (IOException e) {
			LogUtils.e(TAG, Util.getMethodLine() + "save " + file + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(TAG, Util.getMethodLine() + e);
				}
			}
		}
	}
}
