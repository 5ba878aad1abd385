package com.htc.reminderview.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the reminder service. Callers get it through Stub.asInterface, and any call
 * may throw RemoteException if the remote process dies.
 */
public abstract interface IHtcReminderService
  extends IInterface
{
  public abstract int getViewMode()
    throws RemoteException;
  
  public abstract int registerClient(IHtcReminderClient client)
    throws RemoteException;
  
  public abstract void registerViewMode(int mode)
    throws RemoteException;
  
  public abstract Bundle sendCommand(String command, Bundle params)
    throws RemoteException;
  
  public abstract void unlock()
    throws RemoteException;
  
  public abstract void unregisterClient(IHtcReminderClient client)
    throws RemoteException;
  
  public abstract void unregisterViewMode(int mode)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IHtcReminderService
  {
    /**
     * Stub and Proxy must use the same descriptor. The proxy writes it as the interface token, and
     * onTransact rejects any parcel whose token differs.
     */
    private static final String DESCRIPTOR = "com.htc.reminderview.service.IHtcReminderService";
    /**
     * These codes are the wire contract between Proxy and Stub. Renumbering only one side sends
     * calls to the wrong method.
     */
    static final int TRANSACTION_getViewMode = 6;
    static final int TRANSACTION_registerClient = 1;
    static final int TRANSACTION_registerViewMode = 3;
    static final int TRANSACTION_sendCommand = 7;
    static final int TRANSACTION_unlock = 5;
    static final int TRANSACTION_unregisterClient = 2;
    static final int TRANSACTION_unregisterViewMode = 4;
    
    public Stub()
    {
      attachInterface(this, "com.htc.reminderview.service.IHtcReminderService");
    }
    
    /**
     * A null binder gives null. A binder living in this process returns the local object directly,
     * so calls skip parceling; any other binder gets a Proxy that marshals each call.
     */
    public static IHtcReminderService asInterface(IBinder binder)
    {
      IHtcReminderService service;
      if (binder == null) {
        service = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface("com.htc.reminderview.service.IHtcReminderService");
        if ((iin != null) && ((iin instanceof IHtcReminderService))) {
          service = (IHtcReminderService)iin;
        } else {
          service = new Proxy(binder);
        }
      }
      return service;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean isOK;
      switch (code)
      {
      default: 
        isOK = super.onTransact(code, data, reply, flags);
        break;
      // This is Binder.INTERFACE_TRANSACTION. It answers a descriptor query with the descriptor
      // string and calls no service method.
      case 1598968902: 
        isOK = true;
        reply.writeString("com.htc.reminderview.service.IHtcReminderService");
        break;
      case 1: 
        // Throws SecurityException if the caller wrote a different interface token, before any
        // argument is read.
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        IHtcReminderClient client = IHtcReminderClient.Stub.asInterface(data.readStrongBinder());
        int rc = registerClient(client);
        // The reply must begin with the no-exception header, because Proxy calls readException
        // before it reads the result.
        reply.writeNoException();
        reply.writeInt(rc);
        isOK = true;
        break;
      case 2: 
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        unregisterClient(IHtcReminderClient.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        isOK = true;
        break;
      case 3: 
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        registerViewMode(data.readInt());
        reply.writeNoException();
        isOK = true;
        break;
      case 4: 
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        unregisterViewMode(data.readInt());
        reply.writeNoException();
        isOK = true;
        break;
      case 5: 
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        unlock();
        reply.writeNoException();
        isOK = true;
        break;
      case 6: 
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        int result = getViewMode();
        reply.writeNoException();
        reply.writeInt(result);
        isOK = true;
        break;
      case 7: 
        data.enforceInterface("com.htc.reminderview.service.IHtcReminderService");
        String id = data.readString();
        Bundle bundle;
        // A leading int says whether a Bundle follows: 0 means null, and nonzero means the Bundle
        // comes next. This matches the layout Proxy.sendCommand writes.
        if (data.readInt() != 0) {
          bundle = Bundle.CREATOR.createFromParcel(data);
        } else {
          bundle = null;
        }
        bundle = sendCommand(id, bundle);
        reply.writeNoException();
        if (bundle != null)
        {
          reply.writeInt(1);
          // Flag 1 marks this write as a return value.
          bundle.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        isOK = true;
      }
      return isOK;
    }
    
    private static class Proxy
      implements IHtcReminderService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.htc.reminderview.service.IHtcReminderService";
      }
      
      public int getViewMode()
        throws RemoteException
      {
        // Both parcels are recycled in finally, so they go back to the pool even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          mRemote.transact(6, data, reply, 0);
          // Rethrows any exception the service wrote into the reply. Reading the result before
          // this call would misread the header as data.
          reply.readException();
          int mode = reply.readInt();
          return mode;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int registerClient(IHtcReminderClient cb)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          IBinder binder;
          // A null client is sent as a null binder, so the service side gets null from
          // asInterface.
          if (cb != null) {
            binder = cb.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          mRemote.transact(1, data, reply, 0);
          reply.readException();
          int rc = reply.readInt();
          return rc;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerViewMode(int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          data.writeInt(mode);
          mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public Bundle sendCommand(String command, Bundle params)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          data.writeString(command);
          Bundle bundle;
          // Uses the same presence-flag layout as onTransact case 7: write 1 and then the Bundle,
          // or write 0 for null.
          if (params != null)
          {
            data.writeInt(1);
            params.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          mRemote.transact(7, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(reply);
          } else {
            bundle = null;
          }
          Bundle result = bundle;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unlock()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          mRemote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterClient(IHtcReminderClient cb)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          IBinder binder;
          if (cb != null) {
            binder = cb.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterViewMode(int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
          data.writeInt(mode);
          mRemote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
