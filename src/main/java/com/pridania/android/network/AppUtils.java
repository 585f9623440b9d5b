/*
 * Holds the application context passed to init for the network module; getContext returns null
 * until init runs.
 */
package com.pridania.android.network;

import android.content.Context;

public class AppUtils {

    private static Context context;

    /**
     * @param context 在Application中初始化网络模块
     */
    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
