package com.landicorp.android.eptapi.utils;

/**
 * Argument checks of the device classes; a failed check throws an unchecked exception.
 */
public final class Precondition {

    private Precondition() {
    }

    public static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("value can't be empty!");
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * @return true when value lies outside [min, max]
     */
    public static boolean checkNotInRange(int value, int min, int max) {
        return value < min || value > max;
    }
}
