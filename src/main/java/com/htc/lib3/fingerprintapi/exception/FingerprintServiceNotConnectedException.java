/*
 * Thrown by HtcFingerprintManager when an operation finds no fingerprint service even after one
 * reconnect attempt. It is unchecked, so the manager's public methods declare nothing and callers
 * such as MyHtcFingerprintManager catch it only where they want to rebuild the manager.
 */
package com.htc.lib3.fingerprintapi.exception;

public class FingerprintServiceNotConnectedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FingerprintServiceNotConnectedException() {
		super("HtcFingerprintService is not connected");
	}
}
