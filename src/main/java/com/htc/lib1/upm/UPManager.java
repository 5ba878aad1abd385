package com.htc.lib1.upm;

/**
 * What a usage-profile manager offers its callers: plain and secure writes of one user action, and
 * the two switches for debug logging and for sending on devices that are not HTC's. NullUPManager
 * is the implementation that discards everything.
 */
interface UPManager
{
	void write(String actorType, String actorId, String action, String parameter, int priority);

	void write(String actorType, String actorId, String action, String[] keys, String[] values);

	void secureWrite(String actorType, String actorId, String action, String parameter, int priority);

	void enableDebugLog(boolean flag);

	void enableSendingOnNonHtcDevice(boolean flag);
}
