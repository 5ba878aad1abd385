/*
 * Stand-in for the Sina wallpaper app's provider (authority com.prassein.sit.htc.provider, app
 * com.prassein.sit.htc), another app that no registry serves. The lock screen reads and changes it
 * through wallpaper/sina/SinaWallpaperDBHelper. Here it keeps its state in a SQLite database and
 * its images as files in its own folder:
 * - /settings: one row, isAutoLock ("true"/"false") and changeFrequency (minutes, -1 manual);
 *   update on /settings/autolock or /settings/changeFrequency changes one of them, on /settings
 *   any; each change is told to observers of its uri.
 * - /intro: the wallpapers (id, imageUri, title, introContent, url), in the order they came;
 *   insert adds one (its image goes to imageUri, /image/ID unless given); delete takes the id as
 *   the first selection argument and drops its image too.
 * - /url: the url column of the wallpaper whose id is the first selection argument.
 * - /image/ID: the image file, opened with openFile ("r" to read, "w" to write it).
 */
package com.prassein.sit.htc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class SinaWallpaperProvider extends ContentProvider {
    public static final String AUTHORITY = "com.prassein.sit.htc.provider";

    private SQLiteOpenHelper mHelper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "sina_wallpaper.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE settings (isAutoLock TEXT, changeFrequency TEXT)");
            db.execSQL("INSERT INTO settings VALUES ('false', '0')");
            db.execSQL("CREATE TABLE intro (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE,"
                    + " imageUri TEXT, title TEXT, introContent TEXT, url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new Helper(getContext());
        return true;
    }

    private static String path(Uri uri) {
        return uri.getPath() != null ? uri.getPath() : "";
    }

    private static String firstArg(String[] selectionArgs) {
        return selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
    }

    private File imageFile(String id) {
        File folder = new File(getContext().getFilesDir(), "sina_wallpapers");
        folder.mkdirs();
        return new File(folder, id + ".jpg");
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String path = path(uri);
        if (path.equals("/settings")) {
            return db.query("settings", new String[] {"isAutoLock", "changeFrequency"}, null, null,
                    null, null, null);
        } else if (path.equals("/intro")) {
            return db.query("intro", new String[] {"id", "imageUri", "title", "introContent"}, null,
                    null, null, null, "_id");
        } else if (path.equals("/url")) {
            return db.query("intro", new String[] {"url"}, "id = ?",
                    new String[] {String.valueOf(firstArg(selectionArgs))}, null, null, null);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!path(uri).equals("/intro") || values == null || values.getAsString("id") == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (row.getAsString("imageUri") == null) {
            row.put("imageUri", "/image/" + row.getAsString("id"));
        }
        mHelper.getWritableDatabase().insertOrThrow("intro", null, row);
        Uri intro = Uri.withAppendedPath(uri, row.getAsString("id"));
        notifyChange(uri);
        return intro;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String path = path(uri);
        ContentValues row = new ContentValues();
        if (values != null && (path.equals("/settings") || path.equals("/settings/autolock"))
                && values.containsKey("isAutoLock")) {
            row.put("isAutoLock", String.valueOf(values.get("isAutoLock")));
        }
        if (values != null && (path.equals("/settings") || path.equals("/settings/changeFrequency"))
                && values.containsKey("changeFrequency")) {
            row.put("changeFrequency", String.valueOf(values.get("changeFrequency")));
        }
        if (row.size() == 0) {
            return 0;
        }
        int count = mHelper.getWritableDatabase().update("settings", row, null, null);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = firstArg(selectionArgs);
        if (!path(uri).equals("/intro") || id == null) {
            return 0;
        }
        int count = mHelper.getWritableDatabase().delete("intro", "id = ?", new String[] {id});
        if (count > 0) {
            imageFile(id).delete();
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !segments.get(0).equals("image")) {
            throw new FileNotFoundException("no file at " + uri);
        }
        File file = imageFile(segments.get(1));
        int pfdMode = ParcelFileDescriptor.parseMode(mode);
        if ((pfdMode & (ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_READ_WRITE)) == 0
                && !file.isFile()) {
            throw new FileNotFoundException("no image at " + uri);
        }
        return ParcelFileDescriptor.open(file, pfdMode);
    }

    @Override
    public String getType(Uri uri) {
        return path(uri).startsWith("/image/") ? "image/jpeg" : null;
    }
}
