/*
 * Defines a Binder interface for driving the device from another process, with Stub as the
 * service-side dispatcher and Proxy as the client-side caller. A client obtains a ServiceAPI from
 * asInterface. The Proxy writes the descriptor token and the arguments into a Parcel, sends them
 * under a transaction code, then reads back the exception status and the result. On the service
 * side, onTransact checks the token, reads the arguments in the same order, calls the abstract
 * method a subclass implements and writes the reply. Transaction codes, the descriptor and the
 * read/write order must stay identical on both sides, since nothing else ties a request to its
 * method.
 */
package com.landicorp.android.mispos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The seven methods match DeviceManager's public methods of the same names and signatures; here
 * each may also throw RemoteException across the process boundary.
 */
public interface ServiceAPI extends IInterface {
    public boolean openDevice(String mac) throws RemoteException;
    public void closeDevice() throws RemoteException;
    public void breakOpenProcess() throws RemoteException;
    public boolean sendData(byte[] temp,int timeout) throws RemoteException;
    public boolean printSlip(String devAddr,byte[] message) throws RemoteException;
    public boolean hasConnect() throws RemoteException;
    public boolean cancelExchange() throws RemoteException;

    public static abstract class Stub extends Binder implements ServiceAPI {
        /**
         * Every proxy call writes this first and onTransact checks it; changing it on one side
         * only makes every call fail.
         */
        private static final String DESCRIPTOR = "com.landicorp.android.mispos.ServiceAPI";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. A new method needs a new
         * unique code, used by both onTransact and the proxy.
         */
        static final int TRANSACTION_openDevice = 1;
        static final int TRANSACTION_closeDevice = 2;
        static final int TRANSACTION_breakOpenProcess = 3;
        static final int TRANSACTION_sendData = 4;
        static final int TRANSACTION_printSlip = 5;
        static final int TRANSACTION_hasConnect = 6;
        static final int TRANSACTION_cancelExchange = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a caller in the same process gets it back
            // from queryLocalInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process. Otherwise it returns a Proxy that marshals each call.
         */
        public static ServiceAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ServiceAPI))) {
                return (ServiceAPI) iin;
            }
            return new Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_openDevice: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.openDevice(_arg0);
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    // Booleans travel as 1 or 0; the proxy treats any non-zero int as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_closeDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    this.closeDevice();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_breakOpenProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    this.breakOpenProcess();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendData: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy wrote them: the byte array first,
                    // then the timeout int.
                    byte[] temp = data.createByteArray();
                    int timeout = data.readInt();
                    boolean _result = this.sendData(temp,timeout);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_printSlip: {
                    data.enforceInterface(DESCRIPTOR);
                    String devAddr = data.readString();
                    final byte[] message = data.createByteArray();
                    boolean _result = this.printSlip(devAddr, message);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_hasConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.hasConnect();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_cancelExchange: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.cancelExchange();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling, which reports them as not
            // handled.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ServiceAPI {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean openDevice(String mac) throws RemoteException {
                // Parcels come from the framework pool and are returned in the finally block, even
                // when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mac);
                    // Flag 0 makes this a two-way call, so the caller waits until the service's
                    // onTransact has written the reply.
                    mRemote.transact(TRANSACTION_openDevice, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply. On success it
                    // consumes the no-exception marker, so readInt then sees the result.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void closeDevice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_closeDevice, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void breakOpenProcess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_breakOpenProcess, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean sendData(byte[] temp, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written as length -1 and comes back as null from
                    // createByteArray.
                    _data.writeByteArray(temp);
                    // Must stay after the array to match the read order in onTransact.
                    _data.writeInt(timeout);
                    mRemote.transact(TRANSACTION_sendData, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean printSlip(String devAddr,byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(devAddr);
                    // devAddr then message, the same order the printSlip case reads them in.
                    _data.writeByteArray(message);
                    mRemote.transact(TRANSACTION_printSlip, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean hasConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hasConnect, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean cancelExchange() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelExchange, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
