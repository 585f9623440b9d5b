package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * The customer-facing second screen. Every call returns the service's result code; 0xFF01 means
 * the service is not bound, 0xFF00 a failed call and 0xFF02 a terminal without a second screen.
 */
public interface DualScreenManager {

    /**
     * Receives the data the second screen's application sends.
     */
    interface DataListener {
        void onReceive(byte[] data);
    }

    int getCurrentMode();

    int getWindowDisplayScreen(IBinder activityToken);

    int startOnSubScreen(String pkgName, String cls, byte[] params);

    int startActivityOnSubScreen(Intent intent);

    int setSubScreenApp(String pkgName);

    int getSubScreenApps(List<String> packages);

    int removeSubScreenApp(String pkgName);

    int getSubScreenTouchable();

    int setSubScreenTouchable(boolean enable);

    int getSubScreenButtonEnable();

    int setSubScreenButtonEnable(boolean enable);

    int getSubScreenFocus();

    int setSubScreenFocus(boolean focus);

    int getSubScreenBrightness();

    int setSubScreenBrightness(int brightness);

    int getSubScreenKeepScreenOn();

    int setSubScreenKeepScreenOn(boolean keepScreenOn);

    int registerDataListener(String pkgName, DataListener listener);

    int unregisterDataListener(String pkgName);

    int sendData(String pkgName, byte[] data);

    int setMirrorMainScreenByForce(boolean mirror);

    int getMirrorMainScreenByForce();
}
