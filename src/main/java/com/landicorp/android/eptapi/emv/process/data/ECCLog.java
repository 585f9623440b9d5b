package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * One electronic-cash log record of the card.
 */
public class ECCLog extends BinaryData {
}
