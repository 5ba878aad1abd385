/*
 * Keyguard page for a device lock that accepts a PIN and checks it by two routes.
 * verifyPasswordAndUnlock shows a blocking progress dialog. It then starts a provider query on the
 * non-UI looper through CheckPasswordByNewMethod. Until that query has once given a real answer,
 * it also sends the PIN in a broadcast. A provider success dismisses the lock through
 * DeviceLockCtrl; a provider failure, or a fail broadcast caught by the receiver registered in
 * onResume, reaches handlePinCheckFail on mHandler, which clears the entry and shows an error
 * hint. resetState reads whether the PIN is enabled, and that decides entry visibility, the IME
 * and whether onResume registers the receiver.
 */
package com.htc.lockscreen.unlockscreen;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DeviceLockCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardPasswordView;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

public class HtcDeviceUnlockScreen extends KeyguardPasswordView {
    private static final String TAG = "HtcDeviceUnlock";

    protected DeviceLockCtrl mDeviceLockCtrl;
    protected LSState mLSState;
    private InputMethodManager mInputMethodManager;
    private BroadcastReceiver mReceiver;
    /**
     * Refreshed from DeviceLockCtrl in resetState; until then it is false, so onResume registers
     * no receiver and showIME returns false.
     */
    private boolean mPinEnabled = false;
    /**
     * Outgoing broadcast that carries the PIN under EXTRA_VALUE_PIN; a wrong PIN is answered with
     * ACTION_OMADM_PIN_FAIL, not with a return value.
     */
    private static final String ACTION_OMADM_PIN_CHECK = "com.htc.omadm.pin.check";
    private static final String EXTRA_VALUE_PIN = "dm.lawmo.pin";
    private static final String ACTION_OMADM_PIN_FAIL = "com.htc.omadm.pin.fail";
    private static final int MSG_PIN_CHECK_FAIL = 1;

    ProgressDialog mProgressDialog;
    private Context mSysContext;
    
    /**
     * Provider queried by checkPasswordByNewMethod; its projection carries the function name and
     * the PIN, not column names.
     */
    final Uri CONTENT_URI_OMADM = Uri.parse("content://" + "com.htc.omadm.ext" + "/function");
    final String EXPORT_FUN_CHECKPINCODE = "checkPinCode";
    /**
     * Result codes of the provider check. The parsed first column maps onto 1 and 0 directly, and
     * -1 triggers retries. -2 is also produced locally whenever the query yields nothing usable.
     */
    private final int CHECK_PASSWORD_NOT_SUPPORT_NEW_METHOD = -2;
    private final int CHECK_PASSWORD_RESULT_NOT_READY = -1;
    private final int CHECK_PASSWORD_RESULT_FAIL = 0;
    private final int CHECK_PASSWORD_RESULT_SUCCESS = 1;
    /**
     * Retries allowed for a not-ready answer; with the post-decrement in veriftyResult, a value of
     * 3 permits up to four queries in all.
     */
    private final int MAX_PASSWORD_RETRY_COUNT = 3;
    ContentResolver mContentResolver;

    /**
     * Set once the provider has answered with anything but -2; while it is true,
     * verifyPasswordAndUnlock skips the broadcast.
     */
    boolean mIsSupportNewUnlockMethod = false;
    CheckPasswordByNewMethod mCheckPasswordByNewMethod = null;
    Looper mNonUILooper = LSState.getInstance().getNonUILooper();
    /**
     * Used only to run the provider check off the UI thread through posted runnables; its
     * handleMessage ignores every message.
     */
    Handler mNonUIHandler = new Handler(mNonUILooper){
        public void handleMessage(Message msg) {
            int message = msg.what;
            switch (message) {
                default: break;
            }
        }
    };

    /**
     * One PIN check through the provider: constructing it queues the first query at once on
     * mNonUIHandler, and veriftyResult decides whether to report, retry or fail.
     */
    abstract class CheckPasswordByNewMethod
    {
        final String mPassword;

        protected CheckPasswordByNewMethod(String password) {
            mPassword = password;
            startunlock();
        }

        private int mCheckpasswordRetryCount = MAX_PASSWORD_RETRY_COUNT;
        private void startunlock() {
            mNonUIHandler.postDelayed(mRunnable, 0);
        }

        private void stop() {
            if (mNonUIHandler != null) {
                mNonUIHandler.removeCallbacks(mRunnable);
            }
        }

        /**
         * Runs on the non-UI looper thread, so the subclass callback runs there too.
         */
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                int result = checkPasswordByNewMethod(mPassword);
                veriftyResult(result);
            }
        };

        /**
         * Example: answers -1, -1, -1, -1 move the count 3→2, 2→1, 1→0, then 0 fails the test and
         * FAIL is reported after three one-second delays. The count drops on every non-success
         * answer because it is tested before the result. Any code other than 1, -2 or a retried -1
         * is reported as FAIL.
         */
        final void veriftyResult(int result) {
            MyLog.i(TAG, "veriftyResult:" + result + " mCheckpasswordRetryCount:" + mCheckpasswordRetryCount);
            if (result == CHECK_PASSWORD_RESULT_SUCCESS || result == CHECK_PASSWORD_NOT_SUPPORT_NEW_METHOD) {
                onCheckDeviceLockResponse(result);
                stop();
            } else if (mCheckpasswordRetryCount-- > 0 && result == CHECK_PASSWORD_RESULT_NOT_READY) {
                // Provider not ready yet: retry after a second
                if (mNonUIHandler != null) {
                    // Removing first keeps at most one pending run of the runnable.
                    mNonUIHandler.removeCallbacks(mRunnable);
                    mNonUIHandler.postDelayed(mRunnable, 1000);
                }
            } else {
                onCheckDeviceLockResponse(CHECK_PASSWORD_RESULT_FAIL);
                stop();
            }
        }

        abstract void onCheckDeviceLockResponse(int response);
    };

    /**
     * Broadcast route: sends the typed PIN to the current user with a receiver permission, so only
     * receivers holding it get the PIN.
     */
    private void checkPassword() {
        MyLog.i(TAG, "checkPassword");
        String pin = mPasswordEntry.getText().toString();
        Intent intent = new Intent(ACTION_OMADM_PIN_CHECK);
        intent.putExtra(EXTRA_VALUE_PIN, pin);
        UserHandle uh = UserHandleReflection.getUserHandle(mLockPatternUtils.getCurrentUser());
        mSysContext.sendBroadcastAsUser(intent, uh, "com.htc.permission.APP_DEFAULT");
    }

    /**
     * Starts from -2, so each of these reads as "method not supported": a missing resolver, a null
     * or empty cursor, a null value, or any thrown exception, including parseInt failing on
     * non-numeric text. The cursor is closed in every case.
     */
    final int checkPasswordByNewMethod(String password) {
        int result = CHECK_PASSWORD_NOT_SUPPORT_NEW_METHOD;
        String strResult = null;
        Cursor cur = null;
        try {
            if (mContentResolver != null) {
                cur = mContentResolver.query(CONTENT_URI_OMADM, new String[] {
                        EXPORT_FUN_CHECKPINCODE, password
                }, null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        strResult = cur.getString(0);
                        if (strResult != null)
                            result = Integer.parseInt(strResult);
                        MyLog.d(TAG, "strResult = " + strResult);
                    }
                    else
                        MyLog.e(TAG, "moveToFirst() fail");
                }
                else
                    MyLog.e(TAG, "cur is null");
            }
            else
                MyLog.e(TAG, "contentResolver is null");
        } catch (Exception e) {
            MyLog.w(TAG, "checkPasswordByNewMethod e: " + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result ;
    }

    /**
     * Created lazily and cached until a dismiss also clears the field. The keyguard dialog window
     * type lets it appear over the lock screen, and it cannot be cancelled while a check runs.
     */
    private ProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            final ProgressDialog dialog = new ProgressDialog(mThemeContext);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            mProgressDialog = dialog;
        }
        return mProgressDialog;
    }

    public HtcDeviceUnlockScreen(Context context) {
        super(context);
        onConstructor(context);
    }

    public HtcDeviceUnlockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructor(context);
    }
    
    /**
     * A null context returns before any field is set, leaving the controller, system context and
     * IME manager null; later methods null-check these. The system UI context, not the view's own,
     * is used for the IME and for broadcasts.
     */
    public void onConstructor(Context context) {
        if (context == null) {
            MyLog.w(TAG, "onConstructor Failed.");
            return;
        }

        mLSState = LSState.getInstance();
        if (mLSState != null) {
            mDeviceLockCtrl = mLSState.mDeviceLockCtrl;
            mSysContext = mLSState.getSystemUIContext();
        }
        if (mSysContext != null) {
            mInputMethodManager = (InputMethodManager) mSysContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public boolean needsInput() {
        return true;
    }

    /**
     * Dismisses any progress dialog, shows the invalid-input hint, empties the entry and reopens
     * the soft keyboard so the user can type again.
     */
    final void handlePinCheckFail() {
        MyLog.i(TAG, "handlePinCheckFail");
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mSecurityMessageDisplay != null) {
            mSecurityMessageDisplay.setHint(R.string.htc_lockscreen_exchange_invalid_input, true);
        }

        if (mPasswordEntry != null) {
            mPasswordEntry.setText("");
            mPasswordEntry.requestFocus();
            if (mInputMethodManager != null) {
                mInputMethodManager.showSoftInput(mPasswordEntry, 0);
            }
            resetPasswordText(false);
        }
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs this view; fail messages from the receiver and from the provider callback are
     * handled there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PIN_CHECK_FAIL:
                    handlePinCheckFail();
                    break;
            }
        };

    };

    /**
     * Listens for all users and accepts only broadcasters holding the permission; onReceive only
     * forwards a message, so the UI work runs on mHandler's thread.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    MyLog.d(TAG, "received broadcast " + action);
                    if (ACTION_OMADM_PIN_FAIL.equals(action)) {
                        MyLog.i(TAG, "receive device lock pin fail intent");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PIN_CHECK_FAIL));
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OMADM_PIN_FAIL);
        ContextReflection.registerReceiverAsUser(mSysContext, mReceiver, UserHandleReflection.ALL, filter, "com.htc.permission.APP_DEFAULT", null);
    }

    /**
     * Does nothing when no receiver is registered; clearing the field lets the next onResume
     * register a fresh one.
     */
    private void unRegisterReceiver() {
        if (mReceiver != null) {
            mSysContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
 
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Sends incoming focus straight to the entry; without an entry the view takes none.
        return mPasswordEntry != null ? mPasswordEntry.requestFocus(direction, previouslyFocusedRect) : false;
    }

    @Override
    public void verifyPasswordAndUnlock() {
        // An empty entry does nothing. Otherwise the first call runs both routes: the provider
        // check on the non-UI thread and the broadcast from here.
        String entry = mPasswordEntry.getText().toString();
        if (!entry.isEmpty()) {
            final ProgressDialog dialog = getProgressDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            MyLog.i(TAG, "verifyPasswordAndUnlock mIsSupportNewUnlockMethod:" + mIsSupportNewUnlockMethod);
            mCheckPasswordByNewMethod = new CheckPasswordByNewMethod(entry) {
                void onCheckDeviceLockResponse(int response) {
                    // Runs on the non-UI looper thread. On -2 the dialog stays up for the
                    // broadcast route to resolve.
                    if (response != CHECK_PASSWORD_NOT_SUPPORT_NEW_METHOD && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    if (response == CHECK_PASSWORD_RESULT_SUCCESS) {
                        if (mDeviceLockCtrl != null) {
                            mDeviceLockCtrl.dismiss();
                        }
                    } else if (response == CHECK_PASSWORD_RESULT_FAIL) {
                        MyUtil.sendMessage(mHandler, MSG_PIN_CHECK_FAIL);
                    }
                    // Example: once a check returns 1 or 0 the flag turns true, and later attempts
                    // skip the broadcast. If a later check then returns -2, the flag drops to
                    // false and the skipped broadcast is sent now, posted to mHandler.
                    if (response != CHECK_PASSWORD_NOT_SUPPORT_NEW_METHOD) {
                        mIsSupportNewUnlockMethod = true;
                    } else if (mIsSupportNewUnlockMethod) {
                        mIsSupportNewUnlockMethod = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkPassword();
                            }
                        });
                    }
                }
            };
            // Fall back to the broadcast check until the provider method is known to work
            if (!mIsSupportNewUnlockMethod) {
                checkPassword();
            }
        }
    }

    @Override
    protected void resetState() {
        // With the PIN disabled, the entry is hidden and disabled, so nothing can be submitted and
        // the PIN hint is not set.
        setFocusableInTouchMode(true);
        if (mSecurityMessageDisplay != null) {
            mSecurityMessageDisplay.setMessage(R.string.htc_lockscreen_keyguard_screen_device_lock_title, true);
        }
        if(mDeviceLockCtrl != null){
            mPinEnabled = mDeviceLockCtrl.getPinEnable();
        }
        MyLog.i(TAG, "resetState mPinEnabled:" + mPinEnabled);
        if (mPinEnabled) {
            if(mPasswordEntry != null){
                mPasswordEntry.setVisibility(View.VISIBLE);
                mPasswordEntry.setEnabled(true);
            }

            if (mSecurityMessageDisplay != null) {
                mSecurityMessageDisplay.setHint(R.string.keyguard_password_enter_password_code, true);
            }
        } else {
            if(mPasswordEntry != null){
                mPasswordEntry.setVisibility(View.GONE);
                mPasswordEntry.setEnabled(false);
            }
        }
    }

    @Override
    protected int getPasswordTextViewId() {
        return R.id.passwordEntry;
    }

    @Override
    protected SpannableStringBuilder getTitle() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();        
        String strTitle = getResources().getString(
                R.string.htc_lockscreen_keyguard_screen_device_lock_title);
        ssb.append(strTitle);
        return ssb;
    }
    
    @Override
    public void onPause() {
        // Undoes onResume: the receiver is removed and any progress dialog is dismissed.
        super.onPause();
        unRegisterReceiver();
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onResume(int reason) {
        super.onResume(reason);
        // Registers the receiver only if the last resetState found the PIN enabled.
        if (mPinEnabled) {
            registerReceiver();
        }
    }

    @Override
    public void startAppearAnimation() {
        // No appear animation; the callback is told at once that it has ended.
        if (mCallback != null) {
            mCallback.onStartAnimationEnd();
        }
    }
    @Override
    public void showUsabilityHint() {
    }
    
    public String getPasswordDescriptionForAcc() {
        // Returns null when no context or resources are available.
        String result = null;
        final Context ctx = getContext();
        if (ctx != null) {
            final Resources res = ctx.getResources();
            if (res != null) {
                result = res.getString(R.string.keyguard_accessibility_device_unlock);
            }
        }
        return result;
    }

    @Override
    public boolean showWipeMessage() {
        return false;
    }

    @Override
    protected boolean supportShowWipeMessage() {
        return false;
    }

    @Override
    protected boolean showIME() {
        return mPinEnabled;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    protected void resetPasswordText(boolean animate) {
        // Only empties the text; the animate flag is ignored.
        if (mPasswordEntry != null) {
            mPasswordEntry.setText("");
        }
    }
}
