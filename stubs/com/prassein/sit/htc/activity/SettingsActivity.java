/*
 * Stand-in for the Sina wallpaper app's settings screen (com.prassein.sit.htc, another app that
 * no registry serves), which the lock screen opens (ctrl/SinaWallpaperCtrl.startSinaSettings) and
 * whose presence tells that the app is installed. Here it shows one switch, the app's "wallpapers
 * on the lock screen" setting (isAutoLock of its provider, SinaWallpaperProvider).
 */
package com.prassein.sit.htc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsActivity extends Activity {
    /** The switch's view id. */
    public static final int SWITCH = 1;
    private static final Uri SETTINGS = Uri.parse("content://com.prassein.sit.htc.provider/settings");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch enable = new Switch(this);
        enable.setId(SWITCH);
        enable.setText("Lock screen wallpapers");
        try (Cursor cursor = getContentResolver().query(SETTINGS, null, null, null, null)) {
            enable.setChecked(cursor != null && cursor.moveToFirst() && "true".equals(cursor.getString(0)));
        }
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ContentValues values = new ContentValues();
                values.put("isAutoLock", String.valueOf(checked));
                getContentResolver().update(Uri.withAppendedPath(SETTINGS, "autolock"), values, null, null);
            }
        });
        setContentView(enable);
    }
}
