package com.htc.lib3.fingerprintapi;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.htc.lib3.fingerprintapi.exception.FingerprintServiceNotConnectedException;

import java.lang.reflect.Method;

/**
 * Every public operation makes one reconnect attempt when the binder is missing or dead; a second
 * failure to connect throws FingerprintServiceNotConnectedException.
 */
public class HtcFingerprintManager {
	private static final String FINGERPRINT_SERVICE_NAME = "HtcFingerprintService";
	private static final String TAG = "HtcFingerprintManager";

	public static final int FP_RESULT_OK = 0;
	public static final int FP_RESULT_FAILED = -1;

	/**
	 * @exclude
	 */
	public static final int FP_SENSOR_NONE = 0;
	/**
	 * @exclude
	 */
	public static final int FP_SENSOR_FAILED = -1;
	/**
	 * @exclude
	 */
	public static final int FP_SENSOR_VALIDITY = 0x1;
	/**
	 * @exclude
	 */
	public static final int FP_SENSOR_SYNAPTIC = 0x2;
	/**
	 * @exclude
	 */
	public static final int FP_SENSOR_FPC = 0x3;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_OPERATION_CANCELLED = 1;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_USER_FINGER_ALREADY_ENROLLED = 2;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_BAD_IMAGE_QUALITY = 3;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_SENSOR_IS_BUSY = 4;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_NO_ENROLLED_FINGER = 5;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_FINGER_REMOVE_TOO_QUICKLY = 6;
	/**
	 * @exclude
	 */
	public static final int FP_STATUS_FINGER_OFFSET_TOO_MUCH = 7;

	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_GOOD = 0;
	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_BAD = 1;
	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_FINGER_OFFSET = 0x10;
	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_FINGER_IMMOBILE = 0x20;
	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_TOO_FAST = 0x100;
	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_TOO_SLOW = 0x200;
	/**
	 * @exclude
	 */
	public static final int FP_IMAGE_QUALITY_NOT_A_FINGER = 0x1000_0000;

	public static final int FP_EVT_ENROLL_NEXT_CAPTURE_START = 100;
	public static final int FP_EVT_ENROLL_SUCCESS = 200;
	public static final int FP_EVT_ENROLL_FAILED = 201;
	public static final int FP_EVT_VERIFY_SUCCESS = 300;
	public static final int FP_EVT_VERIFY_FAILED = 301;
	public static final int FP_EVT_FINGER_WAIT = 400;
	public static final int FP_EVT_FINGER_DOWN = 401;
	public static final int FP_EVT_FINGER_UP = 402;
	public static final int FP_EVT_FINGER_CAPTURE_FAILED = 403;

	private final int MSG_CALLBACK = 1;

	private Context mContext = null;
	private IFingerprintService mService = null;
	FingerprintEventListener mFPEventListener = null;

	/**
	 * Receives the event callback from service.
	 */
	final IFingerprintEventListener mIFPEventListener = new IFingerprintEventListener.Stub() {

		@Override
		public void onEvent(FingerprintEvent event) {
			// A null service means the manager is not connected, so the event is dropped instead of
			// being queued.
			IFingerprintService service = getFingerprintService();
			if (service == null) {
				Log.d(TAG, "Service has been disconnected, do not send any callback event");
				return;
			}
			Message msg = Message.obtain();
			msg.what = MSG_CALLBACK;
			msg.obj = event;
			Log.d(TAG, "post MSG_CALLBACK with msg = " + msg);
			// Runs on a binder thread; the handler moves delivery onto the looper of the thread
			// that built this manager.
			mCallbackHandler.sendMessage(msg);
		}
	};

	/**
	 * Passes the callback event from the IPC thread to the thread that created this manager.
	 */
	final Handler mCallbackHandler = new Handler() {
		// The listener is checked on each message, so a manager built with a null listener
		// receives events but delivers none.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALLBACK:
				Log.d(TAG, "Receive callback message, msg = " + msg);
				if (mFPEventListener != null ) {
					mFPEventListener.onEvent((FingerprintEvent) msg.obj);
				}
				return;
			default:
				Log.e(TAG, "Receive unknown message, msg = " + msg);
			}
		}
	};

	/**
	 * Used only by hasFingerprint to get a bare connection with no context or listener.
	 */
	private HtcFingerprintManager() {
		init();
	}

	/**
	 * HtcFingerprint constructor
	 * 
	 * @param context context related to this.
	 * @param listener callback handler which is ready to catch and process the fingerprint callback event.
	 */
	public HtcFingerprintManager(Context context, FingerprintEventListener listener) {
		// On a null listener the constructor returns before init, leaving mService null, so the
		// first call on this instance goes through the reconnect path.
		if (listener == null) {
			Log.e(TAG, "Initialization is failed due to null FingerprintEventListener");
			return;
		}
		
		this.mContext = context.getApplicationContext();
		this.mFPEventListener = listener;
		init();
	}

	/**
	 * @exclude
	 */
	public static int hasFingerprint() {
		Log.d(TAG, "call hasFingerprint()");
		int hasFp = FP_SENSOR_NONE;
		
		try {
			// Builds a throwaway manager for each call. Any exception, including one raised while
			// connecting, yields FP_SENSOR_NONE.
			IFingerprintService pService = new HtcFingerprintManager().getFingerprintService();
			if (pService != null) {
				hasFp = pService.hasFingerprint();
			} else {
				Log.w(TAG, "Service is disconnected, NO support of fingerprint");
			}
		} catch (Exception e) {
			Log.w(TAG, "Exception occurs when checking support of fingerprint");
		}

		return hasFp;
	}
	
	/**
	 * Synchronized with init so that readers see the service reference assigned by a reconnect.
	 */
	final synchronized IFingerprintService getFingerprintService() {
		return mService;
	}

	private synchronized void init() {
		try {
			Method method_getService = Class.forName("android.os.ServiceManager").getMethod("getService",
					String.class);

			// ServiceManager is reached through reflection. A missing service gives a null binder,
			// and asInterface then returns null rather than throwing.
			mService = IFingerprintService.Stub.asInterface((IBinder) method_getService.invoke(null,
					FINGERPRINT_SERVICE_NAME));
			if (mService == null) {
				Log.w(TAG, "The service doesn't exist");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mService = null;
			Log.e(TAG, "Init connection with HtcFingerprintService is failed");
		}
	}

	private int enroll(int fingerIndex, boolean retry) {
		Log.d(TAG, "call enroll(" + fingerIndex + ") with retry = " + retry);
		int id = FP_RESULT_FAILED;

		IFingerprintService service = getFingerprintService();
		if (service != null) {
			// Only indices 1 through 10 are sent to the service; anything else returns
			// FP_RESULT_FAILED without a call or a retry.
			if ((fingerIndex < FingerIndex.FP_FINGER_INDEX_LEFT_LITTLE)
					|| (fingerIndex > FingerIndex.FP_FINGER_INDEX_RIGHT_LITTLE)) {
				Log.e(TAG, "enroll - fingerIndex( " + fingerIndex + " ) may out of reasonable range");
			} else {
				try {
					id = service.enroll(fingerIndex, mIFPEventListener);
				} catch (DeadObjectException e) {
					// The retry flag limits recursion to a single reconnect. The nested call
					// passes false, so a second dead service only logs, or throws if init still
					// finds no service.
					if (retry) {
						Log.e(TAG, "Service is dead, retry again");
						init();
						return enroll(fingerIndex, false);
					} else {
						Log.e(TAG, "Service is dead, retry failed");
						e.printStackTrace();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (retry) {
				Log.w(TAG, "Service is not connected, retry again");
				init();
				return enroll(fingerIndex, false);
			} else {
				Log.w(TAG, "Service is still not connected, retry failed");
				// Thrown only after a fresh init still leaves no service; this is unchecked, so
				// callers are not forced to catch it.
				throw new FingerprintServiceNotConnectedException();
			}
		}
		return id;
	}

	/**
	 * Enroll the finger image and link the corresponding image id into the index in database.
	 * @param fingerIndex index that user want to put the newly collected finger image into the corresponding database.<br>
	 * 					  valid range is [FingerIndex.FP_FINGER_INDEX_LEFT_LITTLE, FingerIndex.FP_FINGER_INDEX_RIGHT_LITTLE].<br>
	 * @return feedback result of enroll operation.
	 * @throws FingerprintServiceNotConnectedException if service is not executing or unpredictable situation is happened.
	 */
	public int enroll(int fingerIndex) {
		return enroll(fingerIndex, true);
	}

	/**
	 * Cancel current fingerprint action when fingerprint operation is not completed.
	 * @return true if current action is successfully cancelled; false otherwise.
	 */
	public boolean cancel() {
		return cancel(true);
	}

	private boolean cancel(boolean retry) {
		Log.d(TAG, "call cancel() with retry = " + retry);
		IFingerprintService service = getFingerprintService();
		boolean result = false;
		if (service != null) {
			try {
				// A dead service is not retried here, unlike the other operations; the method
				// returns false instead.
				result = service.cancel();
			} catch (DeadObjectException e) {
				Log.e(TAG, "Service is dead, don't need to retry");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (retry) {
				Log.w(TAG, "Service is not connected, retry again");
				init();
				return cancel(false);
			} else {
				Log.w(TAG, "Service is still not connected, retry failed");
				throw new FingerprintServiceNotConnectedException();	
			}
		}
		return result;
	}

	/**
	 * Verify image with fingerprint template stored in database.
	 *<p>
	 * Before verifying, user should enroll the fingerprints to database via invoking enroll() first.<br>
	 * After verify process is finished, the fingerprint event listener handler passed from client app will be notified.<br>
	 * Message from that callback will contain the verify result.<br>
	 *</p>
	 * @return operation status indicating that whether or not the fingerprint hardwre is ready to capture input fingerprint image.
	 * @throws FingerprintServiceNotConnectedException if service is not executing or unpredictable situation is happened.
	 */
	public int verify() {
		return verify(true);
	}

	private int verify(boolean retry) {
		Log.d(TAG, "call verify() with retry = " + retry);
		int id = FP_RESULT_FAILED;

		IFingerprintService service = getFingerprintService();
		if (service != null) {
			try {
				id = service.verify(mIFPEventListener);
			} catch (DeadObjectException e) {
				if (retry) {
					Log.e(TAG, "Service is dead, retry again");
					init();
					return verify(false);
				} else {
					Log.e(TAG, "Service is dead, retry failed");
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (retry) {
				Log.w(TAG, "Service is not connected, retry again");
				init();
				return verify(false);
			} else {
				Log.w(TAG, "Service is still not connected, retry failed");
				throw new FingerprintServiceNotConnectedException();	
			}
		}
		return id;
	}

	private boolean delete(int fingerIndex, boolean retry) {
		Log.d(TAG, "call delete(" + fingerIndex + ") with retry = " + retry);
		boolean result = false;
		
		IFingerprintService service = getFingerprintService();
		if (service != null) {
			// Uses the same 1 to 10 bound as enroll; the log text still says enroll.
			if ((fingerIndex < FingerIndex.FP_FINGER_INDEX_LEFT_LITTLE)
					|| (fingerIndex > FingerIndex.FP_FINGER_INDEX_RIGHT_LITTLE)) {
				Log.e(TAG, "enroll - fingerIndex( " + fingerIndex + " ) may out of reasonable range");
			} else {
				try {
					result = service.delete(fingerIndex);
				} catch (DeadObjectException e) {
					if (retry) {
						Log.e(TAG, "Service is dead, retry again");
						init();
						// Unlike enroll, this assigns the result and falls through instead of
						// returning, which gives the same value.
						result = delete(fingerIndex, false);
					} else {
						Log.e(TAG, "Service is dead, retry failed");
						e.printStackTrace();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (retry) {
				Log.w(TAG, "Service is not connected, retry again");
				init();
				result = delete(fingerIndex, false);
			} else {
				Log.w(TAG, "Service is still not connected, retry failed");
				throw new FingerprintServiceNotConnectedException();
			}
		}
		return result;
	}

	/**
	 * Remove the finger image data stored in the specified index.<br>
	 * @param fingerIndex index that user want to remove the finger image data from.<br> 
	 * 					  valid range is [FingerIndex.FP_FINGER_INDEX_LEFT_LITTLE, FingerIndex.FP_FINGER_INDEX_RIGHT_LITTLE].
	 * @return feedback result of delete operation.
	 * @throws FingerprintServiceNotConnectedException if service is not executing or unpredictable situation is happened.
	 */
	public boolean delete(int fingerIndex) {
		return delete(fingerIndex, true);
	}
	
	private int getEnrolledFingerList(boolean retry) {
		Log.d(TAG, "call getEnrolledFingerList() with retry = " + retry);
		int result = FP_RESULT_FAILED;
		
		IFingerprintService service = getFingerprintService();
		if (service != null) {
			try {
				// The service's int is returned as is; FP_RESULT_FAILED, which is -1, means the
				// call did not complete.
				result = service.getEnrolledFingerList();
			} catch (DeadObjectException e) {
				if (retry) {
					Log.e(TAG, "Service is dead, retry again");
					init();
					return getEnrolledFingerList(false);
				} else {
					Log.e(TAG, "Service is dead, retry failed");
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (retry) {
				Log.w(TAG, "Service is not connected, retry again");
				init();
				return getEnrolledFingerList(false);
			} else {
				Log.w(TAG, "Service is still not connected, retry failed");
				throw new FingerprintServiceNotConnectedException();
			}
		}
		return result;
	}
	
	/**
	 * Get the bit-mask which identifies the enrolled finger list.<br>
	 * 
	 * @return feedback result of the bit-mask that identifies the enrolled finger list.
	 * @throws FingerprintServiceNotConnectedException if service is not executing or unpredictable situation is happened.
	 */
	public int getEnrolledFingerList() {
		return getEnrolledFingerList(true);
	}
}
