// Stand-in for the terminal's native barcode decoders: a Robolectric shadow of nativeMethod's native methods.
// On the terminal they live in /usr/lib (libImageEngine, libimgAndDec, libPenguinDecode, libTTYXDe-jni, libjni_decode);
// on the host each frame's luminance (Y) plane is handed to ZXing, and a code found there comes back as the
// Result the native code would build. One decoder serves every libID.
package com.landicorp.android.scan.decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.landicorp.android.scan.scanDecoder.ScanDecoderParameter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@Implements(nativeMethod.class)
public class ShadowNativeMethod {
    // The version from which GetBeepMode takes 0 (ScanDecoder:146).
    private static final int JNI_LIB_VERSION = 1130225;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean inited;

    // libID, data, width, height, dataType: the frame is NV21 (or grey), so its first width*height bytes are luminance.
    @Implementation
    protected Result nativeDecode(int libID, byte[] data, int dataWidth, int dataHeight, int dataType) {
        if (!inited) {
            return null;
        }
        long start = System.currentTimeMillis();
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, 0, 0, dataWidth, dataHeight, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            return new Result(text, (int) (System.currentTimeMillis() - start), text.length());
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    // The second argument is the maximum decode count (the callers pass getMaxDecodeCounts()), not a data type;
    // ZXing has no such limit. bundle is the licence directory, which ZXing does not need.
    @Implementation
    protected int nativeInitDecoder(int libID, int maxDecodeCounts, String bundle) {
        inited = true;
        return 0;
    }

    @Implementation
    protected int nativeExitDecoder(int libID) {
        inited = false;
        return 0;
    }

    // codeOrder: ScanDecoderParameter.H_CODE_* bits; the ones ZXing reads become its formats, the others are skipped.
    @Implementation
    protected int nativeEnableCodeOrder(long codeOrder) {
        List<BarcodeFormat> formats = new ArrayList<>();
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_UPC_EAN_JAN,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_AZTEC, BarcodeFormat.AZTEC);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_CODABAR, BarcodeFormat.CODABAR);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_CODE_128, BarcodeFormat.CODE_128);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_CODE_39, BarcodeFormat.CODE_39);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_CODE_93, BarcodeFormat.CODE_93);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_DATA_MATRIX, BarcodeFormat.DATA_MATRIX);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_INTERLEAVED_2_OF_5, BarcodeFormat.ITF);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_MAXICODE, BarcodeFormat.MAXICODE);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_PDF417, BarcodeFormat.PDF_417);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_QR_CODE, BarcodeFormat.QR_CODE);
        enable(formats, codeOrder, ScanDecoderParameter.H_CODE_REDUCED_SPACE_SYMBOLOGY,
                BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return 0;
    }

    // The host has no PWM or GPIO beeper: the speaker beeps.
    @Implementation
    protected int nativeGetBeepMode(int paramInt) {
        return ScanDecoderParameter.USE_SPEAKER;
    }

    @Implementation
    protected int nativeGetJniLibVersion(int paramInt) {
        return JNI_LIB_VERSION;
    }

    private static void enable(List<BarcodeFormat> formats, long codeOrder, long code, BarcodeFormat... zxingFormats) {
        if ((codeOrder & code) != 0) {
            for (BarcodeFormat format : zxingFormats) {
                formats.add(format);
            }
        }
    }
}
