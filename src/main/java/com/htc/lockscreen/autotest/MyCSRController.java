/*
 * Handles automated-test events for the lock screen, and the one acted on unlocks a PIN-locked
 * SIM. injectEvent splits the event text into a command and space-separated arguments. For the SIM
 * command it starts a CheckSimPin thread, which calls checkSim away from the main thread. The
 * result comes back through the Handler given at construction. On success the SIM is reported
 * unlocked and the keyguard is dismissed through the security callback. getSpy gives the
 * middleware the public method signatures of its spy object.
 */
package com.htc.lockscreen.autotest;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.CSREvent;
import com.htc.lib1.autotest.middleware.ISRSpy;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.ITelephonyReflection;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;

import java.lang.reflect.Method;

public class MyCSRController extends CSRController {
    public static final String EVENT_SET_LOCKSCREEN_NONE = "removeLockScreenSecurity";
    public static final String EVENT_UNLOCK_SCREEN = "unlockScreen";
    public static final String EVENT_UNLOCK_SIM_PIN = "unlockSimPin";
    /**
     * Splits the command name from its arguments. An unlock-SIM event reads as command, PIN, then
     * slot number, for example "unlockSimPin 1234 2".
     */
    public static final String PARAMETER_DELIMITER = " ";
    KeyguardSecurityCallback mCallback;
    Context mContext;
    Handler mHandler;
    private MyISRSpy m_Spy;

    /**
     * Records the generic signatures of every public method on its runtime class, including those
     * inherited from Object, once at construction.
     */
    public class MyISRSpy implements ISRSpy {
        private String[] m_strMethodList;

        public MyISRSpy() {
            Method[] methods = getClass().getMethods();
            if (methods != null) {
                String[] tmpList = new String[methods.length];
                int tmpIdx = 0;
                for (Method method : methods) {
                    tmpList[tmpIdx++] = method.toGenericString();
                }
                this.m_strMethodList = tmpList;
            }
        }

        @Override
        public String[] getMethodList() {
            return this.m_strMethodList;
        }
    }

    // Verifies a SIM PIN on a background thread and reports the result on the handler.
    abstract class CheckSimPin extends Thread {
        /**
         * Stays on the main slot when the one-argument constructor is used.
         */
        private int mPhoneSlot = TelephoneStateCtrl.DUAL_MAIN_SLOT;
        private final String mPin;

        protected CheckSimPin(String pin) {
            this.mPin = pin;
        }

        protected CheckSimPin(String pin, int simSlot) {
            this.mPin = pin;
            // A slot argument of 1 selects the main slot, and any other number selects the sub
            // slot; "unlockSimPin 1234 2" therefore targets DUAL_SUB_SLOT.
            this.mPhoneSlot = simSlot == 1 ? TelephoneStateCtrl.DUAL_MAIN_SLOT : TelephoneStateCtrl.DUAL_SUB_SLOT;
        }

        abstract void onSimCheckResponse(boolean success);

        @Override
        public void run() {
            try {
                final boolean result;
                // If dual-phone support is off or the stored slot isn't valid, the check falls
                // back to the main slot.
                if (MyProjectSettings.isSupportDualPhone() && TelephoneStateCtrl.isValidSimId(this.mPhoneSlot)) {
                    result = MyCSRController.this.checkSim(this.mPin, this.mPhoneSlot);
                } else {
                    result = MyCSRController.this.checkSim(this.mPin, TelephoneStateCtrl.DUAL_MAIN_SLOT);
                }
                // Posting delivers the result on the handler's thread; if there is no handler, the
                // result is dropped.
                if (MyCSRController.this.mHandler != null) {
                    MyCSRController.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CheckSimPin.this.onSimCheckResponse(result);
                        }
                    });
                }
            } catch (Exception e) {
                if (MyCSRController.this.mHandler != null) {
                    MyCSRController.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CheckSimPin.this.onSimCheckResponse(false);
                        }
                    });
                }
            }
        }
    }

    private LockUtils mLockPatternUtils;

    public MyCSRController(Context context, KeyguardSecurityCallback cb, Handler mainHandler, LockUtils lockPatternUtils) {
        super(cb, mainHandler);
        this.mCallback = cb;
        this.mContext = context;
        this.mHandler = mainHandler;
        this.mLockPatternUtils = lockPatternUtils;
    }

    /**
     * Finds the subscription id for the slot, then supplies the PIN through reflected ITelephony
     * calls. It uses the per-subscription overload when MyProjectSettings.useL51API() is true.
     */
    protected boolean checkSim(String pin, int phoneSlot) {
        int[] PinResult;
        int subId = SubscriptionManagerReflection.getSubId(phoneSlot);
        if (MyProjectSettings.useL51API()) {
            PinResult = ITelephonyReflection.supplyPinReportResult(subId, pin);
        } else {
            PinResult = ITelephonyReflection.supplyPinReportResult(pin);
        }
        // Only a non-empty result whose first element equals PIN_RESULT_SUCCESS counts as success,
        // so a null or empty result means failure.
        return PinResult != null && PinResult.length > 0 && PinResult[0] == PhoneConstantsReflection.PIN_RESULT_SUCCESS;
    }

    @Override
    public String[] genActionString(CSREvent event) {
        return null;
    }

    @Override
    public Handler getHandler() {
        return this.mHandler;
    }

    @Override
    public ISRSpy getSpy() {
        // Created on the first request and reused after that.
        if (this.m_Spy == null) {
            this.m_Spy = new MyISRSpy();
        }
        return this.m_Spy;
    }

    @Override
    public void injectEvent(CSREvent event) {
        if (event != null) {
            String strEvent = event.toString();
            if (strEvent != null) {
                // value[0] is the command. The SIM branch also reads value[1] and value[2], so a
                // SIM event with fewer than three parts throws ArrayIndexOutOfBoundsException
                // there.
                String[] value = strEvent.split(PARAMETER_DELIMITER);
                MyLog.d("[SRCI]", "injectEvent: " + value[0]);
                if (EVENT_SET_LOCKSCREEN_NONE.equals(value[0])) {
                }
                if (EVENT_UNLOCK_SIM_PIN.equals(value[0])) {
                    int state = 0;
                    TelephonyManager telephonyManager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        state = telephonyManager.getSimState();
                    }
                    // The PIN is tried only when the SIM reports SIM_STATE_PIN_REQUIRED. Without a
                    // telephony service, state stays 0 (unknown) and nothing happens.
                    if (state == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
                        String strSimPin = value[1];
                        int iSimSlot = MyUtil.safe_parseInt(value[2]);
                        if (!TextUtils.isEmpty(strSimPin)) {
                            // The anonymous subclass supplies the response handling, and the
                            // thread started here runs checkSim through CheckSimPin.run.
                            new CheckSimPin(strSimPin, iSimSlot) {
                                @Override
                                void onSimCheckResponse(final boolean success) {
                                    // The result already arrives on the handler's thread, and this
                                    // posts again, so the UI work runs in a later handler message.
                                    if (MyCSRController.this.mHandler != null) {
                                        MyCSRController.this.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On success the update monitor learns the SIM is
                                                // unlocked and the keyguard is dismissed; on failure
                                                // a short toast is shown.
                                                if (success) {
                                                    KeyguardUpdateMonitor.getInstance(MyCSRController.this.mContext).reportSimUnlocked();
                                                    if (MyCSRController.this.mCallback != null) {
                                                        MyCSRController.this.mCallback.dismiss(true);
                                                    }
                                                } else {
                                                    Toast.makeText(MyCSRController.this.mContext, "unlock sim pin fail", Toast.LENGTH_SHORT).show();
                                                }
                                                // User activity is reported whether or not the PIN
                                                // worked.
                                                if (MyCSRController.this.mCallback != null) {
                                                    MyCSRController.this.mCallback.userActivity();
                                                }
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        }
    }
}
