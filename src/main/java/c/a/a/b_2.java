package c.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface under the custom tabs service descriptor. Every call writes that token first,
 * because the receiving side checks it before reading arguments.
 */
public interface b_2 extends IInterface {
    public abstract boolean a(final android.support.customtabs.ICustomTabsCallback callback) throws RemoteException;
    public abstract boolean a(long value);

    public abstract static class a extends Binder implements b_2 {
        public static b_2 a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process binder that already implements this interface is returned directly.
            // Any other binder is wrapped in the proxy.
            final IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (localInterface != null && localInterface instanceof b_2) {
                return (b_2)localInterface;
            }
            return new a_2(binder);
        }

        public static class a_2 implements b_2 {
            public IBinder b;

            public a_2(final IBinder b) {
                this.b = b;
            }

            @Override
            public IBinder asBinder() {
                return this.b;
            }

            @Override
            public boolean a(final long value) {
                try {
                    boolean result = false;
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                        data.writeLong(value);
                        // Transaction code 2 carries the long and code 3 the callback. Both codes
                        // must match the service's numbering.
                        this.b.transact(2, data, reply, 0);
                        // Rethrows any exception the service wrote into the reply before the
                        // result is read.
                        reply.readException();
                        // The boolean comes back as an int, where any nonzero value means true.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    finally {
                        // Recycled in finally, so both parcels return to the pool even when
                        // transact throws.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    // This overload declares no RemoteException, so failures are rethrown
                    // unchecked instead of being wrapped.
                    throw sneakyThrow(t);
                }
            }

            @Override
            public boolean a(final android.support.customtabs.ICustomTabsCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder callbackBinder;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    else {
                        // A null callback is written as a null binder rather than being rejected.
                        callbackBinder = null;
                    }
                    data.writeStrongBinder(callbackBinder);
                    this.b.transact(3, data, reply, 0);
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
