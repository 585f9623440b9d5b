package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;

import java.util.List;

class NullDualSceen implements DualScreenManager {

    /**
     * The only instance; the constructor is private, so every caller of me() gets this same
     * object.
     */
    private static final NullDualSceen NULL = new NullDualSceen();

    private NullDualSceen() {
    }

    public static NullDualSceen me() {
        return NULL;
    }

    @Override
    public int getCurrentMode() {
        return 0xFF02;
    }

    @Override
    public int getWindowDisplayScreen(IBinder activityToken) {
        return 0xFF02;
    }

    @Override
    public int startOnSubScreen(String pkgName, String cls, byte[] params) {
        return 0xFF02;
    }

    @Override
    public int startActivityOnSubScreen(Intent intent) {
        return 0xFF02;
    }

    @Override
    public int setSubScreenApp(String pkgName) {
        return 0xFF02;
    }

    @Override
    public int getSubScreenApps(List<String> packages) {
        return 0xFF02;
    }

    @Override
    public int removeSubScreenApp(String pkgName) {
        return 0xFF02;
    }

    @Override
    public int getSubScreenTouchable() {
        return 0xFF02;
    }

    @Override
    public int setSubScreenTouchable(boolean enable) {
        return 0xFF02;
    }

    @Override
    public int getSubScreenButtonEnable() {
        return 0xFF02;
    }

    @Override
    public int setSubScreenButtonEnable(boolean enable) {
        return 0xFF02;
    }

    @Override
    public int getSubScreenFocus() {
        return 0xFF02;
    }

    @Override
    public int setSubScreenFocus(boolean focus) {
        return 0xFF02;
    }

    @Override
    public int getSubScreenBrightness() {
        return 0xFF02;
    }

    @Override
    public int setSubScreenBrightness(int brightness) {
        return 0xFF02;
    }

    @Override
    public int getSubScreenKeepScreenOn() {
        return 0xFF02;
    }

    @Override
    public int setSubScreenKeepScreenOn(boolean keepScreenOn) {
        return 0xFF02;
    }

    @Override
    public int registerDataListener(String pkgName, DataListener listener) {
        // The listener is neither stored nor called, so no data is ever delivered to it.
        return 0xFF02;
    }

    @Override
    public int unregisterDataListener(String pkgName) {
        return 0xFF02;
    }

    @Override
    public int sendData(String pkgName, byte[] data) {
        // The data is dropped and nothing is sent; the return code is the same as for every other
        // method.
        return 0xFF02;
    }

    @Override
    public int setMirrorMainScreenByForce(boolean mirror) {
        return 0xFF02;
    }

    @Override
    public int getMirrorMainScreenByForce() {
        // Getters return the same code as setters, never an actual state value.
        return 0xFF02;
    }
}
