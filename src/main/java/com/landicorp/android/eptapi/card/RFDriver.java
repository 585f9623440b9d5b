package com.landicorp.android.eptapi.card;

/**
 * The contactless (RF) CPU card reader of the given device name.
 */
public class RFDriver extends CpuCardDriver<RFDriver> {

    public RFDriver(String deviceName) {
        super(deviceName);
    }
}
