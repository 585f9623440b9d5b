// Stand-in for the payment terminal's device service, the one funnel every device class sends its
// requests through. The terminal answers each synchronous request with a success result (int 0)
// and no data, and a listener request with a success event (int 0, no data) handed to the
// listener on the requesting thread. Every request is written to the Android log under its
// RequestCode name. Requests fail with RequestException until DeviceService.login.
package com.landicorp.android.eptapi.service;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MasterController {

    private static final String TAG = "MasterController";
    private static final int RESULT_SUCCESS = 0;

    private static final MasterController instance = new MasterController();

    private volatile Context context;
    private volatile String defaultAppName;
    private final Map<String, Map<Integer, RemoteListener>> listeners = new HashMap<String, Map<Integer, RemoteListener>>();
    private int nextClientId = 1;

    private MasterController() {
    }

    public static MasterController getInstance() {
        return instance;
    }

    /**
     * Opens the connection for the context's package, which becomes the default application.
     */
    public void connect(Context context) {
        this.context = context.getApplicationContext();
        this.defaultAppName = context.getPackageName();
        Log.i(TAG, "login " + defaultAppName);
    }

    public void disconnect() {
        Log.i(TAG, "logout " + defaultAppName);
        this.context = null;
        this.defaultAppName = null;
    }

    public boolean isConnected() {
        return context != null;
    }

    /**
     * The application context given at login, or null before it.
     */
    public Context getContext() {
        return context;
    }

    public String getDefaultAppName() {
        return defaultAppName;
    }

    public void request(String packageName, int requestCode, Parcel data, Parcel reply) throws RequestException {
        accept(packageName, requestCode);
        reply.writeInt(RESULT_SUCCESS);
        reply.setDataPosition(0);
    }

    public void request(String packageName, int requestCode, Parcel data, RemoteListener listener) throws RequestException {
        accept(packageName, requestCode);
        Parcel event = Parcel.obtain();
        event.writeInt(RESULT_SUCCESS);
        event.setDataPosition(0);
        listener.notifyEvent(event);
    }

    public void request(String packageName, int requestCode, Parcel data) throws RequestException {
        accept(packageName, requestCode);
    }

    public synchronized void installListener(String packageName, RemoteListener listener) {
        int clientId = nextClientId;
        nextClientId = nextClientId == Integer.MAX_VALUE ? 1 : nextClientId + 1;
        Map<Integer, RemoteListener> installed = listeners.get(packageName);
        if (installed == null) {
            installed = new HashMap<Integer, RemoteListener>();
            listeners.put(packageName, installed);
        }
        installed.put(clientId, listener);
        listener.setClientId(clientId);
        Log.d(TAG, "installListener " + packageName + " event 0x" + Integer.toHexString(listener.getEventId()) + " -> client " + clientId);
    }

    public void uninstallListener(String packageName, int clientId) {
        RemoteListener listener;
        synchronized (this) {
            Map<Integer, RemoteListener> installed = listeners.get(packageName);
            listener = installed == null ? null : installed.remove(clientId);
        }
        Log.d(TAG, "uninstallListener " + packageName + " client " + clientId + (listener == null ? " (none)" : ""));
        if (listener != null) {
            detach(listener);
        }
    }

    public void uninstallListeners(String packageName, int eventId) {
        List<RemoteListener> removed = new ArrayList<RemoteListener>();
        synchronized (this) {
            Map<Integer, RemoteListener> installed = listeners.get(packageName);
            if (installed != null) {
                for (Iterator<RemoteListener> it = installed.values().iterator(); it.hasNext(); ) {
                    RemoteListener listener = it.next();
                    if (listener.getEventId() == eventId) {
                        it.remove();
                        removed.add(listener);
                    }
                }
            }
        }
        Log.d(TAG, "uninstallListeners " + packageName + " event 0x" + Integer.toHexString(eventId) + ": " + removed.size());
        for (RemoteListener listener : removed) {
            detach(listener);
        }
    }

    public void setTaskID(String packageName, int taskId) {
        Log.d(TAG, "setTaskID " + packageName + " " + taskId);
    }

    private void detach(RemoteListener listener) {
        listener.setClientId(0);
        listener.onDetached();
    }

    private void accept(String packageName, int requestCode) throws RequestException {
        String name = RequestCode.getDescription(requestCode);
        if (!isConnected()) {
            Log.w(TAG, "request " + name + " from " + packageName + " refused: not logged in");
            throw new RequestException("device service not logged in: " + name);
        }
        Log.i(TAG, "request " + name + " from " + packageName);
    }
}
