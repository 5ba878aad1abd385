/*
 * Drives BlinkFeed on the lock screen. The launcher package and the meal-time account are
 * installed through shadows, and content published on the ContainerContent then shows as a card. A
 * click expands the card, and a downward swipe on the expanded view brings it back to BASE while
 * the masthead fades and returns. A second test switches the plug-in off in
 * SocialPreferenceProvider and checks that no content view is made. Time passes through
 * Device.idle, which runs both loopers.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.blinklock.view.ContainerContent;
import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager.Mode;
import com.htc.lockscreen.example.HostExample;
import com.htc.opensense.social.SocialPreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BlinkFeed on the lock screen: the launcher's stories come in as a card, open and close. */
@RunWith(RobolectricTestRunner.class)
public class BlinkFeedTest {

    /** The launcher (with its BlinkFeed content) is installed and the meal-time plug-in signed in. */
    static void launcherWithBlinkFeed() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.htc.launcher";
        // Both tests make this setup before the lock screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("LocationAware", "com.htc.venuesrecommend"));
    }

    private static void touch(View view, int action, float y) {
        // A single-pointer event at x 540 with both of its times set to now; recycle hands it back
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 540, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void storiesComeAsACardThatOpensAndSwipesBackWithTheMasthead() throws Exception {
        launcherWithBlinkFeed();
        HostExample host = HostExample.start(null);
        Device.idle(500);
        HtcBFContainerViewManager feed = host.manager.getHtcBFContainerViewManager();
        ContainerContent content = (ContainerContent) feed.getBFContainerView();
        View masthead = feed.getMastHeadView();
        // The masthead's grandparent is the container whose alpha the swipe changes.
        View mastheadContainer = (View) masthead.getParent().getParent();
        assertTrue(masthead.isShown());

        // After 3 s the card is in BASE mode, its story text is visible and the masthead no longer
        // shows.
        content.publish(null, "Rain this afternoon", "Lunch spots nearby");
        Device.idle(3000);
        assertEquals(Mode.BASE, feed.getBFState().getMode());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Lunch spots nearby"));
        assertFalse(masthead.isShown());

        host.visibleTexts();
        // A click expands the card, and the masthead shows again.
        content.performClick();
        Device.idle(1000);
        assertEquals(Mode.EXPAND, feed.getBFState().getMode());
        assertTrue(masthead.isShown());

        View expand = feed.getBFContainerExpand();
        // Swipes down from y 300 to 1000 in two moves; by the second move the masthead container
        // has begun to fade.
        touch(expand, MotionEvent.ACTION_DOWN, 300);
        touch(expand, MotionEvent.ACTION_MOVE, 400);
        touch(expand, MotionEvent.ACTION_MOVE, 1000);
        assertTrue(mastheadContainer.getAlpha() < 1f);
        // Lifting after the long drag closes the card: BASE mode, the content back in its HINT
        // state, and the masthead fully opaque.
        touch(expand, MotionEvent.ACTION_UP, 1000);
        Device.idle(1000);

        assertEquals(Mode.BASE, feed.getBFState().getMode());
        assertEquals(ContainerContent.State.HINT, content.getState());
        assertEquals(1f, mastheadContainer.getAlpha(), 0f);
    }

    /** The user turned the meal-time plug-in off in the social app: no BlinkFeed content. */
    @Test
    public void mealTimeTurnedOffKeepsTheContentAway() throws Exception {
        launcherWithBlinkFeed();
        // Registers the provider under its authority so the insert below reaches it; the row sets
        // the plug-in's enable key to false.
        Robolectric.setupContentProvider(SocialPreferenceProvider.class, SocialPreferenceProvider.AUTHORITY);
        ContentValues off = new ContentValues();
        off.put(SocialPreferenceProvider.KEY, "key_enable_account_com.htc.venuesrecommend");
        off.put(SocialPreferenceProvider.VALUE, "false");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.htc.opensense.social/preference"), off);

        HostExample host = HostExample.start(null);
        Device.idle(500);

        // With the plug-in off, no container view is created and getBFContainerView returns null.
        assertNull(host.manager.getHtcBFContainerViewManager().getBFContainerView());
    }
}
