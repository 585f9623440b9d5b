/*
 * Marshals a set of sub-screen control calls across processes: launching apps, keeping a list of
 * package names, reading or setting flags such as touch, buttons, focus, brightness,
 * keep-screen-on and forced mirroring, and a listener-based data channel. A caller gets an
 * implementation through Stub.asInterface, which returns the local object when the service is in
 * the same process and a Proxy otherwise. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends it under a fixed transaction code, then reads an exception header
 * and one int. Stub.onTransact on the service side reads the same fields in the same order, calls
 * the concrete implementation, and writes the reply in the order the Proxy expects.
 */
package com.android.dualscreenmanager.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method returns one int produced by the implementation. Each declares RemoteException
 * because a Proxy call can fail in transit.
 */
public interface IDualScreenManagerService extends  IInterface {
    /**
     * packageName and className travel as strings and extras as a raw byte array, which this layer
     * copies through without inspecting.
     */
    int startOnSubScreen(String packageName, String className, byte[] extras) throws RemoteException;

    /**
     * A null intent is allowed: the Proxy sends a 0 flag instead of the Intent, and the Stub
     * passes null on to the implementation.
     */
    int startActivityOnSubScreen(Intent intent) throws RemoteException;

    int setSubScreenApp(String packageName) throws RemoteException;

    /**
     * packageNames is an out-parameter. The service fills a fresh list of its own, and the Proxy
     * reads the returned names into the list given here, so the caller's initial contents are
     * never sent.
     */
    int getSubScreenApps(List<String> packageNames) throws RemoteException;

    int removeSubScreenApp(String packageName) throws RemoteException;

    int getCurrentMode() throws RemoteException;

    /**
     * window is sent as a binder reference, so the service receives a handle to the same object
     * rather than a copy.
     */
    int getWindowDisplayScreen(IBinder window) throws RemoteException;

    int getSubScreenTouchable() throws RemoteException;

    int setSubScreenTouchable(boolean isTouchEnabled) throws RemoteException;

    int getSubScreenButtonEnable() throws RemoteException;

    int setSubScreenButtonEnable(boolean isButtonEnabled) throws RemoteException;

    int getSubScreenFocus() throws RemoteException;

    int setSubScreenFocus(boolean isFocusableEnabled) throws RemoteException;

    int getSubScreenBrightness() throws RemoteException;

    int setSubScreenBrightness(int brightness) throws RemoteException;

    int getSubScreenKeepScreenOn() throws RemoteException;

    int setSubScreenKeepScreenOn(boolean isKeepScreenOn) throws RemoteException;

    /**
     * The listener crosses as its binder, and the service rebuilds an IDataListener from it
     * through IDataListener.Stub.asInterface.
     */
    int registerDataListener(String systemId, IDataListener listener) throws  RemoteException;

    int unregisterDataListener(String systemId) throws RemoteException;

    /**
     * The string is written before the byte array, and the Stub reads them back in that order.
     */
    int sendData(String targetSystemId, byte[] data) throws  RemoteException;

    int setMirrorMainScreenByForce(boolean isMirrorByForce) throws RemoteException;

    int getMirrorMainScreenByForce() throws RemoteException;

    /**
     * Server-side base class. A concrete service extends it, implements the interface methods and
     * hands the Stub out as its binder, so incoming transactions reach onTransact and are routed
     * to those methods.
     */
    public abstract static class Stub extends Binder implements IDualScreenManagerService {

        public Stub() {
            // Attaching the descriptor to this binder is what lets queryLocalInterface in
            // asInterface find this object when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Both sides must use the same value: the Proxy writes it as the interface token, and
         * every Stub case checks it with enforceInterface before reading any argument.
         */
        private static final String DESCRIPTOR = "com.android.dualscreenmanager.aidl.IDualScreenManagerService";

        public static IDualScreenManagerService asInterface(IBinder binder) {
            // A null binder yields null instead of a Proxy that would fail on its first call.
            if (binder == null) {
                return null;
            }
            // A local binder returns the object attached in the constructor. A remote binder
            // returns null here.
            IInterface queryLocalInterface = binder
                    .queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a local object that was registered under this descriptor
            // but does not implement this interface from being returned.
            if (queryLocalInterface != null
                    && queryLocalInterface instanceof IDualScreenManagerService) {
                return (IDualScreenManagerService) queryLocalInterface;
            }
            // Otherwise every call goes through a new Proxy that marshals it over the binder.
            return new IDualScreenManagerService.Stub.Proxy(binder);
        }

        /**
         * Dispatches one incoming call. code selects the method, data holds the arguments the
         * Proxy wrote, reply receives the reply, and flags holds the call flags, which only reach
         * the superclass.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the binder framework's interface-descriptor query by writing
                    // DESCRIPTOR into the reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startOnSubScreen: {
                    // enforceInterface throws if the caller's token differs from DESCRIPTOR, so no
                    // arguments are read from a parcel meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the exact order the Proxy wrote them: package name,
                    // class name, then the byte array.
                    int result = this.startOnSubScreen(data.readString(), data.readString(), data.createByteArray());
                    // writeNoException must come before the result, because Proxy.readException
                    // consumes this header before readInt. Leaving it out would shift every value
                    // read after it.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_startActivityOnSubScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent;
                    // The Proxy puts an int flag before the Intent. For example, a flag of 1 is
                    // followed by the Intent's fields, while 0 means nothing follows and null is
                    // passed on.
                    if (0 != data.readInt()) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }

                    int result = this.startActivityOnSubScreen(intent);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSubScreenApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.setSubScreenApp(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubScreenApps: {
                    data.enforceInterface(DESCRIPTOR);
                    // The implementation gets a fresh list, so nothing from the client's list
                    // crosses the call.
                    List<String> apps = new ArrayList<>();
                    int result = this.getSubScreenApps(apps);
                    reply.writeNoException();
                    // The int result is written before the list, matching the Proxy, which reads
                    // the int first and then the strings.
                    reply.writeInt(result);
                    reply.writeStringList(apps);
                    return true;
                }
                case TRANSACTION_removeSubScreenApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.removeSubScreenApp(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Getters like this read no arguments beyond the token, and the single int
                    // returned is the whole reply body.
                    int result = this.getCurrentMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getWindowDisplayScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the Proxy wrote, or null if the client
                    // sent none.
                    int result = this.getWindowDisplayScreen(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubScreenTouchable: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getSubScreenTouchable();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSubScreenTouchable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints. The Proxy writes 1 or 0, and any nonzero value is
                    // read here as true.
                    int result = this.setSubScreenTouchable(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubScreenButtonEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getSubScreenButtonEnable();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSubScreenButtonEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.setSubScreenButtonEnable(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubScreenFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getSubScreenFocus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSubScreenFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.setSubScreenFocus(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubScreenBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getSubScreenBrightness();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSubScreenBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    // Brightness is passed through as a raw int, and no range is checked at this
                    // layer.
                    int result = this.setSubScreenBrightness(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubScreenKeepScreenOn: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getSubScreenKeepScreenOn();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSubScreenKeepScreenOn: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.setSubScreenKeepScreenOn(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string and then the binder are read in the order the Proxy wrote them.
                    // The binder, possibly null, is handed to IDataListener.Stub.asInterface to
                    // get the listener object.
                    int result = this.registerDataListener(data.readString(), IDataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_unregisterDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.unregisterDataListener(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendData: {
                    data.enforceInterface(DESCRIPTOR);
                    // The target id and then the byte array are read, matching the Proxy's write
                    // order.
                    int result = this.sendData(data.readString(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMirrorMainScreenByForce: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.setMirrorMainScreenByForce(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMirrorMainScreenByForce: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getMirrorMainScreenByForce();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }

            // Codes not handled above fall to Binder.onTransact, which handles the framework's own
            // codes and otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so the service returns itself to clients.
            return this;
        }

        /**
         * Codes are positional, from FIRST_CALL_TRANSACTION + 0 for startOnSubScreen up to + 21
         * for getMirrorMainScreenByForce. Client and service must share this numbering, because
         * inserting or reordering one entry shifts the meaning of every later code.
         */
        static final int TRANSACTION_startOnSubScreen = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startActivityOnSubScreen = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setSubScreenApp = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSubScreenApps = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_removeSubScreenApp = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getCurrentMode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getWindowDisplayScreen = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getSubScreenTouchable = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setSubScreenTouchable = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getSubScreenButtonEnable = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setSubScreenButtonEnable = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getSubScreenFocus = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setSubScreenFocus = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getSubScreenBrightness = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setSubScreenBrightness = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getSubScreenKeepScreenOn = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setSubScreenKeepScreenOn = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_registerDataListener = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_unregisterDataListener = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_setMirrorMainScreenByForce = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getMirrorMainScreenByForce = (IBinder.FIRST_CALL_TRANSACTION + 21);

        /**
         * Client-side implementation used when the service is in another process. It holds only
         * the remote binder and keeps no other state between calls.
         */
        private static class Proxy implements IDualScreenManagerService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                // Only asInterface constructs it, after finding no local implementation for the
                // binder.
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy back over binder hands on the
                // original reference.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Returns the same token that every call writes. Nothing in this interface calls
                // it.
                return DESCRIPTOR;
            }

            @Override
            public int startOnSubScreen(String packageName, String className, byte[] extras) throws RemoteException {
                // Every Proxy method below follows this pattern: obtain two pooled parcels, write
                // the token and arguments, transact, read the exception header and result, then
                // recycle both parcels.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    // The token comes first because Stub.onTransact calls enforceInterface before
                    // reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    // writeByteArray encodes a null extras array as length -1, and createByteArray
                    // on the Stub turns that back into null.
                    data.writeByteArray(extras);
                    // Flag 0 makes this a two-way call that blocks until the service has written
                    // the reply.
                    this.mRemote.transact(Stub.TRANSACTION_startOnSubScreen, data, reply, 0);
                    // readException rethrows on this side any exception recorded in the reply, so
                    // the result is read only when the call succeeded.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int startActivityOnSubScreen(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 prefix lets the Stub tell a null Intent from a present one.
                    // writeToParcel with flags 0 writes the Intent for a plain call.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_startActivityOnSubScreen,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setSubScreenApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_setSubScreenApp,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getSubScreenApps(List<String> packageNames) throws RemoteException {
                // packageNames must be a non-null, mutable list, because the names from the reply
                // are read directly into it after the int result.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSubScreenApps,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    // readStringList writes into the given list, so its previous contents are
                    // replaced by the names the service returned.
                    reply.readStringList(packageNames);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int removeSubScreenApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_removeSubScreenApp,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getCurrentMode() throws RemoteException {
                // Getter calls send only the token, and all information comes back in the reply.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getCurrentMode,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getWindowDisplayScreen(IBinder window) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The window is written as a binder reference, and a null window is sent as
                    // null.
                    data.writeStrongBinder(window);
                    this.mRemote.transact(Stub.TRANSACTION_getWindowDisplayScreen, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getSubScreenTouchable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSubScreenTouchable,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setSubScreenTouchable(boolean isTouchEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true goes out as 1 and false as 0, and the Stub reads any nonzero value as
                    // true.
                    data.writeInt(isTouchEnabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setSubScreenTouchable,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getSubScreenButtonEnable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSubScreenButtonEnable,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setSubScreenButtonEnable(boolean isButtonEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isButtonEnabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setSubScreenButtonEnable,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getSubScreenFocus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSubScreenFocus,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setSubScreenFocus(boolean isFocusableEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isFocusableEnabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setSubScreenFocus,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getSubScreenBrightness() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSubScreenBrightness,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setSubScreenBrightness(int brightness) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The brightness value is sent unchanged, so any range checking is left to the
                    // implementation.
                    data.writeInt(brightness);
                    this.mRemote.transact(Stub.TRANSACTION_setSubScreenBrightness,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;

            }

            @Override
            public int getSubScreenKeepScreenOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSubScreenKeepScreenOn,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setSubScreenKeepScreenOn(boolean isKeepScreenOn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isKeepScreenOn ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setSubScreenKeepScreenOn,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int registerDataListener(String senderSystemId, IDataListener dataListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(senderSystemId);
                    // A null listener is sent as a null binder instead of throwing here.
                    data.writeStrongBinder(dataListener != null ? dataListener.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerDataListener,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int unregisterDataListener(String senderSystemId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the id is sent. The Stub passes it to the implementation with no
                    // listener attached.
                    data.writeString(senderSystemId);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterDataListener,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int sendData(String targetSystemId, byte[] data) throws RemoteException {
                // The parcel is named dataParcel because the byte-array parameter already uses the
                // name data.
                Parcel dataParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(targetSystemId);
                    // The byte array follows the target id, the same order the Stub's sendData
                    // case reads them.
                    dataParcel.writeByteArray(data);
                    this.mRemote.transact(Stub.TRANSACTION_sendData,
                            dataParcel, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    dataParcel.recycle();
                }
                return result;
            }

            @Override
            public int setMirrorMainScreenByForce(boolean isMirrorByForce) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0, like every other boolean in this interface.
                    data.writeInt(isMirrorByForce ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setMirrorMainScreenByForce,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getMirrorMainScreenByForce() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMirrorMainScreenByForce,
                            data, reply, 0);
                    reply.readException();
                    // As in every getter here, the single int after the exception header is the
                    // value returned to the caller.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
