/*
 * Creates IntentProvider under its authority and queries it through the app's resolver, passing a
 * title and description as selection arguments. The single string it returns is parsed or
 * compared, once for a PIN-locked host and once for an unlocked one.
 */
package com.htc.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Apps ask IntentProvider how to have the user confirm the device credential. */
@RunWith(RobolectricTestRunner.class)
public class IntentProviderTest {
    private static final String AUTHORITY = "com.htc.lockscreen.service.intent_provider";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/confirm_device_credential");

    private static String ask(Uri uri) {
        // The provider is created on each call so the resolver can find the authority. The
        // projection is null, and the two strings travel as selection arguments.
        Robolectric.buildContentProvider(IntentProvider.class).create(AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, new String[] {"Title", "Say who you are"}, null);
        // An unknown path answers with a null cursor, which is passed on as null.
        if (cursor == null) {
            return null;
        }
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void secureDeviceGetsConfirmCredentialIntent() throws Exception {
        HostExample.start("1234");

        // The answer is an intent in URI form, and parseUri with flags 0 rebuilds its action,
        // package and extras.
        Intent intent = Intent.parseUri(ask(URI), 0);

        assertEquals(IntentProvider.ACTION_CONFIRM_DEVICE_CREDENTIAL, intent.getAction());
        assertEquals("com.android.settings", intent.getPackage());
        assertEquals("Title", intent.getStringExtra(IntentProvider.EXTRA_TITLE));
        assertEquals("Say who you are", intent.getStringExtra(IntentProvider.EXTRA_DESCRIPTION));
    }

    @Test
    public void nonSecureDeviceGetsEmptyAnswerAndOtherPathsNone() throws Exception {
        HostExample.start(null);

        assertEquals("", ask(URI));
        assertNull(ask(Uri.parse("content://" + AUTHORITY + "/other")));
    }
}
