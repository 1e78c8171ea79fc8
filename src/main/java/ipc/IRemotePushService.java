/*
 * Exposes the push service to other processes as synchronous Binder calls: send a message, switch
 * push notification, read a flag, register or unregister callbacks, stop, and get a pid.
 * Stub.asInterface returns the local Stub in the service's own process and a Proxy elsewhere. Each
 * Proxy method builds a request parcel that starts with the interface token and appends the
 * arguments. It then transacts and waits, and reads any return value after the exception header.
 * Stub.onTransact mirrors this: it checks the token, reads the arguments in the same order, and
 * writes a no-exception header plus the result. Both sides depend on the seven transaction codes
 * staying equal and contiguous.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of PushService, which runs in its own process (the Java that an AIDL file with
 * these methods gives).
 */
public interface IRemotePushService extends IInterface {

    void send(String msg) throws RemoteException;

    void setPushNotifyEnabled(boolean enabled) throws RemoteException;

    boolean isEnhanceNotifyPushEnabled() throws RemoteException;

    void registerCallback(IRemotePushCallback cb) throws RemoteException;

    void unregisterCallback(IRemotePushCallback cb) throws RemoteException;

    void stop() throws RemoteException;

    int getPid() throws RemoteException;

    abstract class Stub extends Binder implements IRemotePushService {
        private static final String DESCRIPTOR = "ipc.IRemotePushService";
        /**
         * The codes run from FIRST_CALL_TRANSACTION to +6 in method order. The range check in
         * onTransact takes send as the lowest and getPid as the highest, so a new method needs a
         * code above getPid and a new upper bound.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setPushNotifyEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isEnhanceNotifyPushEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemotePushService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemotePushService) return (IRemotePushService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside this interface's range go to Binder's own handling of system codes,
            // which returns false for codes it does not know.
            if (code < TRANSACTION_send || code > TRANSACTION_getPid) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every code in range, so a caller with the wrong descriptor
            // gets a SecurityException before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_send:
                    send(data.readString());
                    break;
                case TRANSACTION_setPushNotifyEnabled:
                    // Booleans travel as ints. The proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    setPushNotifyEnabled(data.readInt() != 0);
                    break;
                case TRANSACTION_isEnhanceNotifyPushEnabled:
                    // The header must come before the value, because Proxy.call runs readException
                    // before the caller's readInt.
                    reply.writeNoException();
                    reply.writeInt(isEnhanceNotifyPushEnabled() ? 1 : 0);
                    return true;
                case TRANSACTION_registerCallback:
                    // The caller's binder becomes a callback proxy, or the local callback object
                    // if it lives in this process. A null binder gives a null callback.
                    registerCallback(IRemotePushCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(IRemotePushCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_stop:
                    stop();
                    break;
                // Once the range check has passed and send through stop have their own cases, only
                // getPid reaches default.
                default:
                    reply.writeNoException();
                    reply.writeInt(getPid());
                    return true;
            }
            // Void methods still write the no-exception header, which Proxy.call consumes.
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements IRemotePushService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Transacts with flags 0, so it blocks until the service has replied. It returns the
             * reply positioned past its exception header, and the caller reads any result and
             * recycles it. data is recycled here in every case, and so is the reply when transact
             * or readException throws, so a failed call holds no parcel.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // If the service side recorded an exception in the reply, it is rethrown here
                    // in the calling process; after writeNoException this only moves past the
                    // header.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Each request begins with the interface token that onTransact checks with
             * enforceInterface. call takes ownership of the returned parcel.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void send(String msg) throws RemoteException {
                Parcel data = request();
                data.writeString(msg);
                call(TRANSACTION_send, data).recycle();
            }

            @Override
            public void setPushNotifyEnabled(boolean enabled) throws RemoteException {
                Parcel data = request();
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setPushNotifyEnabled, data).recycle();
            }

            @Override
            public boolean isEnhanceNotifyPushEnabled() throws RemoteException {
                // The request parcel goes straight into call, which recycles it.
                Parcel reply = call(TRANSACTION_isEnhanceNotifyPushEnabled, request());
                // Non-zero means true, matching the 1 or 0 that onTransact writes.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void registerCallback(IRemotePushCallback cb) throws RemoteException {
                Parcel data = request();
                // A null callback is written as a null binder, which the Stub side turns back into
                // a null callback.
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                call(TRANSACTION_registerCallback, data).recycle();
            }

            @Override
            public void unregisterCallback(IRemotePushCallback cb) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                call(TRANSACTION_unregisterCallback, data).recycle();
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, request()).recycle();
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPid, request());
                // This is the int that the service's getPid wrote after the header.
                int pid = reply.readInt();
                reply.recycle();
                return pid;
            }
        }
    }
}
