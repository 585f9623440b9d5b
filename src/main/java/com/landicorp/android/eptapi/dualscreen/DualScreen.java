package com.landicorp.android.eptapi.dualscreen;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Entry to the customer-facing second screen.
 * <p>
 * {@link #connect} binds the terminal's second-screen service (package
 * com.android.dualscreenmanager) and hands the bound manager to the listener's onReady. On a
 * terminal without that package it binds nothing and hands out a manager whose every call returns
 * 0xFF02.
 */
public final class DualScreen {

    private static final String SERVICE_PACKAGE = "com.android.dualscreenmanager";

    private DualScreen() {
    }

    public static void connect(Context context, final DSMConnectListener listener) {
        if (!isServiceInstalled(context)) {
            listener.onReady(NullDualSceen.me());
            return;
        }
        DualScreenService.me().init(context.getApplicationContext());
        DualScreenService.me().connect(new DSMConnectListener() {
            @Override
            public void onReady(DualScreenManager manager) {
                listener.onReady(DualScreenProxy.getInstance());
            }

            @Override
            public void onError() {
                listener.onError();
            }

            @Override
            public void onDisconnect() {
                listener.onDisconnect();
            }
        });
    }

    public static void disconnect() {
        DualScreenService.me().disconnect();
    }

    private static boolean isServiceInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
