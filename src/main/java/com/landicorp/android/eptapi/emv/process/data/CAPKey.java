package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * A CA public key of the EMV kernel.
 */
public class CAPKey extends BinaryData {
}
