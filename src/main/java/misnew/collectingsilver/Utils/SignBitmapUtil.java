/*
 * Turns a bitmap into the 1-bit monochrome BMP file the printer's printImage takes: file header,
 * info header, a two-colour palette (0 = black, 1 = white) and bottom-up rows padded to 4 bytes.
 * Pixels darker than mid grey print black; transparent pixels stay white.
 */
package misnew.collectingsilver.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SignBitmapUtil {

    /**
     * A 14-byte file header, a 40-byte info header and two 4-byte palette entries, so the pixel
     * data starts at byte 62.
     */
    private static final int HEADER_SIZE = 14 + 40 + 8;

    public static ByteArrayOutputStream convert2BitBmp(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Each row gets one bit per pixel, rounded up to whole 32-bit words because BMP rows are
        // 4-byte aligned. For example, width 100 gives (131 / 32) * 4 = 16 bytes, and 13 of them
        // carry pixels.
        int rowSize = (width + 31) / 32 * 4;
        int imageSize = rowSize * height;

        ByteArrayOutputStream out = new ByteArrayOutputStream(HEADER_SIZE + imageSize);
        // BITMAPFILEHEADER
        out.write('B');
        out.write('M');
        writeInt(out, HEADER_SIZE + imageSize);
        // Two reserved 16-bit fields, both zero.
        writeInt(out, 0);
        writeInt(out, HEADER_SIZE);
        // BITMAPINFOHEADER
        writeInt(out, 40);
        writeInt(out, width);
        // A positive height means the rows are stored bottom-up, which is why the loop below
        // starts at the last row.
        writeInt(out, height);
        // One colour plane, then 1 bit per pixel.
        writeShort(out, 1);
        writeShort(out, 1);
        // Compression 0 means uncompressed data; the two zeros after the image size are the
        // pixels-per-metre resolutions, which are left unset.
        writeInt(out, 0);
        writeInt(out, imageSize);
        writeInt(out, 0);
        writeInt(out, 0);
        // Two colours are used, and 0 after it marks all colours as important.
        writeInt(out, 2);
        writeInt(out, 0);
        // palette: black, white
        writeInt(out, 0x00000000);
        writeInt(out, 0x00ffffff);

        int[] pixels = new int[width];
        byte[] row = new byte[rowSize];
        for (int y = height - 1; y >= 0; y--) {
            src.getPixels(pixels, 0, width, 0, y, width, 1);
            // Clearing the row makes every bit start as palette index 0 (black), padding included;
            // only light pixels then set their bit to 1.
            Arrays.fill(row, (byte) 0);
            for (int x = 0; x < width; x++) {
                if (!isDark(pixels[x])) {
                    // The most significant bit is the leftmost pixel: x = 10 sets 0x80 >> 2 = 0x20
                    // in byte 1.
                    row[x >> 3] |= (byte) (0x80 >> (x & 7));
                }
            }
            out.write(row, 0, rowSize);
        }
        return out;
    }

    private static boolean isDark(int color) {
        // Mostly transparent pixels (alpha below 128) count as light, so they print white.
        if (Color.alpha(color) < 128) {
            return false;
        }
        // Integer weighted luminance (0.299 R + 0.587 G + 0.114 B). Pure red gives 76 and counts
        // as dark; pure green gives 149 and counts as light.
        int gray = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return gray < 128;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // Little-endian: write keeps only the low 8 bits of each shifted value, so 62 goes out as
        // 3E 00 00 00.
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }
}
