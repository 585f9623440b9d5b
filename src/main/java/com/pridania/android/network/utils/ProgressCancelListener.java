/*
 * A callback interface with a single hook for cancelling progress.
 */
package com.pridania.android.network.utils;

public interface ProgressCancelListener {

    void onCancelProgress();
}
