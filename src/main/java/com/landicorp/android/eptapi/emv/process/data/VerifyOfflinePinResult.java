package com.landicorp.android.eptapi.emv.process.data;

import android.os.Parcel;

/**
 * The outcome of an offline PIN check, sent back to the EMV kernel: result code and card status
 * word SW1SW2.
 */
public class VerifyOfflinePinResult {

    private int result;
    private int sw1Sw2;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSw1Sw2() {
        return sw1Sw2;
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeInt(result);
        parcel.writeInt(sw1Sw2);
    }
}
