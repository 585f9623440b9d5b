package com.landicorp.android.eptapi.utils;

/**
 * An int out-parameter filled from a device reply.
 */
public class IntegerBuffer {

    private int data;

    public void setData(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }
}
