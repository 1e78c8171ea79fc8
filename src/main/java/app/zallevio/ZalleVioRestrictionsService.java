/*
 * Declares a Binder service with one call, setCallback, and a stub that receives it from other
 * processes. The stub registers itself under DESCRIPTOR in its constructor, so in-process lookups
 * with that string find it directly.
 */
package app.zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZalleVioRestrictionsService extends IInterface {
    abstract class Stub extends Binder implements ZalleVioRestrictionsService {
        private static final String DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportService";
        static final int TRANSACTION_setCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setCallback:
                    // enforceInterface checks that the caller wrote the same descriptor token
                    // first and throws SecurityException otherwise, before the callback binder is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    ZalleVioRestrictionsCallback cb = ZalleVioRestrictionsCallback.CallbackStub
                            .asInterface(data.readStrongBinder());
                    // Nothing is written to reply; returning true only marks the code as handled.
                    setCallback(cb);
                    return true;
                case INTERFACE_TRANSACTION:   //1598968902
                    reply.writeString(DESCRIPTOR);  //androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportService
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void setCallback(ZalleVioRestrictionsCallback cb) throws RemoteException;
}
