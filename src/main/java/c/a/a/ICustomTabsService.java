/*
 * Binder interface for the custom tabs service with two calls, newSession and warmup, plus a Stub
 * helper that turns an IBinder into a usable interface. asInterface returns the local object when
 * the binder lives in this process and otherwise wraps it in a Proxy. The Proxy marshals each call
 * into a Parcel headed by the interface descriptor and transacts a numbered code. It then reads
 * back any remote exception, followed by an int result where nonzero means true. The descriptor
 * string, transaction codes and write order must match what the service side reads.
 */
package c.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    public abstract boolean newSession(final android.support.customtabs.ICustomTabsCallback callback) throws RemoteException;
    public abstract boolean warmup(long value);

    public abstract static class Stub extends Binder implements ICustomTabsService {
        /**
         * A null binder yields null; a local implementation is returned directly, skipping Parcel
         * round trips.
         */
        public static ICustomTabsService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (localInterface != null && localInterface instanceof ICustomTabsService) {
                return (ICustomTabsService)localInterface;
            }
            return new Proxy(binder);
        }

        public static class Proxy implements ICustomTabsService {
            /**
             * The remote binder every call is transacted through; asBinder also returns it.
             */
            public IBinder remote;

            public Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(final long value) {
                try {
                    boolean result = false;
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        // The token lets the service check the caller targets the same descriptor
                        // before reading arguments.
                        data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        data.writeLong(value);
                        // Code 2 with flags 0 is a synchronous call that blocks until the reply
                        // arrives.
                        this.remote.transact(2, data, reply, 0);
                        // Rethrows any exception the service wrote into the reply before the
                        // result int is read.
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    finally {
                        // Both Parcels go back to the pool even when transact or readException
                        // throws.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    // warmup declares no RemoteException, so failures are rethrown
                    // unchecked instead of being wrapped.
                    throw sneakyThrow(t);
                }
            }

            @Override
            public boolean newSession(final android.support.customtabs.ICustomTabsCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder, so the service receives no
                    // callback object.
                    IBinder callbackBinder;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    else {
                        callbackBinder = null;
                    }
                    data.writeStrongBinder(callbackBinder);
                    // Code 3 selects newSession on the service side.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // rethrows a checked exception the interface method does not declare
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
