package com.landicorp.android.eptapi.utils;

/**
 * Keys of per-package, per-device instances: "package#device". A package name has no '#'.
 */
public final class DeviceKeys {

    private static final String SEPARATOR = "#";

    private DeviceKeys() {
    }

    public static String createKey(String packageName, String deviceName) {
        return packageName + SEPARATOR + deviceName;
    }

    public static boolean matchPackageName(String key, String packageName) {
        return key.startsWith(packageName + SEPARATOR);
    }
}
