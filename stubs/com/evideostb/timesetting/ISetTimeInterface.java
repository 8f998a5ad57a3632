// Stands in for the vendor clock service's AIDL interface com.evideostb.timesetting.ISetTimeInterface
// (a system app of the device, not to be had here), in the usual AIDL shape: Stub.asInterface gives
// a Proxy that sends setTime over the service's binder.
package com.evideostb.timesetting;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISetTimeInterface extends IInterface {

    /** Sets the device clock, in milliseconds since the epoch. */
    void setTime(long millis) throws RemoteException;

    abstract class Stub extends Binder implements ISetTimeInterface {
        private static final String DESCRIPTOR = "com.evideostb.timesetting.ISetTimeInterface";
        static final int TRANSACTION_setTime = IBinder.FIRST_CALL_TRANSACTION;

        public static ISetTimeInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISetTimeInterface) return (ISetTimeInterface) local;
            return new Proxy(obj);
        }

        private static class Proxy implements ISetTimeInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setTime(long millis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(millis);
                    remote.transact(TRANSACTION_setTime, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
