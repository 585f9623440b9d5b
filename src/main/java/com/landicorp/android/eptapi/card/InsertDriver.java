package com.landicorp.android.eptapi.card;

/**
 * The contact (inserted) CPU card reader of the given device name, e.g. "USERCARD".
 */
public class InsertDriver extends CpuCardDriver<InsertDriver> {

    public InsertDriver(String deviceName) {
        super(deviceName);
    }
}
