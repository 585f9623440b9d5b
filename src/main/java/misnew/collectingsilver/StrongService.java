/*
 * Declares a Binder interface with two calls, startService and stopService, in the form Android's
 * AIDL interfaces take. Stub is the receiving side: a subclass implements both methods, and
 * onTransact maps each incoming transaction code to one of them.
 */
package misnew.collectingsilver;

public interface StrongService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements StrongService {
        /**
         * Callers must write this same token as the interface header, or enforceInterface rejects
         * the call.
         */
        private static final java.lang.String DESCRIPTOR = "misnew.collectingsilver.StrongService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under the descriptor so a same-process queryLocalInterface
            // lookup returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startService: {
                    // Checks the interface token at the head of the parcel before running the
                    // method.
                    data.enforceInterface(DESCRIPTOR);
                    this.startService();
                    // Writes the success header that the caller reads before any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopService();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Transaction codes handled by Stub.onTransact.
     */
    static final int TRANSACTION_startService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_stopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

    public void startService() throws android.os.RemoteException;

    public void stopService() throws android.os.RemoteException;
}
