/*
 * Wraps a native barcode decoder behind a lazily created shared instance. `init` must succeed
 * before `decode` returns any text. It sets the decode count limit, enables code order for library
 * id 0, picks the beep mode by JNI library version, then initialises the native decoder. `exit`
 * shuts the decoder down and clears the flag, so `init` can run again. `init`, `decode` and `exit`
 * all pass the library id taken from `ScanDecoderParameter`.
 */
package com.landicorp.android.scan.decode;

import android.util.Log;

import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.landicorp.android.scan.scanDecoder.ScanDecoderParameter;
import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

public class DecodeEngine
{
    private static final String TAG = "DecodeEngine";
    private static DecodeEngine instance;
    /**
     * True only after `InitDecoder` returned 0; gates both `decode` and the native `ExitDecoder`
     * call.
     */
    private boolean isInited;
    private nativeMethod mNativeMethod;
    
    /**
     * Public, so instances other than the one from `getInstance` can exist, each with its own
     * `isInited` flag.
     */
    public DecodeEngine() {
        this.isInited = false;
        this.mNativeMethod = null;
    }
    
    public static DecodeEngine getInstance() {
        if (DecodeEngine.instance == null) {
            DecodeEngine.instance = new DecodeEngine();
        }
        return DecodeEngine.instance;
    }
    
    // Returns 0 on success, 1 on decoder init failure, 2 if already initialised, 3 if license activation failed.
    public int init() {
        Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "DecodeEngine-ScanDecoder Version=" + ScanDecoder.version);
        Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "DecodeEngine-init");
        // A second `init` returns 2 without touching the native decoder; `exit` must run first for
        // a fresh init.
        if (this.isInited) {
            Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "you has inited once");
            return 2;
        }
        ScanDecoderParameter.setMaxDecodeCounts(100);
        this.mNativeMethod = nativeMethod.getInstance();
        if (ScanDecoderParameter.getLibID() == 0) {
            this.EnableCodeOrder();
        }
        int ret = 0;
        final int jniLibVersion = this.GetJniLibVersion();
        Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "jniLibVer=" + jniLibVersion);
        // When `GetJniLibVersion` fails it returns 0, which also takes this branch.
        if (jniLibVersion < 1130225) {
            ScanDecoderParameter.setBeepMode(this.mNativeMethod.GetBeepMode(1));
        }
        else {
            ScanDecoderParameter.setBeepMode(this.mNativeMethod.GetBeepMode(0));
        }
        ret = this.mNativeMethod.InitDecoder(ScanDecoderParameter.getLibID(), ScanDecoderParameter.getMaxDecodeCounts(), null);
        Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "NativeInitDecoder ret=" + ret);
        if (ret != 0) {
            // Native code 4 maps to 3 and any other nonzero code maps to 1; in both cases
            // `isInited` stays false.
            if (ret == 4) {
                Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "activate license failed");
                return 3;
            }
            Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "mNativeMethod.InitDecoder failed");
            return 1;
        }
        else {
            this.isInited = true;
            return 0;
        }
    }
    
    /**
     * Returns null when not initialised or when the native decode yields no result. Example: NV21
     * (12 bits per pixel), `rowStride` 640, buffer 460800 bytes gives height 460800*8/(640*12) =
     * 480. A `rowStride` of 0 throws `ArithmeticException`.
     */
    public String decode(final byte[] barcodeData, final int rowStride, final int imageFormat) {
        String barcodeString = null;
        if (!this.isInited) {
            Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "DecodeEngine no init");
            return barcodeString;
        }
        // Decode takes the width and the height: the height follows from the buffer size and the format's bits per pixel.
        final Result result = this.mNativeMethod.Decode(ScanDecoderParameter.getLibID(), barcodeData, rowStride, barcodeData.length * 8 / (rowStride * android.graphics.ImageFormat.getBitsPerPixel(imageFormat)), 0);
        if (result != null) {
            LogUtils.w("DecodeEngine", String.valueOf(Util.getMethodLine()) + "decode successful");
            barcodeString = result.getmBarcodeText().toString();
        }
        else {
            LogUtils.w("DecodeEngine", String.valueOf(Util.getMethodLine()) + "decode failed");
        }
        return barcodeString;
    }
    
    /**
     * The flag is cleared whether or not the decoder was initialised, so a following `init` always
     * runs.
     */
    public void exit() {
        Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "DecodeEngine-exit");
        if (this.isInited) {
            this.mNativeMethod.ExitDecoder(ScanDecoderParameter.getLibID());
        }
        else {
            Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "DecodeEngine no init");
        }
        this.isInited = false;
    }
    
    /**
     * Returns 0 when the native library lacks this function, catching `UnsatisfiedLinkError`,
     * instead of failing `init`.
     */
    private int GetJniLibVersion() {
        int version = 0;
        try {
            version = nativeMethod.getInstance().GetJniLibVersion(0);
        }
        catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.i("DecodeEngine", String.valueOf(Util.getMethodLine()) + "No implementation in libjni_decode.so for GetJniLibVersion");
        }
        return version;
    }
    
    /**
     * Fetches the native instance itself, so it works before `mNativeMethod` is otherwise set; it
     * passes the code order from `ScanDecoderParameter`.
     */
    private void EnableCodeOrder() {
        this.mNativeMethod = nativeMethod.getInstance();
        this.mNativeMethod.EnableCodeOrder(ScanDecoderParameter.getCodeOrder());
    }
}
