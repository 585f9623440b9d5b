package com.landicorp.android.eptapi.card;

/**
 * A driver of a CPU card reader that the EMV kernel can run a transaction through.
 *
 * @param <T> the concrete driver type
 */
public abstract class CpuCardDriver<T extends CpuCardDriver<T>> {

    private final String deviceName;

    protected CpuCardDriver(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
