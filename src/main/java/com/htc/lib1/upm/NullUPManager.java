/*
 * Package-private UPManager whose methods all have empty bodies, so every write is discarded.
 */
package com.htc.lib1.upm;

final class NullUPManager implements UPManager
{	
	@Override
	public void write(String actorType, String actorId, String action, String parameter, int priority) 
	{
	}
	
	@Override
	public void write(String actorType, String actorId, String action, String[] keys, String[] values) 
	{		
	}
	
	@Override
	public void secureWrite(String actorType, String actorId, String action, String parameter, int priority) 
	{
	}
	
	/**
	 * No state is kept, so toggling has no later effect.
	 */
	@Override
	public void enableDebugLog(boolean flag) 
	{		
	}

	@Override
	public void enableSendingOnNonHtcDevice(boolean flag) 
	{		
	}
}
