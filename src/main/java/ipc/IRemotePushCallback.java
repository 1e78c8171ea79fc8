/*
 * Carries one string per call from one process to a listener in another over Binder. A holder of
 * the listener's IBinder wraps it with Stub.asInterface and gets one of two objects. In the
 * listener's own process it gets the Stub itself, and onMessage runs directly. Elsewhere it gets a
 * Proxy, which writes the interface token and the string into a Parcel and sends them as a oneway
 * transaction. On the receiving side, Stub.onTransact checks the token and passes the string read
 * back to the implementation's onMessage.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the push process hands each message to the app process (the
 * Java that an AIDL file with one oneway method, onMessage(String), gives).
 */
public interface IRemotePushCallback extends IInterface {

    void onMessage(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IRemotePushCallback {
        private static final String DESCRIPTOR = "ipc.IRemotePushCallback";
        /**
         * This is the only transaction code, and Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface
            // returns it to callers in the same process and no parcel is built.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemotePushCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is used as is, so its onMessage runs on the caller's thread with no
            // marshalling.
            if (local instanceof IRemotePushCallback) return (IRemotePushCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onMessage) {
                // enforceInterface throws SecurityException when the token is not DESCRIPTOR,
                // before the string is read.
                data.enforceInterface(DESCRIPTOR);
                onMessage(data.readString());
                // It is a oneway call, so nothing is written to reply, which the proxy passes as
                // null.
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IRemotePushCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    // FLAG_ONEWAY returns once the transaction is queued, without waiting for
                    // onMessage, so a failure inside the listener never comes back to this caller.
                    remote.transact(TRANSACTION_onMessage, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel goes back to the pool even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
