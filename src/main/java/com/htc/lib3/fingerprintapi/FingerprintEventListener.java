package com.htc.lib3.fingerprintapi;

/** 
	This interface handles events such as fingerprint enroll, verify, etc.<br>
	App should make a concrete {@link com.htc.lib3.fingerprintapi.FingerprintEventListener}, and send it to 
{@link com.htc.lib3.fingerprintapi.HtcFingerprintManager}.
	Use {@link com.htc.lib3.fingerprintapi.FingerprintEventListener#onEvent(FingerprintEvent)} to handle the data passed from 
{@link com.htc.lib3.fingerprintapi.HtcFingerprintManager#enroll(int)} and {@link com.htc.lib3.fingerprintapi.HtcFingerprintManager#verify()}.
	
 */
public interface FingerprintEventListener {
	/*
	 @exclude
	 */
	void onEvent(FingerprintEvent event);
}
