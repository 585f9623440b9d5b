package com.landicorp.android.eptapi.exception;

/**
 * The application is already logged in to the terminal's device service.
 */
public class ReloginException extends Exception {
}
