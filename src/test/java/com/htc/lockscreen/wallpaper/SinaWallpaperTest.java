/*
 * Plays the provider app's wallpapers on the lock screen with the feature property on, and checks
 * the info panel and its buttons. startWithSina installs the app, adds three wallpapers, enables
 * them with by-hand changes, and then starts the host. tap clicks a button under the root and
 * settles. info reads the panel's three texts, and openInfo drags the sphere up to open the info
 * view. One test walks through next, previous, pause, delete and settings, then turns the feature
 * off from the app's settings activity.
 */
package com.htc.lockscreen.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.prassein.sit.htc.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The Sina wallpapers (China Sense): played from the Sina app's provider, told in the info panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinaWallpaperTest {
    private static final String CHINA_SENSE = "htc.customization.System.support_china_sense_feature";

    @After
    public void tearDown() {
        System.clearProperty(CHINA_SENSE);
    }

    /**
     * The property, the provider and its rows are in place before the host starts, so the first
     * wallpaper shows as soon as the host is up. Lake is 960x1600 so the test can see it read at
     * reduced width; the other two are 48x80.
     */
    private static HostExample startWithSina() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty(CHINA_SENSE, "true");
        SinaApp.install(context);
        SinaApp.add(context, "a", "Lake", "A lake at dawn", Color.RED, 960, 1600);
        SinaApp.add(context, "b", "Hill", "A hill in fog", Color.GREEN, 48, 80);
        SinaApp.add(context, "c", "Sea", "The sea at noon", Color.BLUE, 48, 80);
        SinaApp.settings(context, true, -1);
        HostExample host = HostExample.start(null);
        Waits.settle();
        return host;
    }

    private static void tap(HostExample host, int id) {
        // performClick returns true only if a click listener ran, so this also checks the button
        // is wired.
        assertTrue(host.manager.getRootView().findViewById(id).performClick());
        Waits.settle();
    }

    /** What the info panel tells: the sphere's title (on screen), the info view's title and text. */
    private static String info(HostExample host) {
        View root = host.manager.getRootView();
        // The sphere's title must be on screen. The info view's title and description are read
        // whether or not they are visible.
        assertTrue(host.visibleTexts().contains(text(root, R.id.sina_wp_info_text)));
        return text(root, R.id.sina_wp_info_text) + "|" + text(root, R.id.sina_wp_info_title_text) + "|"
                + text(root, R.id.sina_wp_info_description_text);
    }

    /** The user drags the sphere up into the info view's place, which opens the info view. */
    private static void openInfo(HostExample host) {
        host.visibleTexts();
        View panel = host.manager.getRootView().findViewById(R.id.sina_wp_info_panel);
        View sphere = panel.findViewById(R.id.sina_wp_info_sphere);
        // The drag presses just inside the sphere's top, moves 10 px above it, and lifts just
        // inside the info view's top, all at the sphere's horizontal centre.
        float x = sphere.getLeft() + sphere.getWidth() / 2f;
        float[] ys = {sphere.getTop() + 1, sphere.getTop() - 10, panel.findViewById(R.id.sina_wp_info_view).getTop() + 1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events carry time 0, and the looper settles after each so the panel
            // handles them one at a time.
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x, ys[i], 0));
            Waits.settle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsMoveThroughTheProvidersImagesAndThePanelTellsThem() throws Exception {
        HostExample host = startWithSina();
        Waits.assertBackground(host, Color.RED);
        // The panel starts with the first row, Lake: the same title twice, then its intro.
        assertEquals("Lake|Lake|A lake at dawn", info(host));
        openInfo(host);
        // Opened, the info view lists the title, the intro and the Next, Play and Settings labels.
        assertTrue(host.visibleTexts().containsAll(List.of("Lake", "A lake at dawn", "Next", "Play", "Settings")));
        // A large image is read at a fraction of its size; the one shown is kept as the lock
        // screen's own (custom) wallpaper.
        assertTrue(((BitmapDrawable) host.manager.getRootView().getBackground()).getBitmap().getWidth() < 960);
        assertEquals(WallpaperSetting.WALLPAPER_TYPE_CUSTOM, WallpaperSetting.getInstance().getWallpaperType(host.context));
        // Waits.near compares the pixel to red loosely, since the image was stored as JPEG.
        assertTrue(Waits.near(WallpaperSetting.getInstance().getLockScreenWallpaper(host.context).getPixel(5, 5), Color.RED));

        tap(host, R.id.sina_wp_info_button_next);
        Waits.assertBackground(host, Color.GREEN);
        assertEquals("Hill|Hill|A hill in fog", info(host));

        tap(host, R.id.sina_wp_info_button_previous);
        Waits.assertBackground(host, Color.RED);
        assertEquals("Lake|Lake|A lake at dawn", info(host));

        // The first pause tap writes 0 to changeFrequency and the button text reads Pause. The
        // second tap writes back -1, the by-hand value set at start.
        tap(host, R.id.sina_wp_info_button_pause);
        assertEquals("0", SinaApp.setting(host.context, "changeFrequency"));
        assertEquals("Pause", text(host.manager.getRootView().findViewById(R.id.sina_wp_info_button_pause),
                R.id.sina_wp_info_button_text));
        tap(host, R.id.sina_wp_info_button_pause);
        assertEquals("-1", SinaApp.setting(host.context, "changeFrequency"));

        // Delete removes the shown row, so three rows become two, and moves on to the next
        // wallpaper, Hill.
        tap(host, R.id.sina_wp_info_button_delete);
        Waits.assertBackground(host, Color.GREEN);
        assertEquals("Hill|Hill|A hill in fog", info(host));
        try (Cursor rows = host.context.getContentResolver().query(
                Uri.withAppendedPath(SinaApp.PROVIDER, "intro"), null, null, null, null)) {
            assertEquals(2, rows.getCount());
        }

        tap(host, R.id.sina_wp_info_button_settings);
        // The settings button starts an activity named by the app's SettingsActivity class.
        Intent started = shadowOf((Application) host.context).getNextStartedActivity();
        assertEquals("com.prassein.sit.htc.activity.SettingsActivity", started.getComponent().getClassName());

        // There the user turns the Sina wallpapers off: the lock screen drops them.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ((Switch) settings.findViewById(SettingsActivity.SWITCH)).setChecked(false);
        // After settling, the switch turned off leaves no background and the type set to home.
        Waits.settle();
        assertNull(host.manager.getRootView().getBackground());
        assertEquals(WallpaperSetting.WALLPAPER_TYPE_HOME, WallpaperSetting.getInstance().getWallpaperType(host.context));
    }
}
