package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * The records read from the card.
 */
public class RecordData extends BinaryData {
}
