/*
 * Defines a Binder IPC interface of five int-returning calls, with a Stub for the serving side and
 * a Proxy for the calling side. A caller gets a TuningService from asInterface. Across processes,
 * each Proxy method writes the interface token and its arguments into a Parcel and sends it with a
 * transaction code. The Stub's onTransact reads the Parcel back in the same order, calls the local
 * implementation and writes the result. Both sides must share the descriptor string and the
 * TRANSACTION_* numbers.
 */
package com.dorlerio.tuning;

public interface TuningService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements TuningService
  {
    /**
     * The proxy writes this token and the stub checks it with enforceInterface, so both ends must
     * use the same string.
     */
    private static final String DESCRIPTOR = "com.dorlerio.gameservice.IGameTuningService";
    /**
     * Cast an IBinder object into an com.dorlerio.gameservice.IGameTuningService interface,
     * generating a proxy if needed.
     */
    public static TuningService asInterface(android.os.IBinder obj)
    {
      // A null binder gives null, not a proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // When the binder lives in this process, queryLocalInterface returns the implementation
      // itself and calls skip marshalling; otherwise a Proxy wraps the remote binder.
      if (((iin!=null)&&(iin instanceof TuningService))) {
        return (TuningService)iin;
      }
      return new Proxy(obj);
    }
    /**
     * Dispatches on the transaction code; each case reads arguments in the exact order the
     * matching Proxy method wrote them.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      switch (code)
      {
        // The framework's interface query; answered with the descriptor.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // This transaction code is the one the Proxy's setMode sends, so it dispatches to setMode.
        case TRANSACTION_setModeWithModifyConfig: {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.setMode(data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getLevel: {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.getLevel(data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getRange: {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.getRange(data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getStatus: {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.getStatus();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setEnabled: {
          data.enforceInterface(DESCRIPTOR);
          boolean _arg0;
          // A boolean crosses as an int, and any nonzero value is true; the Proxy writes 1 or 0.
          _arg0 = (0!=data.readInt());
          int _result = this.setEnabled(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        default:
        {
          // Codes not listed here fall back to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Runs on the calling side and turns each method call into one transact round trip on the
     * remote binder.
     */
    private static class Proxy implements TuningService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public int getStatus() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags of 0 make the call synchronous: transact waits for the reply Parcel.
          mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
          // If the service wrote an exception instead of writeNoException, this rethrows it here
          // before any result is read.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          // The finally block returns both pooled Parcels, even when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int setMode(int mode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(mode);
          mRemote.transact(Stub.TRANSACTION_setModeWithModifyConfig, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int setEnabled(boolean enabled) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((enabled)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_setEnabled, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getLevel(int accessMode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(accessMode);
          mRemote.transact(Stub.TRANSACTION_getLevel, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getRange(int accessMode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(accessMode);
          mRemote.transact(Stub.TRANSACTION_getRange, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Each code is an offset from FIRST_CALL_TRANSACTION, from 0 for setMode to 4 for setEnabled;
     * a peer with different numbers would send calls to the wrong method.
     */
    static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setModeWithModifyConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getLevel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getRange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public int getStatus() throws android.os.RemoteException;
  public int setMode(int mode) throws android.os.RemoteException;
  public int setEnabled(boolean enabled) throws android.os.RemoteException;
  public int getLevel(int accessMode) throws android.os.RemoteException;
  public int getRange(int accessMode) throws android.os.RemoteException;
}
