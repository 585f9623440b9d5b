package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * The data of the finally selected application.
 */
public class FinalSelectData extends BinaryData {
}
