package com.landicorp.android.eptapi.exception;

/**
 * The device service was asked for from a second process of the same application.
 */
public class UnsupportMultiProcess extends Exception {
}
