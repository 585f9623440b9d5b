/*
 * Copies a rectangle of luminance bytes into an opaque greyscale bitmap; the rectangle must lie
 * inside the dataWidth by dataHeight plane.
 */
package com.landicorp.android.scan.util;

import android.graphics.Bitmap;

/**
 * 从NV21预览帧的亮度(Y)平面取出一块区域, 生成灰度图
 */
public class PlanarYUVLuminanceSource {

	public Bitmap toBitmap(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = (top + y) * dataWidth + left;
			for (int x = 0; x < width; x++) {
				int grey = yuv[offset + x] & 0xff;
				// Multiplying by 0x010101 copies the byte into red, green and blue, so 0x80 gives
				// 0xff808080.
				pixels[y * width + x] = 0xff000000 | (grey * 0x00010101);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
