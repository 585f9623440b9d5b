package com.landicorp.android.eptapi.utils;

/**
 * A byte array out-parameter filled from a device reply.
 */
public class BytesBuffer {

    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
