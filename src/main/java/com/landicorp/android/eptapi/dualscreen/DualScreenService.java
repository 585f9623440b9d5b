/*
 * Binds to the dual-screen manager service and rebinds it whenever the binding is lost. connect
 * stores a listener and either reports ready at once, if already bound, or binds by explicit
 * component name. On connection the binder is stored, handed to DualScreenProxy, watched for
 * death, and the listener is told ready. A failed bind, a disconnect or a binder death notifies
 * the listener, clears the binder and schedules connect again on the main thread after RETRY_DELAY
 * ms. Each listener hears at most one event, because every notify clears it. init must run before
 * connect, since bindService uses the stored context.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.landicorp.android.eptapi.log.Logger;

class DualScreenService {


    /**
     * Milliseconds between a lost or failed binding and the next connect attempt.
     */
    private static final int RETRY_DELAY = 100;

    static final Logger logger = Logger.getLogger(DualScreenService.class);


    private static final DualScreenService instance = new DualScreenService();

    /**
     * Non-null exactly while bound; isConnected rests on this.
     */
    private IBinder serviceBinder;

    private Context mContext;

    /**
     * Retries are posted to the main looper, and disconnect removes them all from here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DSMConnectListener listener;

    private DualScreenService() {

    }

    public static DualScreenService me() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void connect(DSMConnectListener listener) {
        this.listener = listener;
        // When already bound, no new bind is made; the listener is told ready and then dropped.
        if (this.isConnected()) {
            this.notifyReady();
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.android.dualscreenmanager", "com.android.dualscreenmanager.DualScreenManagerService");
        boolean bound = this.mContext.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        logger.warn("----------------- bind service[com.android.dualscreenmanager] " + (bound ? "success" : "fail") + "---------------------");
        // notifyError clears the listener before retryConnect, so the retried connect runs with a
        // null listener and a later success is not reported to it.
        if (!bound) {
            this.notifyError();
            this.retryConnect();
        }
    }

    public void disconnect() {
        // Pending retries are cancelled even when not bound, which stops a running retry loop.
        mHandler.removeCallbacksAndMessages(null);
        if (isConnected()) {
            logger.warn("----------------- unbind service[com.android.dualscreenmanager] ---------------------");
            this.mContext.unbindService(this.serviceConnection);
            serviceBinder = null;
            this.listener = null;
        }
    }

    public IBinder getService() {
        return serviceBinder;
    }

    public boolean isConnected() {
        return serviceBinder != null;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            logger.debug("------------- service [com.android.dualscreenmanager] connected! -------------");
            // The binder is stored and attached to the proxy before notifyReady, so a listener can
            // use the proxy as soon as it is told ready.
            serviceBinder = iBinder;
            DualScreenProxy.getInstance().attachImpl(iBinder);
            linkToDeath(serviceBinder);
            notifyReady();
        }


        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            logger.error("------------- service [com.android.dualscreenmanager] disconnected! -------------");
            // The listener is notified before the binder is cleared and the retry is scheduled.
            notifyDisconnect();
            serviceBinder = null;
            retryConnect();
        }
    };

    private void linkToDeath(final IBinder binder) {
        try {
            // The death handler repeats the steps of onServiceDisconnected: notify, clear, retry.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    logger.error("------------- service [com.android.dualscreenmanager] binder died!!!-------------");
                    notifyDisconnect();
                    serviceBinder = null;
                    retryConnect();
                }
            }, 0);
        } catch (RemoteException e) {
            // If linking fails, only the trace is printed; the connection stays stored but has no
            // death watch.
            e.printStackTrace();
        }
    }

    // Detaches the proxy and retries connecting after a short delay.
    private void retryConnect() {
        // The proxy is detached first, so calls made during the delay return 0xFF01.
        DualScreenProxy.getInstance().detachImpl();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener field is read when the retry runs, not when it was scheduled.
                connect(listener);
            }
        }, RETRY_DELAY);
    }

    private void notifyReady() {
        if (this.listener != null) {
            // onReady always receives null here, and the listener is then dropped so it fires only
            // once.
            this.listener.onReady(null);
            this.listener = null;
        }
    }

    private void notifyError() {
        if (this.listener != null) {
            this.listener.onError();
            this.listener = null;
        }
    }

    private void notifyDisconnect() {
        if (this.listener != null) {
            this.listener.onDisconnect();
            this.listener = null;
        }
    }
}
