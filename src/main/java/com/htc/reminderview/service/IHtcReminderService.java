/*
 * Defines a Binder IPC contract for a reminder service and the two halves that carry it across
 * processes. A caller turns an IBinder into the interface with Stub.asInterface. That call hands
 * back the local object when the service lives in the same process, and a Proxy otherwise. Each
 * Proxy method writes the interface token and its arguments into a Parcel, sends it under a fixed
 * transaction code, and reads back an exception header and a result. Stub.onTransact reads the
 * same fields in the same order and calls the abstract method the concrete service implements, so
 * Proxy writes and onTransact reads must stay aligned field for field.
 */
package com.htc.reminderview.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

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
     * Interface token written at the start of every proxied call and checked by enforceInterface
     * in each onTransact case; on a mismatch enforceInterface throws a SecurityException instead
     * of the method running.
     */
    private static final String DESCRIPTOR = "com.htc.reminderview.service.IHtcReminderService";
    /**
     * Each code links one Proxy method to one onTransact case, so both sides must change together;
     * the numbers follow neither declaration order nor name order.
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
      // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds it
      // and in-process callers skip marshalling.
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder; each call without a local match wraps the binder in a new
     * Proxy, so two results for the same binder need not be the same object.
     */
    public static IHtcReminderService asInterface(IBinder binder)
    {
      IHtcReminderService service;
      if (binder == null) {
        service = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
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
    
    /**
     * Dispatches one incoming call by code. Each handled case checks the token, reads arguments in
     * the order the Proxy wrote them and calls the implementation. It writes the no-exception
     * header before any result, because the Proxy calls readException before reading a value.
     * Codes not listed go to Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean isOK;
      switch (code)
      {
      default: 
        isOK = super.onTransact(code, data, reply, flags);
        break;
      // Answers a descriptor query with the descriptor string and calls no service method.
      case INTERFACE_TRANSACTION: 
        isOK = true;
        reply.writeString(DESCRIPTOR);
        break;
      case TRANSACTION_registerClient: 
        data.enforceInterface(DESCRIPTOR);
        // A null binder from the caller becomes a null client here, so registerClient receives
        // null.
        IHtcReminderClient client = IHtcReminderClient.Stub.asInterface(data.readStrongBinder());
        int rc = registerClient(client);
        reply.writeNoException();
        reply.writeInt(rc);
        isOK = true;
        break;
      case TRANSACTION_unregisterClient: 
        data.enforceInterface(DESCRIPTOR);
        unregisterClient(IHtcReminderClient.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        isOK = true;
        break;
      case TRANSACTION_registerViewMode: 
        data.enforceInterface(DESCRIPTOR);
        registerViewMode(data.readInt());
        reply.writeNoException();
        isOK = true;
        break;
      case TRANSACTION_unregisterViewMode: 
        data.enforceInterface(DESCRIPTOR);
        unregisterViewMode(data.readInt());
        reply.writeNoException();
        isOK = true;
        break;
      case TRANSACTION_unlock: 
        data.enforceInterface(DESCRIPTOR);
        unlock();
        reply.writeNoException();
        isOK = true;
        break;
      case TRANSACTION_getViewMode: 
        data.enforceInterface(DESCRIPTOR);
        int result = getViewMode();
        reply.writeNoException();
        reply.writeInt(result);
        isOK = true;
        break;
      case TRANSACTION_sendCommand: 
        data.enforceInterface(DESCRIPTOR);
        String id = data.readString();
        Bundle bundle;
        // A leading int says whether a Bundle follows; 0 means the caller passed null, and nothing
        // more is read.
        if (data.readInt() != 0) {
          bundle = Bundle.CREATOR.createFromParcel(data);
        } else {
          bundle = null;
        }
        // The bundle variable is reused for the result, which may be null.
        bundle = sendCommand(id, bundle);
        reply.writeNoException();
        if (bundle != null)
        {
          reply.writeInt(1);
          // The 1 written just before tells the Proxy a Bundle follows;
          // PARCELABLE_WRITE_RETURN_VALUE marks it as a return value.
          bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else
        {
          reply.writeInt(0);
        }
        isOK = true;
      }
      return isOK;
    }
    
    /**
     * Client-side implementation that forwards each call over mRemote; every transact passes flags
     * 0 rather than FLAG_ONEWAY, so each call blocks until the reply arrives.
     */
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
        return DESCRIPTOR;
      }
      
      public int getViewMode()
        throws RemoteException
      {
        // Both parcels come from the shared pool and go back in the finally block, even when
        // transact or readException throws; neither may be touched after recycle.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_getViewMode, data, reply, 0);
          // Rethrows any exception the service side wrote in place of the no-exception header; it
          // must run before readInt so the result is read from past that header.
          reply.readException();
          return reply.readInt();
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
          data.writeInterfaceToken(DESCRIPTOR);
          IBinder binder;
          // A null client is sent as a null binder, which the Stub turns back into a null client.
          if (cb != null) {
            binder = cb.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          mRemote.transact(TRANSACTION_registerClient, data, reply, 0);
          reply.readException();
          return reply.readInt();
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
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(mode);
          mRemote.transact(TRANSACTION_registerViewMode, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(command);
          Bundle bundle;
          // Uses the same presence-flag layout as the TRANSACTION_sendCommand case in onTransact:
          // write 1 and then the Bundle, or write 0 for null.
          if (params != null)
          {
            data.writeInt(1);
            params.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          mRemote.transact(TRANSACTION_sendCommand, data, reply, 0);
          reply.readException();
          // Mirrors the Stub's reply: a flag of 1 means a Bundle follows, and 0 gives null.
          if (reply.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(reply);
          } else {
            bundle = null;
          }
          return bundle;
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
          // Sends only the token, yet still waits for the reply, so an exception on the service
          // side reaches the caller.
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_unlock, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          IBinder binder;
          if (cb != null) {
            binder = cb.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          mRemote.transact(TRANSACTION_unregisterClient, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // The mode is the only argument; the Stub's TRANSACTION_unregisterViewMode case reads it
          // with readInt.
          data.writeInt(mode);
          mRemote.transact(TRANSACTION_unregisterViewMode, data, reply, 0);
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
