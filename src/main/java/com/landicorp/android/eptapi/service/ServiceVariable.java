package com.landicorp.android.eptapi.service;

import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The listeners of operations still running, per package. Ids start at 1 and are never 0, since
 * the device classes use 0 for "none saved yet".
 */
public final class ServiceVariable {

    private static final Map<String, Map<Integer, RemoteListener>> LISTENERS = new HashMap<String, Map<Integer, RemoteListener>>();
    private static int nextId = 1;

    private ServiceVariable() {
    }

    public static synchronized int saveListener(String packageName, RemoteListener listener) {
        int id = nextId;
        nextId = nextId == Integer.MAX_VALUE ? 1 : nextId + 1;
        Map<Integer, RemoteListener> listeners = LISTENERS.get(packageName);
        if (listeners == null) {
            listeners = new HashMap<Integer, RemoteListener>();
            LISTENERS.put(packageName, listeners);
        }
        listeners.put(id, listener);
        return id;
    }

    public static synchronized RemoteListener getListener(String packageName, int id) {
        Map<Integer, RemoteListener> listeners = LISTENERS.get(packageName);
        return listeners == null ? null : listeners.get(id);
    }

    /**
     * Forgets the listener saved under id.
     *
     * @return the client id the service gave that listener, or null when nothing was saved under
     *         id or the listener is not installed at the service
     */
    public static synchronized Integer removeListener(String packageName, int id) {
        Map<Integer, RemoteListener> listeners = LISTENERS.get(packageName);
        RemoteListener listener = listeners == null ? null : listeners.remove(id);
        if (listener == null || listener.getClientId() == 0) {
            return null;
        }
        return listener.getClientId();
    }
}
