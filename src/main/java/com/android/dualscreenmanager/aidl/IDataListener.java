/*
 * Defines a Binder IPC contract through which a single byte array is delivered to a listener,
 * which may live in another process. The Stub is the receiving side: its onTransact unpacks an
 * incoming call and invokes the implementer's onReceive. Proxy is the sending side: it packs the
 * bytes into a Parcel and transacts them one-way to the remote binder. asInterface connects the
 * two by returning the local object when caller and listener share a process, and a Proxy
 * otherwise.
 */
package com.android.dualscreenmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataListener extends IInterface {
    void onReceive(byte[] data) throws RemoteException;

    /**
     * Implementations extend this class and supply onReceive. The constructor registers the object
     * under DESCRIPTOR, which lets queryLocalInterface find it again in the same process.
     */
    abstract class Stub extends Binder implements IDataListener {
        private static final String DESCRIPTOR = "com.android.dualscreenmanager.aidl.IDataListener";

        static final int TRANSACTION_onReceive = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from this process returns its own implementation, so
         * calls are direct and skip parceling. Anything else is wrapped in a Proxy.
         */
        public static IDataListener asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDataListener)
                return (IDataListener) iInterface;
            return new Proxy(binder);
        }

        /**
         * Transaction code 1 carries onReceive. INTERFACE_TRANSACTION is answered with the
         * descriptor string, and every other code goes to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onReceive) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Checks the token the Proxy wrote first; if it does not equal DESCRIPTOR,
            // enforceInterface throws a SecurityException before any data is read.
            data.enforceInterface(DESCRIPTOR);
            onReceive(data.createByteArray());
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDataListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The caller does not block, and an exception thrown inside the remote onReceive is
             * not reported back here.
             */
            public void onReceive(byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeByteArray(data);
                    // one-way call, no reply parcel
                    this.mRemote.transact(TRANSACTION_onReceive, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                } finally {
                    // The finally block returns the Parcel to its pool even when transact throws a
                    // RemoteException.
                    parcel.recycle();
                }
            }
        }
    }
}
