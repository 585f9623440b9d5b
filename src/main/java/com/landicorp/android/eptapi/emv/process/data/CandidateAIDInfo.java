package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * One candidate application offered for selection.
 */
public class CandidateAIDInfo extends BinaryData {
}
