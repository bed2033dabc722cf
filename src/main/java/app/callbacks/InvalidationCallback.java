/*
 * Defines a Binder callback that delivers invalidated table names, with the usual stub and proxy
 * pair for crossing process boundaries. The proxy writes the interface token and a string array
 * and sends transaction 1 one-way. The stub checks that token, rebuilds the array and calls
 * onInvalidated. asInterface picks between the two: a same-process binder yields the local stub
 * itself, and any other yields a proxy wrapping it.
 */
package app.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface InvalidationCallback extends android.os.IInterface {
    void onInvalidated(String[] tables) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class InvalidationCallbackStub extends Binder implements InvalidationCallback {

        public static final int VERSION = 0;

        public InvalidationCallbackStub() {
            // Attaching with this descriptor lets same-process callers get this object back from
            // queryLocalInterface in asInterface.
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            final String descriptor = "androidx.room.IMultiInstanceInvalidationCallback";
            // Answers the descriptor query Binder sends to identify the interface.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            if (code == 1) {
                // The proxy's onInvalidated: the token, then the table names (one-way, no reply).
                data.enforceInterface(descriptor);
                onInvalidated(data.createStringArray());
                return true;
            }
            // Other codes fall through to Binder's default handling, which covers its own system
            // codes and returns false otherwise.
            return super.onTransact(code, data, reply, flags);
        }

        public static InvalidationCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object attached in the stub constructor only when
            // the binder lives in this process; otherwise it is null.
            final android.os.IInterface local = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            if (
                local != null
                && local instanceof InvalidationCallback
            ) {
                return (InvalidationCallback) local;
            }
            return new InvalidationCallbackProxy(obj);
        }

        public static class InvalidationCallbackProxy implements InvalidationCallback {
            public IBinder remote;

            public InvalidationCallbackProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onInvalidated(final String[] tables) throws RemoteException {
                final android.os.Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(tables);
                    // With FLAG_ONEWAY the call returns without waiting for the receiver, so no
                    // reply parcel is used.
                    if (!remote.transact(1, data, null, android.os.IBinder.FLAG_ONEWAY)) {
                        final int version = InvalidationCallbackStub.VERSION;
                    }
                } finally {
                    // The parcel comes from Parcel.obtain's pool and goes back to it even when
                    // transact throws.
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

}
