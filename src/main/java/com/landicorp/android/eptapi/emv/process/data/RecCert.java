package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * A recovered issuer certificate.
 */
public class RecCert extends BinaryData {
}
