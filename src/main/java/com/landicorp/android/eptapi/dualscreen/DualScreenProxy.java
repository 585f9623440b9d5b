/*
 * Forwards each DualScreenManager call to a remote dual-screen manager service over Binder.
 * DualScreenService supplies the service binder through attachImpl once bound and clears it
 * through detachImpl before every retry, so dsmService is null while no connection exists. Each
 * interface method builds an anonymous InvokeWrapper whose onInvoke makes the single remote call;
 * invoke checks the binder first and turns a RemoteException into an error code. As a result, none
 * of these methods throws RemoteException, and every outcome, remote or local, comes back as one
 * int.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.dualscreenmanager.aidl.IDataListener;
import com.android.dualscreenmanager.aidl.IDualScreenManagerService;
import com.landicorp.android.eptapi.log.Logger;

import java.util.List;

class DualScreenProxy implements DualScreenManager {


    static final Logger logger = Logger.getLogger(DualScreenProxy.class);

    /**
     * The only instance: the constructor is private, so getInstance is the sole way in, and
     * DualScreenService attaches and detaches this same object.
     */
    private static final DualScreenProxy instance = new DualScreenProxy();
    /**
     * Remote interface in use; null before attachImpl and after detachImpl, which makes every call
     * return 0xFF01 without contacting the service.
     */
    private IDualScreenManagerService dsmService;


    private DualScreenProxy() {
    }

    public static DualScreenProxy getInstance() {
        return instance;
    }

    /**
     * Called from DualScreenService.onServiceConnected with the raw binder; asInterface wraps it
     * in the AIDL interface type so the methods below can call it directly.
     */
    public void attachImpl(IBinder service) {
        dsmService = IDualScreenManagerService.Stub.asInterface(service);
    }

    /**
     * Called from DualScreenService.retryConnect on a failed bind, a disconnect or a binder death,
     * so calls made while reconnecting fail fast instead of using a stale proxy.
     */
    public void detachImpl() {
        dsmService = null;
    }

    @Override
    public int startOnSubScreen(final String pkgName, final String clsName, final byte[] data) {
        // The parameters are final so the anonymous wrapper can capture them; onInvoke is reached
        // only after invoke has checked dsmService, and the service's int result is returned
        // unchanged.
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.startOnSubScreen(pkgName, clsName, data);
            }
        }.invoke();
    }


    @Override
    public int startActivityOnSubScreen(final Intent intent) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.startActivityOnSubScreen(intent);
            }
        }.invoke();
    }

    @Override
    public int setSubScreenApp(final String pkgName) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setSubScreenApp(pkgName);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenApps(final List<String> packages) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                // The caller's list is passed straight to the remote call; only the int result is
                // returned here.
                return DualScreenProxy.this.dsmService.getSubScreenApps(packages);
            }
        }.invoke();
    }

    @Override
    public int removeSubScreenApp(final String pkgName) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.removeSubScreenApp(pkgName);
            }
        }.invoke();
    }


    @Override
    public int getCurrentMode() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getCurrentMode();
            }
        }.invoke();
    }

    @Override
    public int getWindowDisplayScreen(final IBinder token) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                // The token is forwarded as is; this class does not inspect it.
                return DualScreenProxy.this.dsmService.getWindowDisplayScreen(token);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenTouchable() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getSubScreenTouchable();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenTouchable(final boolean touchable) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setSubScreenTouchable(touchable);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenButtonEnable() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getSubScreenButtonEnable();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenButtonEnable(final boolean enable) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setSubScreenButtonEnable(enable);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenFocus() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getSubScreenFocus();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenFocus(final boolean focus) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setSubScreenFocus(focus);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenBrightness() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getSubScreenBrightness();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenBrightness(final int brightness) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setSubScreenBrightness(brightness);
            }
        }.invoke();
    }

    @Override
    public int getSubScreenKeepScreenOn() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getSubScreenKeepScreenOn();
            }
        }.invoke();
    }

    @Override
    public int setSubScreenKeepScreenOn(final boolean keepScreenOn) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setSubScreenKeepScreenOn(keepScreenOn);
            }
        }.invoke();
    }

    @Override
    public int registerDataListener(final String pkgName, final DualScreenManager.DataListener listener) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                // The stub receives onReceive as an incoming Binder call and passes the bytes on
                // to the captured listener. Registering twice creates two separate stubs, because
                // no stub is kept here.
                return DualScreenProxy.this.dsmService.registerDataListener(pkgName, new IDataListener.Stub() {
                    @Override
                    public void onReceive(byte[] data) throws RemoteException {
                        // A null listener still registers, but any data that arrives is then
                        // dropped.
                        if (listener != null) {
                            listener.onReceive(data);
                        }
                    }
                });
            }
        }.invoke();
    }

    @Override
    public int unregisterDataListener(final String pkgName) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                // Unregistration goes by package name only, since no reference to the earlier stub
                // is stored.
                return DualScreenProxy.this.dsmService.unregisterDataListener(pkgName);
            }
        }.invoke();
    }

    @Override
    public int sendData(final String pkgName, final byte[] data) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.sendData(pkgName, data);
            }
        }.invoke();
    }

    @Override
    public int setMirrorMainScreenByForce(final boolean mirror) {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.setMirrorMainScreenByForce(mirror);
            }
        }.invoke();
    }


    @Override
    public int getMirrorMainScreenByForce() {
        return new InvokeWrapper() {
            @Override
            protected int onInvoke() throws RemoteException {
                return DualScreenProxy.this.dsmService.getMirrorMainScreenByForce();
            }
        }.invoke();
    }

    // Runs a remote call; 0xFF01 when the service is not bound or dead, 0xFF00 on a RemoteException.
    private abstract class InvokeWrapper {
        public final int invoke() {
            // isBinderAlive also catches a dead service process before DualScreenService's death
            // callback has cleared dsmService.
            if (dsmService == null || !dsmService.asBinder().isBinderAlive()) {
                logger.error("/// InvokeWrapper | dsmService is down!!!");
                return 0xFF01;
            } else {
                try {
                    return onInvoke();
                } catch (RemoteException e) {
                    // The exception is only printed and is not rethrown; the caller sees just the
                    // code.
                    e.printStackTrace();
                    return 0xFF00;
                }
            }
        }

        /**
         * Subclasses make exactly one remote call on dsmService and return its result.
         */
        protected abstract int onInvoke() throws RemoteException;


    }


}
