/*
 * Keeps a per-user recovery password that can unlock the device when the lock password is lost.
 * Broadcasts that report a security change or request a password make it generate a random
 * eight-digit password and broadcast it to that user. A commit broadcast stores only the hash of
 * the committed password in a per-user file, after deleting the old backups. checkBackupPassword
 * compares a typed password against that hash, or against a legacy shared file. On a match it
 * makes the typed password the lock password and issues a new recovery password. init must come
 * before onStartCtrl, which registers the receivers and, on first run, sends a password if a
 * secure lock is set.
 */
package com.htc.lockscreen.ctrl;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.UserHandle;
import android.text.TextUtils;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.SettingsReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public class PasswordRecoveryCtrl extends BaseCtrl {

    /**
     * Both receivers use this class; an intent without a long "userid" extra is ignored.
     */
    private class PasswordChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long userId = -1;
            String action = null;
            if (intent != null) {
                action = intent.getAction();
                userId = intent.getLongExtra("userid", -1L);
            }
            if (userId == -1L) {
                MyLog.d(TAG, "userId does not exist");
                return;
            }

            // password generate by lockscreen
            if (ACTION_SECURITY_CHANGED.equals(action) || ACTION_REQUEST_PASSWORD.equals(action)) {
                // The generated password is only broadcast; in this class the backup file is
                // written only when a password comes back through ACTION_COMMIT_PASSWORD.
                sendRecoveryPassword(userId);
            } else if (ACTION_COMMIT_PASSWORD.equals(action)) {
                // password generate by eas
                clearBackupPassword(userId);
                // Old backups are cleared before this point, so a commit with an empty or missing
                // password leaves no backup at all.
                String password = null;
                if (intent != null) {
                    password = intent.getStringExtra(KEY_PASSWORD);
                }
                if (!TextUtils.isEmpty(password)) {
                    saveBackupPassword(password, userId);
                }
            }
        }

    }

    private static final String TAG = "PasswordRecoveryCtrl";
    private static final String KEY_PASSWORD = "password";
    /**
     * Legacy shared location; checkOldBackupPassword(String) checks it on behalf of the owner
     * user.
     */
    public static final String OLD_BAKPASSWORD_PATH = "/data/data/com.android.keyguard/files/";
    public static final String BAKPASSWORD_PATH = "/data/data/com.htc.lockscreen/files/";
    public static final String BAKPASSWORD_FILE_NAME = "bakpassword.key";
    public static final String SP_FILE = "SP_FILE";
    /**
     * A missing key in SP_FILE marks the first start, when onStartCtrl sends a recovery password.
     */
    public static final String SP_KEY_VERSION = "SP_KEY_VERSION";
    private static final String ACTION_SECURITY_CHANGED = "com.htc.lockscreen.securityChanged";
    private static final String ACTION_COMMIT_PASSWORD = "com.htc.lockscreen.eas.commitRecoveryPassword";
    private static final String ACTION_REQUEST_PASSWORD = "com.htc.lockscreen.eas.requestRecoveryPassword";
    private static final String ACTION_RECOVERY_PASSWORD = "com.htc.lockscreen.eas.recoveryPasswordChanged";
    /**
     * Senders of the security-changed broadcast must hold this permission.
     */
    private static final String PERMISSION_HTC_PLATFORM = "com.htc.permission.APP_PLATFORM";
    /**
     * Required both of senders of commit and request broadcasts and of receivers of the recovery
     * broadcast.
     */
    private static final String PERMISSION_HTC_LOCKSCREEN_PW_RECOVERY = "com.htc.lockscreen.permission.RECOVERY_PASSWORD_OPERATION";
    private BroadcastReceiver mChangeReceiver;
    private BroadcastReceiver mRequestReceiver;
    private Context mSysContext;
    private Context mPluginContext;
    private LockUtils mLockPatternUtils;

    /**
     * Deletes the legacy file and this user's file; errors are logged, never thrown.
     */
    private void clearBackupPassword(long userId) {
        clearOldBackupPassword();
        try {
            File oldFile = new File(getLockPasswordFilename(userId));
            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception e) {
            MyLog.w(TAG, "clearBackupPassword e: " + e);
        }
    }

    private void clearOldBackupPassword() {
        try {
            File oldPath = new File(OLD_BAKPASSWORD_PATH);
            if (oldPath.exists()) {
                File oldFile = new File(OLD_BAKPASSWORD_PATH + BAKPASSWORD_FILE_NAME);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "clearOldBackupPassword e: " + e);
        }
    }

    /**
     * Left-pads with zeros to eight characters; for example, 4321 becomes "00004321".
     */
    private String generatePassword() {
        long passwordNumber = getPasswordNumber();
        String password = Long.toString(passwordNumber);
        StringBuffer key = new StringBuffer(8);
        key.append(password);
        int diff = 8 - password.length();
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                key.insert(0, "0");
            }
        }
        return key.toString();
    }

    private String getLockPasswordFilename(long userId) {
        // The plug-in's files folder (BAKPASSWORD_PATH on the owner user); its context knows where
        // that folder is for the user it runs as.
        File passwordPath = mPluginContext.getFilesDir();
        if (!passwordPath.exists()) {
            MyLog.si(TAG, "getLockPasswordFilename create folder ");
            passwordPath.mkdir();
        }
        // Per-user file name, e.g. user 10 gives u10_bakpassword.key in that folder.
        return new File(passwordPath, "u" + userId + "_" + BAKPASSWORD_FILE_NAME).getPath();
    }

    /**
     * Takes eight random bytes as one long, makes it positive with abs, and reduces it modulo
     * 100000000 to at most eight decimal digits.
     */
    private long getPasswordNumber() {
        SecureRandom srand = new SecureRandom();
        byte[] buff = new byte[8];
        srand.nextBytes(buff);
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(buff);
        ((Buffer) buffer).flip();
        long number = Math.abs(buffer.getLong());
        number = number % 100000000;
        return number;
    }

    private void resetSimplePINType() {
        SettingsReflection.Secure.putIntForUser(mSysContext.getContentResolver(),
                "htc_lockscreen_security_china_simple_pin", 2,
                mLockPatternUtils.getCurrentUser());
    }

    /**
     * Stores the hash from passwordToHash, not the plain text, so checks compare hashes.
     */
    private void saveBackupPassword(String password, long userId) {
        clearOldBackupPassword();
        byte[] bytePass = mLockPatternUtils.passwordToHash(password);
        String fileName = getLockPasswordFilename(userId);
        writeFile(fileName, bytePass);
    }

    private void sendRecoveryPassword(long userId) {

        // Does nothing before init has supplied a system context.
        if (mSysContext != null) {
            String password = generatePassword();

            Intent intent = new Intent(ACTION_RECOVERY_PASSWORD);
            intent.putExtra(KEY_PASSWORD, password);
            // The long user id is narrowed to int for the UserHandle.
            final UserHandle user = UserHandleReflection.getUserHandle((int) userId);
            mSysContext.sendBroadcastAsUser(intent, user, PERMISSION_HTC_LOCKSCREEN_PW_RECOVERY);
        }
    }

    private void updatePassword(String password, long userId) {
        // Keeps a numeric or complex-numeric stored quality and treats any other quality as
        // alphabetic. A pattern lock, for example, is saved as an alphabetic password.
        int passwordQuality = mLockPatternUtils.getKeyguardStoredPasswordQuality(KeyguardUpdateMonitor
                .getCurrentUser());
        if (passwordQuality != DevicePolicyManager.PASSWORD_QUALITY_NUMERIC &&
                passwordQuality != DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX) {
            passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        }
        // The old password is passed as null.
        mLockPatternUtils.saveLockPassword(password, null, passwordQuality, (int) userId);
        Intent intent = new Intent("com.htc.lockscreen.notification");
        intent.setClassName("com.htc.lockscreen", "com.htc.lockscreen.service.NotificationService");
        intent.putExtra("action", 100);
        ContextReflection.startServiceAsUser(mSysContext, intent, UserHandleReflection.getUserHandle((int) userId));

        // Sends a new recovery password to stand in for the one just used.
        sendRecoveryPassword(userId);
    }

    private void writeFile(String fileName, byte[] bytes) {
        RandomAccessFile raf = null;
        try {
            // Mode "rw" creates the file but does not truncate it. On commit, clearBackupPassword
            // deletes the file first.
            raf = new RandomAccessFile(fileName, "rw");
            if (bytes == null || bytes.length == 0) {
                // A null or empty hash leaves a zero-length file, which haveBackupPassword counts
                // as no backup.
                raf.setLength(0);
            } else {
                raf.write(bytes, 0, bytes.length);
            }
        } catch (IOException e) {
            MyLog.w(TAG, "writeFile e: " + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "writeFile e: " + e);
                }
            }
        }
    }

    /**
     * A missing or empty per-user file falls back to the legacy file; any other I/O error returns
     * false. A match also replaces the lock password for userId.
     */
    public boolean checkBackupPassword(String password, long userId) {
        boolean passed = false;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(getLockPasswordFilename(userId), "r");

            // Reads the whole file. A zero-length file, like a missing one, falls back to the
            // shared legacy file checked for the owner user.
            byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            if (got <= 0) {
                passed = checkOldBackupPassword(password);
            } else {
                byte[] tagPass = mLockPatternUtils.passwordToHash(password);
                // Arrays.equals requires the same length and the same bytes.
                passed = Arrays.equals(stored, tagPass);
                if (passed) {
                    updatePassword(password, userId);
                }
            }
        } catch (FileNotFoundException e) {
            MyLog.w(TAG, "checkBackupPassword e: " + e);
            passed = checkOldBackupPassword(password);
        } catch (IOException e) {
            MyLog.w(TAG, "checkBackupPassword e: " + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "checkBackupPassword e: " + e);
                }
            }
        }
        return passed;
    }

    public boolean checkOldBackupPassword(String password) {
        // The legacy file is shared, so the owner user is the one whose lock password is replaced
        // on a match.
        return checkOldBackupPassword(password, UserHandleReflection.USER_OWNER);
    }

    public boolean checkOldBackupPassword(String password, long userId) {
        RandomAccessFile raf = null;
        boolean passed = false;
        try {
            raf = new RandomAccessFile(OLD_BAKPASSWORD_PATH + BAKPASSWORD_FILE_NAME, "r");

            byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            if (got <= 0) {
                // Returning here still runs the finally block, which closes the file.
                return false;
            }
            byte[] tagPass = mLockPatternUtils.passwordToHash(password);
            passed = Arrays.equals(stored, tagPass);
            if (passed) {
                updatePassword(password, userId);
            }
        } catch (FileNotFoundException e) {
            MyLog.w(TAG, "checkOldBackupPassword e: " + e);
        } catch (IOException e) {
            MyLog.w(TAG, "checkOldBackupPassword e: " + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "checkOldBackupPassword e: " + e);
                }
            }
        }
        return passed;
    }

    public boolean haveBackupPassword(long userId) {
        String filename = getLockPasswordFilename(userId);
        File backupPass = new File(filename);
        // File.length() returns 0 for a missing file, so a missing file and an empty one both
        // count as no backup.
        boolean backupExist = backupPass.length() > 0 ? true : false;
        if (!backupExist) {
            File oldPath = new File(OLD_BAKPASSWORD_PATH);
            if (oldPath.exists()) {
                File oldPass = new File(OLD_BAKPASSWORD_PATH + BAKPASSWORD_FILE_NAME);
                backupExist = oldPass.length() > 0 ? true : false;
            }
        }
        return backupExist;
    }

    @Override
    public void init(Context sysCtx, Context pluginCtx, LockUtils lockPatternUtils) {
        super.init(sysCtx, pluginCtx, lockPatternUtils);
        mSysContext = sysCtx;
        mPluginContext = pluginCtx;
        mLockPatternUtils = lockPatternUtils;
    }

    @Override
    public void onStartCtrl() {
        // The null checks stop a second onStartCtrl from registering the receivers again.
        if (mSysContext != null && mChangeReceiver == null) {
            mChangeReceiver = new PasswordChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SECURITY_CHANGED);
            // Registered for all users, so the userid extra, not the receiving user, picks the
            // target.
            ContextReflection.registerReceiverAsUser(mSysContext, mChangeReceiver, UserHandleReflection.ALL, filter,
                    PERMISSION_HTC_PLATFORM, null);
        }
        if (mSysContext != null && mRequestReceiver == null) {
            mRequestReceiver = new PasswordChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_COMMIT_PASSWORD);
            filter.addAction(ACTION_REQUEST_PASSWORD);
            ContextReflection.registerReceiverAsUser(mSysContext, mRequestReceiver, UserHandleReflection.ALL,
                    filter, PERMISSION_HTC_LOCKSCREEN_PW_RECOVERY, null);
        }
        if (mPluginContext != null) {
            SharedPreferences sharedPrefs = mPluginContext.getSharedPreferences(
                    SP_FILE, Context.MODE_PRIVATE);
            // The marker is written before sending, so this recovery runs only once while the
            // plugin's preferences last.
            if (sharedPrefs != null && !sharedPrefs.contains(SP_KEY_VERSION)) {
                MyLog.si(TAG, "L password need to recover");
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                if (editor != null) {
                    editor.putInt(SP_KEY_VERSION, 1);
                    editor.apply();
                }

                // Sent only when a secure lock is set.
                if (mLockPatternUtils != null && mLockPatternUtils.inSecure()) {
                    sendRecoveryPassword(mLockPatternUtils.getCurrentUser());
                }
            }
        }
    }

    @Override
    public void onStopCtrl() {
        // unregister receiver
        if (mSysContext != null && mChangeReceiver != null) {
            mSysContext.unregisterReceiver(mChangeReceiver);
            // Clearing the fields lets the next onStartCtrl register fresh receivers.
            mChangeReceiver = null;
        }
        if (mSysContext != null && mRequestReceiver != null) {
            mSysContext.unregisterReceiver(mRequestReceiver);
            mRequestReceiver = null;
        }
    }

}
