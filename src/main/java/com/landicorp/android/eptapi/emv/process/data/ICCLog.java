package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * One transaction log record of the card.
 */
public class ICCLog extends BinaryData {
}
