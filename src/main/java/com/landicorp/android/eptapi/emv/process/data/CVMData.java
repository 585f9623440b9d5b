package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * Cardholder verification data of an EMV transaction.
 */
public class CVMData extends BinaryData {
}
