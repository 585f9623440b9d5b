package com.landicorp.android.eptapi.exception;

/**
 * Another application holds the terminal's device service.
 */
public class ServiceOccupiedException extends Exception {
}
