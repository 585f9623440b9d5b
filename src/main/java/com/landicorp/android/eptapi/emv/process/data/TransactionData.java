package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * The data of an EMV transaction at its online or end stage.
 */
public class TransactionData extends BinaryData {
}
