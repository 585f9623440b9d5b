package com.landicorp.android.eptapi.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.utils.PausableHandler;

/**
 * Receives the events the device service sends for one event id ({@link #getEventId()}).
 * <p>
 * The service hands each event to {@link #notifyEvent(Parcel)}. {@link #onListened(Parcel)} then
 * runs on the handler given to the constructor, or on the main thread when none was given; a
 * listener that called {@link #setRunOnIPCThread()} gets it at once on the delivering thread.
 * While installed at the service the listener carries the client id the service gave it.
 */
public abstract class RemoteListener {

    private final Handler handler;
    private volatile boolean runOnIPCThread;
    private volatile int clientId;
    private String packageName;

    public RemoteListener() {
        this(null);
    }

    public RemoteListener(PausableHandler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public abstract int getEventId();

    /**
     * One event from the service; the parcel is positioned at its start.
     */
    protected abstract void onListened(Parcel data);

    /**
     * The service no longer delivers to this listener.
     */
    public void onDetached() {
    }

    /**
     * The device service died.
     */
    public void onCrash() {
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    protected void setRunOnIPCThread() {
        this.runOnIPCThread = true;
    }

    protected void runOnUIThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 0 while the listener is not installed at the service.
     */
    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    /**
     * Delivers one event; the listener recycles the parcel when it has read it.
     */
    public final void notifyEvent(final Parcel event) {
        if (runOnIPCThread) {
            listen(event);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listen(event);
            }
        });
    }

    private void listen(Parcel event) {
        try {
            onListened(event);
        } finally {
            event.recycle();
        }
    }
}
