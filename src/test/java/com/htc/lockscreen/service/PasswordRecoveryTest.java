/*
 * Runs the recovery-password flow end to end through broadcasts. start builds a host locked with
 * PIN 1234, grants the operation permission and records the password carried by each changed
 * broadcast into mSent. send delivers an intent under that permission and idles the main looper,
 * so receivers have run before any assertion. enter types a password on the PIN view and waits for
 * the credential check. The first test requests, commits and unlocks with the backup, then checks
 * that it replaced the lock's PIN; the second checks that only the last commit carrying a user id
 * unlocks.
 */
package com.htc.lockscreen.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.htc.lockscreen.Manifest;
import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.util.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An EAS app asks ctrl.PasswordRecoveryCtrl for a recovery password and commits it; typed on the
 * unlock screen, that backup password unlocks and becomes the lock's PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    /**
     * REQUEST and COMMIT are sent to the app; SENT is the reply this test listens for, and its
     * password extra is what gets collected.
     */
    private static final String REQUEST = "com.htc.lockscreen.eas.requestRecoveryPassword";
    private static final String COMMIT = "com.htc.lockscreen.eas.commitRecoveryPassword";
    private static final String SENT = "com.htc.lockscreen.eas.recoveryPasswordChanged";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the passwords from each SENT broadcast in arrival order; it starts empty for every
     * test because JUnit builds a new instance per test method.
     */
    private final List<String> mSent = new ArrayList<String>();

    private HostExample start() throws Exception {
        HostExample host = HostExample.start("1234");
        // Granted before any send, since send requires receivers to hold this permission.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECOVERY_PASSWORD_OPERATION);
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A reply without the extra adds null, which still counts toward mSent.size().
                mSent.add(intent.getStringExtra("password"));
            }
        }, new IntentFilter(SENT));
        return host;
    }

    private void send(Intent intent) {
        mApp.sendBroadcast(intent, Manifest.permission.RECOVERY_PASSWORD_OPERATION);
        // Robolectric queues broadcast delivery on the main looper; idling runs the receivers now,
        // so mSent and the key file are up to date when send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent forUser(String action) {
        // The user id goes as a long; the second test shows that a broadcast lacking this extra is
        // not acted on.
        return new Intent(action).putExtra("userid", 0L);
    }

    /** Types the password on the unlock screen's PIN view. */
    private static void enter(HostExample host, String password) throws InterruptedException {
        host.send(HostExample.DISMISS, null);
        TextView entry = (TextView) host.manager.getRootView().findViewById(R.id.pinEntry);
        entry.setText(password);
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The credential is checked on a thread of its own; its verdict comes back to the view.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("KeyguardCredentialCheck")) {
                thread.join(5000);
            }
        }
        // Settling after the join delivers the verdict that was posted back to the view, so
        // IS_SHOWING reflects the entry.
        host.settle();
    }

    private Intent startedService() {
        // Drains the started-service queue, skipping intents without a component or meant for
        // another class; each call consumes what it reads, and it returns null when nothing
        // matched.
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null
                    && NotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void requestedPasswordIsCommittedAndThenUnlocks() throws Exception {
        HostExample host = start();

        send(forUser(REQUEST));
        // The first reply to the request is the generated backup, which the test expects to be
        // exactly eight digits.
        String backup = mSent.get(0);
        assertTrue(backup, backup.matches("[0-9]{8}"));

        send(forUser(COMMIT).putExtra("password", backup));
        // The commit stores a hash of the password under a per-user file name; comparing bytes
        // with LockUtils.passwordToHash ties the stored form to that method.
        File key = new File(mApp.getFilesDir(), "u0_bakpassword.key");
        assertArrayEquals(new LockUtils(mApp).passwordToHash(backup), Files.readAllBytes(key.toPath()));

        enter(host, backup);

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        // If no matching service was started, startedService returns null and this line throws
        // instead of failing an assertion.
        assertEquals(NotificationService.ACTION_BACKUP_PASSWORD,
                startedService().getIntExtra(NotificationService.KEY_ACTION, 0));
        // The unlock sends a second SENT broadcast, after the request's reply.
        assertEquals(2, mSent.size());
        // The backup has become the lock's PIN, and the old 1234 no longer checks.
        assertTrue(isLockPin(backup));
        assertFalse(isLockPin("1234"));
    }

    /** Asks the lock settings, off the main thread as the platform wants, whether the PIN is the lock's. */
    private boolean isLockPin(String pin) throws InterruptedException {
        // A one-element array lets the lambda hand back its result; the join makes the write
        // visible to this thread.
        final boolean[] matched = new boolean[1];
        Thread check = new Thread(() -> {
            try {
                matched[0] = new LockPatternUtils(mApp).checkCredential(LockscreenCredential.createPin(pin), 0, null);
            } catch (LockPatternUtils.RequestThrottledException e) {
                // A throttled check ends that thread with an unchecked exception, so matched stays
                // false and isLockPin returns false.
                throw new IllegalStateException(e);
            }
        });
        check.start();
        check.join();
        return matched[0];
    }

    /** A new commit replaces the backup; a broadcast without the user is ignored; wrong PINs stay wrong. */
    @Test
    public void onlyTheLatestCommittedPasswordUnlocks() throws Exception {
        HostExample host = start();
        send(forUser(COMMIT).putExtra("password", "11112222"));
        send(forUser(COMMIT).putExtra("password", "33334444"));
        send(new Intent(COMMIT).putExtra("password", "55556666"));
        send(new Intent(REQUEST));
        // mSent stays empty: the commits produced no reply, and the request without a user id got
        // none.
        assertEquals(0, mSent.size());

        enter(host, "11112222");
        enter(host, "55556666");
        // Neither the superseded password nor the one committed without a user id ends the
        // keyguard.
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));

        enter(host, "33334444");
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }
}
