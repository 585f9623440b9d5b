package com.android.dualscreenmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataListener extends IInterface {
    void onReceive(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IDataListener {
        private static final String DESCRIPTOR = "com.android.dualscreenmanager.aidl.IDataListener";

        static final int TRANSACTION_onReceive = 1;

        public Stub() {
            attachInterface(this, "com.android.dualscreenmanager.aidl.IDataListener");
        }

        public static IDataListener asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.android.dualscreenmanager.aidl.IDataListener");
            if (iInterface != null && iInterface instanceof IDataListener)
                return (IDataListener) iInterface;
            return new Proxy(binder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // 1598968902 is INTERFACE_TRANSACTION
                if (code != 1598968902)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString("com.android.dualscreenmanager.aidl.IDataListener");
                return true;
            }
            data.enforceInterface("com.android.dualscreenmanager.aidl.IDataListener");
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
                return "com.android.dualscreenmanager.aidl.IDataListener";
            }

            public void onReceive(byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.dualscreenmanager.aidl.IDataListener");
                    parcel.writeByteArray(data);
                    // one-way call, no reply parcel
                    this.mRemote.transact(1, parcel, null, 1);
                    return;
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
