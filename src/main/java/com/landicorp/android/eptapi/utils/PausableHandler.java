package com.landicorp.android.eptapi.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler a {@link com.landicorp.android.eptapi.listener.RemoteListener} runs its events on.
 */
public class PausableHandler extends Handler {

    public PausableHandler(Looper looper) {
        super(looper);
    }
}
