/*
 * Stand-in for the HTC music app's playback service (the service behind
 * com.htc.service.music.IHtcMediaPlaybackService), served by no registry. It keeps a track list,
 * the audio files of the device's Music folder in path order, and the play state (current track,
 * playing or paused, position), and says what changed with the music app's broadcasts
 * (com.htc.music.metachanged, playstatechanged, queuechanged). It also plays and pauses on a
 * Bluetooth AVRCP panel operation, as the music app did. It plays no sound: this stand-in keeps
 * the state only.
 */
package com.htc.service.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HtcMediaPlaybackService extends Service {

    public static final String META_CHANGED = "com.htc.music.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.htc.music.playstatechanged";
    public static final String QUEUE_CHANGED = "com.htc.music.queuechanged";
    static final String ACTION_AVRCP_PANEL_OPERATION = "android.bluetooth.avrcp.intent.action.AVRCP_PANEL_OPERATION";
    static final String EXTRA_PANEL_OP = "android.bluetooth.avrcp.intent.PANEL_OP";

    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "ogg", "oga", "wav", "flac", "amr", "mid", "wma");
    private static final String[] ALBUM_ART = {"albumart.jpg", "cover.jpg", "cover.png", "folder.jpg", "folder.png"};

    private final List<File> mQueue = new ArrayList<File>();
    private int mIndex = 0;
    private boolean mPlaying = false;
    /** Position at mStartedAt (playing) or now (paused). */
    private long mPosition = 0;
    private long mStartedAt = 0;

    private final BroadcastReceiver mAvrcpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String op = intent.getStringExtra(EXTRA_PANEL_OP);
            if ("Play".equals(op)) {
                play();
            } else if ("Pause".equals(op)) {
                pause();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        synchronized (this) {
            collect(music, mQueue);
        }
        registerReceiver(mAvrcpReceiver, new IntentFilter(ACTION_AVRCP_PANEL_OPERATION), Context.RECEIVER_EXPORTED);
        sendBroadcast(new Intent(QUEUE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mAvrcpReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                if (dot > 0 && AUDIO.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    out.add(f);
                }
            }
        }
    }

    private synchronized File current() {
        return mQueue.isEmpty() ? null : mQueue.get(mIndex);
    }

    private synchronized long positionNow() {
        return mPlaying ? mPosition + SystemClock.elapsedRealtime() - mStartedAt : mPosition;
    }

    private void play() {
        synchronized (this) {
            if (mPlaying || mQueue.isEmpty()) {
                return;
            }
            mStartedAt = SystemClock.elapsedRealtime();
            mPlaying = true;
        }
        sendBroadcast(new Intent(PLAYSTATE_CHANGED));
    }

    private void pause() {
        synchronized (this) {
            if (!mPlaying) {
                return;
            }
            mPosition = positionNow();
            mPlaying = false;
        }
        sendBroadcast(new Intent(PLAYSTATE_CHANGED));
    }

    /** Moves by step tracks (round the queue), to the track's start, keeping the play state. */
    private void moveBy(int step) {
        synchronized (this) {
            if (mQueue.isEmpty()) {
                return;
            }
            mIndex = (mIndex + step + mQueue.size()) % mQueue.size();
            mPosition = 0;
            mStartedAt = SystemClock.elapsedRealtime();
        }
        sendBroadcast(new Intent(META_CHANGED));
    }

    private final IHtcMediaPlaybackService.Stub mBinder = new IHtcMediaPlaybackService.Stub() {
        @Override
        public String getPath() {
            File f = current();
            return f != null ? f.getPath() : null;
        }

        @Override
        public String getTrackName() {
            File f = current();
            if (f == null) {
                return null;
            }
            String name = f.getName();
            return name.substring(0, name.lastIndexOf('.'));
        }

        @Override
        public String getAlbumArtPath() {
            File f = current();
            if (f == null) {
                return null;
            }
            File[] files = f.getParentFile().listFiles();
            for (String art : ALBUM_ART) {
                for (File candidate : files) {
                    if (candidate.getName().equalsIgnoreCase(art)) {
                        return candidate.getPath();
                    }
                }
            }
            return null;
        }

        @Override
        public long getAlbumId() {
            File f = current();
            if (f == null) {
                return -1;
            }
            Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?",
                    new String[] {f.getPath()}, null);
            if (c == null) {
                return -1;
            }
            try {
                return c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }

        @Override
        public boolean isPlaying() {
            synchronized (HtcMediaPlaybackService.this) {
                return mPlaying;
            }
        }

        @Override
        public void play() {
            HtcMediaPlaybackService.this.play();
        }

        @Override
        public void next() {
            moveBy(1);
        }

        @Override
        public void prev() {
            moveBy(-1);
        }

        @Override
        public long position() {
            return positionNow();
        }

        @Override
        public long seek(long pos) {
            synchronized (HtcMediaPlaybackService.this) {
                mPosition = Math.max(0, pos);
                mStartedAt = SystemClock.elapsedRealtime();
                return mPosition;
            }
        }
    };
}
