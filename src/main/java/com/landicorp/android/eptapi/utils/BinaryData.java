package com.landicorp.android.eptapi.utils;

/**
 * A record that travels to and from the device service as one byte array. The record keeps the
 * bytes as they came, so it goes back unchanged.
 */
public abstract class BinaryData {

    private byte[] binary;

    public void fromBinary(byte[] binary) {
        this.binary = binary == null ? null : binary.clone();
    }

    public byte[] toBinary() {
        return binary == null ? null : binary.clone();
    }
}
