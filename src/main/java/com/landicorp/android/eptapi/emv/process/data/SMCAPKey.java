package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

/**
 * An SM (Chinese national algorithm) CA public key.
 */
public class SMCAPKey extends BinaryData {
}
