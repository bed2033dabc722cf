/*
 * Serves the invalidation-service side of the binder protocol, decoding three transaction codes
 * for the subclass MultiInstanceInvalidationService$b; the casts make any other subclass fail with
 * ClassCastException. Code 1 passes a callback and a string to m and replies with its int result.
 * Code 2 unregisters a callback and removes an id under a lock. Code 3 passes an int and table
 * names to j without writing a reply.
 */
package app.callbacks;

import android.os.Binder;
import android.os.IBinder;

import androidx.room.MultiInstanceInvalidationService$b;

public abstract class InvalidationServiceStub extends Binder implements android.os.IInterface {

    /**
     * Construct the stub and attach it to the interface.
     */
    public InvalidationServiceStub() {
        this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(
        final int code,
        final android.os.Parcel data,
        final android.os.Parcel reply,
        final int flags
    )
            throws android.os.RemoteException {
        final String descriptor = "androidx.room.IMultiInstanceInvalidationService";
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
            case 1: {
                data.enforceInterface(descriptor);
                // asInterface yields the local stub for a same-process caller and a proxy
                // otherwise, or null when the binder read is null.
                final InvalidationCallback callback = InvalidationCallback.InvalidationCallbackStub.asInterface(
                    data.readStrongBinder()
                );
                final String method = data.readString();
                final int clientId = ((MultiInstanceInvalidationService$b) this).m(callback, method);
                // writeNoException comes before the result so the caller finds the status header
                // first when reading the reply.
                reply.writeNoException();
                reply.writeInt(clientId);
                return true;
            }
            case 3: {
                data.enforceInterface(descriptor);
                final int inVal = data.readInt();
                final String[] tablenames = data.createStringArray();
                ((MultiInstanceInvalidationService$b) this).j(inVal, tablenames);
                return true;

            }
            case 2: {
                data.enforceInterface(descriptor);
                final InvalidationCallback callback = InvalidationCallback.InvalidationCallbackStub.asInterface(
                    data.readStrongBinder()
                );
                final int inVal = data.readInt();
                final MultiInstanceInvalidationService$b method = (MultiInstanceInvalidationService$b) this;
                // Both removals happen under one lock, so other code synchronized on the same
                // object never sees one done without the other.
                synchronized (method.this$0.f) {
                    method.this$0.f.unregister(callback);
                    method.this$0.e.remove(Integer.valueOf(inVal));
                }
                reply.writeNoException();
                return true;

            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
