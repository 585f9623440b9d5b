package com.landicorp.android.eptapi.dualscreen;

/**
 * The outcome of connecting to the second-screen service.
 */
public interface DSMConnectListener {

    /**
     * The second screen can be used through manager.
     */
    void onReady(DualScreenManager manager);

    /**
     * The service could not be bound.
     */
    void onError();

    /**
     * The bound service went away.
     */
    void onDisconnect();
}
