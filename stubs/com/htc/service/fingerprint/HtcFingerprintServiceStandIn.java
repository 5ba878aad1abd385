/*
 * Stand-in for HTC's fingerprint sensor and its platform service ("HtcFingerprintService",
 * IFingerprintService), which HtcFingerprintManager looks up through ServiceManager. It keeps the
 * enrolled fingers (as the FingerMask bit-mask, and their count in Settings.Secure
 * "enrolled_finger_size", which the lock screen reads) and the one listener of the verify in
 * progress. What the sensor feels is fed to it: a finger that matches, one that doesn't, or a
 * capture that needs help; each is reported to that listener as the sensor's events.
 */
package com.htc.service.fingerprint;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import com.htc.lib3.fingerprintapi.FingerIndex;
import com.htc.lib3.fingerprintapi.FingerprintEvent;
import com.htc.lib3.fingerprintapi.HtcFingerprintManager;
import com.htc.lib3.fingerprintapi.IFingerprintEventListener;
import com.htc.lib3.fingerprintapi.IFingerprintService;

public class HtcFingerprintServiceStandIn extends IFingerprintService.Stub {
    /** The name the service has in ServiceManager. */
    public static final String SERVICE_NAME = "HtcFingerprintService";
    private static final String ENROLLED_FINGER_SIZE = "enrolled_finger_size";

    private final ContentResolver mResolver;
    private int mEnrolledMask;
    /** The listener of the verify in progress; null while the sensor is not armed. */
    private IFingerprintEventListener mVerifyListener;

    public HtcFingerprintServiceStandIn(Context context) {
        mResolver = context.getContentResolver();
    }

    private static int maskOf(int fingerIndex) {
        return 1 << fingerIndex;
    }

    private static boolean isFinger(int fingerIndex) {
        return fingerIndex >= FingerIndex.FP_FINGER_INDEX_LEFT_LITTLE
                && fingerIndex <= FingerIndex.FP_FINGER_INDEX_RIGHT_LITTLE;
    }

    private void storeEnrolled(int mask) {
        mEnrolledMask = mask;
        Settings.Secure.putInt(mResolver, ENROLLED_FINGER_SIZE, Integer.bitCount(mask));
    }

    private static void report(IFingerprintEventListener listener, int eventId, int status, int fingerIndex) {
        try {
            listener.onEvent(new FingerprintEvent(eventId, status, HtcFingerprintManager.FP_IMAGE_QUALITY_GOOD,
                    0, fingerIndex));
        } catch (RemoteException e) {
            // the client is gone; nothing more to tell it
        }
    }

    @Override
    public int hasFingerprint() {
        return HtcFingerprintManager.FP_SENSOR_FPC;
    }

    /** Enrolls at once (one capture) and reports FP_EVT_ENROLL_SUCCESS to the listener. */
    @Override
    public synchronized int enroll(int fingerIndex, IFingerprintEventListener listener) {
        if (!isFinger(fingerIndex)) {
            return HtcFingerprintManager.FP_RESULT_FAILED;
        }
        storeEnrolled(mEnrolledMask | maskOf(fingerIndex));
        if (listener != null) {
            report(listener, HtcFingerprintManager.FP_EVT_ENROLL_SUCCESS, 0, fingerIndex);
        }
        return HtcFingerprintManager.FP_RESULT_OK;
    }

    /** Disarms the sensor; true when a verify was in progress. */
    @Override
    public synchronized boolean cancel() {
        boolean canceled = mVerifyListener != null;
        mVerifyListener = null;
        return canceled;
    }

    /** Arms the sensor for one verdict; fails while no finger is enrolled. */
    @Override
    public synchronized int verify(IFingerprintEventListener listener) {
        if (mEnrolledMask == 0 || listener == null) {
            return HtcFingerprintManager.FP_RESULT_FAILED;
        }
        mVerifyListener = listener;
        report(listener, HtcFingerprintManager.FP_EVT_FINGER_WAIT, 0, FingerIndex.FP_FINGER_INDEX_INVALID);
        return HtcFingerprintManager.FP_RESULT_OK;
    }

    @Override
    public synchronized boolean delete(int fingerIndex) {
        if (!isFinger(fingerIndex) || (mEnrolledMask & maskOf(fingerIndex)) == 0) {
            return false;
        }
        storeEnrolled(mEnrolledMask & ~maskOf(fingerIndex));
        return true;
    }

    @Override
    public synchronized int getEnrolledFingerList() {
        return mEnrolledMask;
    }

    /** Whether a verify is waiting for a finger. */
    public synchronized boolean isVerifying() {
        return mVerifyListener != null;
    }

    /**
     * A finger touches the sensor and is recognized as the enrolled finger fingerIndex: down, a
     * verdict (a pass only when that finger is enrolled), up. The verify ends with the verdict.
     * False when no verify was waiting, so nothing was reported.
     */
    public synchronized boolean fingerMatched(int fingerIndex) {
        IFingerprintEventListener listener = mVerifyListener;
        if (listener == null) {
            return false;
        }
        mVerifyListener = null;
        boolean enrolled = isFinger(fingerIndex) && (mEnrolledMask & maskOf(fingerIndex)) != 0;
        report(listener, HtcFingerprintManager.FP_EVT_FINGER_DOWN, 0, FingerIndex.FP_FINGER_INDEX_INVALID);
        report(listener, enrolled ? HtcFingerprintManager.FP_EVT_VERIFY_SUCCESS
                : HtcFingerprintManager.FP_EVT_VERIFY_FAILED, 0,
                enrolled ? fingerIndex : FingerIndex.FP_FINGER_INDEX_INVALID);
        report(listener, HtcFingerprintManager.FP_EVT_FINGER_UP, 0, FingerIndex.FP_FINGER_INDEX_INVALID);
        return true;
    }

    /** A finger that matches no enrolled one: down, a failed verdict, up. */
    public synchronized boolean fingerNotMatched() {
        return fingerMatched(FingerIndex.FP_FINGER_INDEX_INVALID);
    }

    /**
     * A capture that gave no verdict, with the sensor's help status (HtcFingerprintManager
     * FP_STATUS_*, e.g. FP_STATUS_FINGER_REMOVE_TOO_QUICKLY): down, capture failed, up. The
     * verify stays armed.
     */
    public synchronized boolean help(int status) {
        IFingerprintEventListener listener = mVerifyListener;
        if (listener == null) {
            return false;
        }
        report(listener, HtcFingerprintManager.FP_EVT_FINGER_DOWN, 0, FingerIndex.FP_FINGER_INDEX_INVALID);
        report(listener, HtcFingerprintManager.FP_EVT_FINGER_CAPTURE_FAILED, status,
                FingerIndex.FP_FINGER_INDEX_INVALID);
        report(listener, HtcFingerprintManager.FP_EVT_FINGER_UP, 0, FingerIndex.FP_FINGER_INDEX_INVALID);
        return true;
    }
}
