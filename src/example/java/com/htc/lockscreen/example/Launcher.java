package com.htc.lockscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.htc.launcher.settings.LauncherBarProvider;
import com.htc.lockscreen.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The device's launcher, as far as the lock screen meets it: the launcher's settings provider
 * (stubs' LauncherBarProvider) with the phone in the bar's first cell and the camera in its
 * fourth, the two apps that setting.SettingDB names (with the icons it names for them), and the
 * launcher's read permission, which the system UI that loads the lock screen holds.
 */
public class Launcher {
    public static final String READ_SETTINGS = "com.htc.launcher.permission.READ_SETTINGS";

    public static final Intent PHONE = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.htc.contacts", "com.htc.contacts.DialerTabActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    public static final Intent CAMERA = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.htc.camera", "com.htc.camera.CameraEntry")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    /** Sets up the launcher with its bar: phone in cell 0, camera in cell 3 (once a run). */
    public static void install(Context context) throws IOException {
        if (ShadowContentResolver.getProvider(LauncherBarProvider.CONTENT_URI) != null) {
            return;
        }
        Robolectric.setupContentProvider(LauncherBarProvider.class, LauncherBarProvider.AUTHORITY);
        // The lock screen asks for the current user's bar (content://0@com.htc.launcher.settings/..).
        HostExample.addUserAuthority(LauncherBarProvider.AUTHORITY, 0);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(READ_SETTINGS);

        dock(context, "Phone", PHONE, R.drawable.lockscreen_icon_btn_phone_dark_4th, 0);
        dock(context, "Camera", CAMERA, R.drawable.lockscreen_icon_btn_camera_dark_4th, 3);
    }

    /** Puts an app in a cell of the bar, as the launcher stores it. */
    public static void dock(Context context, String title, Intent intent, int icon, int cell) throws IOException {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", intent.toUri(0));
        values.put("packageName", intent.getComponent().getPackageName());
        values.put("className", intent.getComponent().getClassName());
        values.put("itemType", 0);
        values.put("cellX", cell);
        try (InputStream in = context.getResources().openRawResource(icon)) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                png.write(buffer, 0, n);
            }
            values.put("icon", png.toByteArray());
        }
        context.getContentResolver().insert(LauncherBarProvider.CONTENT_URI, values);
    }
}
