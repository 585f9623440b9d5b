/*
 * Replaces the device-service controller in Robolectric tests, so a test can see every request the
 * device classes make and script what comes back. Each request records its code in codes and a
 * copy of its data in sent, in call order. Requests that expect an answer then take the next
 * queued Reply, first in first out; an empty queue yields a parcel holding the single int 0.
 * Installed listeners are kept so that deliver can push events to them. All state is static, so
 * each test must call reset before use.
 */
package com.landicorp.android.eptapi;

import android.os.Parcel;

import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.service.MasterController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A terminal whose answers a test scripts, in place of the stand-in device service: it keeps
 * each request (code and a copy of its data) and answers with the next queued reply, or [0].
 * Use with @Config(shadows = ScriptedTerminal.class, instrumentedPackages = PACKAGE).
 */
@Implements(MasterController.class)
public class ScriptedTerminal {

    public static final String PACKAGE = "com.landicorp.android.eptapi.service";
    public static final String APP = "test.app";

    public interface Reply {
        void write(Parcel parcel);
    }

    /**
     * codes and sent grow together, one entry for each request of any overload, so index i in both
     * refers to the same request.
     */
    public static final List<Integer> codes = new ArrayList<>();
    private static final List<Parcel> sent = new ArrayList<>();
    private static final Deque<Reply> replies = new ArrayDeque<>();
    private static final List<RemoteListener> installed = new ArrayList<>();
    /**
     * Client ids restart at 1 after reset, and installListener hands them out in increasing order.
     */
    private static int nextClientId;

    public static void reset() {
        codes.clear();
        sent.clear();
        replies.clear();
        installed.clear();
        nextClientId = 1;
    }

    public static void reply(Reply reply) {
        replies.add(reply);
    }

    /** The data of request i, positioned at its start. */
    public static Parcel sent(int i) {
        return sent.get(i);
    }

    /** Hands an event to every installed listener of eventId. */
    public static void deliver(int eventId, Reply event) {
        // Iterating over a copy lets a listener uninstall itself or others during notifyEvent
        // without breaking the loop; each matching listener gets its own freshly built parcel.
        for (RemoteListener listener : new ArrayList<>(installed)) {
            if (listener.getEventId() == eventId) {
                listener.notifyEvent(answer(event));
            }
        }
    }

    @Implementation
    protected String getDefaultAppName() {
        return APP;
    }

    @Implementation
    protected void request(String packageName, int code, Parcel data, Parcel reply) {
        keep(code, data);
        // poll returns null on an empty queue, which answer turns into a lone 0, so an unscripted
        // request reads as result 0.
        Parcel answer = answer(replies.poll());
        reply.appendFrom(answer, 0, answer.dataSize());
        // Rewinding lets the caller read the reply from its first field.
        reply.setDataPosition(0);
        // The answer parcel only served as the source for appendFrom; its bytes are already in
        // reply.
        answer.recycle();
    }

    @Implementation
    protected void request(String packageName, int code, Parcel data, RemoteListener listener) {
        keep(code, data);
        // The listener is notified synchronously, before request returns, and it consumes a queued
        // reply just as the reply-parcel overload does.
        listener.notifyEvent(answer(replies.poll()));
    }

    @Implementation
    protected void request(String packageName, int code, Parcel data) {
        // Requests of this kind are recorded but take no reply from the queue, so queued replies
        // stay for the next request that answers.
        keep(code, data);
    }

    @Implementation
    protected void installListener(String packageName, RemoteListener listener) {
        listener.setClientId(nextClientId++);
        installed.add(listener);
    }

    @Implementation
    protected void uninstallListener(String packageName, int clientId) {
        for (RemoteListener listener : new ArrayList<>(installed)) {
            if (listener.getClientId() == clientId) {
                installed.remove(listener);
            }
        }
    }

    @Implementation
    protected void uninstallListeners(String packageName, int eventId) {
        for (RemoteListener listener : new ArrayList<>(installed)) {
            if (listener.getEventId() == eventId) {
                installed.remove(listener);
            }
        }
    }

    private static void keep(int code, Parcel data) {
        // Copying means later writes to data do not change what sent(i) returns, and rewinding the
        // copy lets the test read it from its first field.
        Parcel copy = Parcel.obtain();
        copy.appendFrom(data, 0, data.dataSize());
        copy.setDataPosition(0);
        codes.add(code);
        sent.add(copy);
    }

    private static Parcel answer(Reply reply) {
        Parcel parcel = Parcel.obtain();
        if (reply == null) {
            parcel.writeInt(0);
        } else {
            reply.write(parcel);
        }
        parcel.setDataPosition(0);
        return parcel;
    }
}
