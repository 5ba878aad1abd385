/*
 * Stand-in for the OpenSense cache library's manager (com.htc.lib2.opensense.cache.CacheManager),
 * served by no registry. It downloads a photo once into the app's cache folder and hands back the
 * cached file: downloads run one at a time on a thread of their own, a URL already in the cache
 * is answered from it, and the callback is told on the download thread. A URL may be http(s),
 * or anything a ContentResolver opens (content:, file:, android.resource:).
 */
package com.htc.lib2.opensense.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheManager {
    private static final String CACHE_FOLDER = "opensense_cache";
    private static final int TIMEOUT_MS = 30000;

    private static CacheManager sInstance;

    private final Context mContext;
    private final File mFolder;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final AtomicInteger mNextId = new AtomicInteger(1);

    private CacheManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mFolder = new File(mContext.getCacheDir(), CACHE_FOLDER);
    }

    /** The manager of this app, made on the first call. */
    public static synchronized CacheManager init(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context);
        }
        return sInstance;
    }

    /**
     * Starts getting the photo at url into the cache and returns the download's id; the callback
     * gets the cached file's uri, or the error.
     */
    public int downloadPhotoByUrl(final String url, final DownloadCallback callback, final Bundle extras) {
        final int id = mNextId.getAndIncrement();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                Exception error = null;
                try {
                    uri = Uri.fromFile(download(url));
                } catch (Exception e) {
                    error = e;
                }
                if (callback != null) {
                    if (uri != null) {
                        callback.onDownloadSuccess(uri, extras);
                    } else {
                        callback.onDownloadError(error, extras);
                    }
                }
            }
        });
        return id;
    }

    /** Opens a cached file (or any uri a ContentResolver opens). */
    public InputStream getInputStream(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no uri");
        }
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private File download(String url) throws Exception {
        if (url == null || url.length() == 0) {
            throw new IOException("no url");
        }
        File target = new File(mFolder, key(url));
        if (target.isFile() && target.length() > 0) {
            return target;
        }
        if (!mFolder.isDirectory() && !mFolder.mkdirs()) {
            throw new IOException("cannot make " + mFolder);
        }
        File partial = new File(mFolder, target.getName() + ".part");
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                in = connection.getInputStream();
            } else {
                if (scheme == null) {
                    uri = Uri.fromFile(new File(url));
                }
                in = mContext.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + url);
                }
            }
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot keep " + target);
            }
            return target;
        } finally {
            partial.delete();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A file name for the url: its SHA-1 in hex. */
    private static String key(String url) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(url.getBytes("UTF-8"));
        StringBuilder name = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            name.append(String.format("%02x", b & 0xff));
        }
        return name.toString();
    }
}
