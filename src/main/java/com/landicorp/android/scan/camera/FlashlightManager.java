/*
 * Defines only a log tag, built from the class's simple name.
 */
package com.landicorp.android.scan.camera;

final class FlashlightManager {
    private static final String TAG;
    
    static {
        TAG = "ScanDecoder_" + FlashlightManager.class.getSimpleName();
    }
}
