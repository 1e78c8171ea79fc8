/*
 * Defines a Binder callback whose stub turns an IBinder into this interface. asInterface returns
 * null for a null binder, and the local object when the binder lives in the same process and was
 * registered under the descriptor string. Otherwise it returns a proxy wrapping the remote binder.
 * The proxy offers only asBinder.
 */
package app.zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ZalleVioRestrictionsCallback extends IInterface {
    abstract class CallbackStub extends Binder implements ZalleVioRestrictionsCallback {
        public static ZalleVioRestrictionsCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface localIn = binder
                    .queryLocalInterface("androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportCallback");
            if (localIn != null && localIn instanceof ZalleVioRestrictionsCallback) {
                return (ZalleVioRestrictionsCallback) localIn;
            }
            return new CallbackProxy(binder);
        }

        private static class CallbackProxy implements ZalleVioRestrictionsCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
