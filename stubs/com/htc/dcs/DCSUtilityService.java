/*
 * Stand-in for HTC's data collection utility service (the service behind
 * com.htc.dcs.DCSServiceComponent), served by no registry. It answers image requests (type "1")
 * by decoding the files asked for; other types are answered with status 0. It keeps no cache, so
 * "force" changes nothing.
 */
package com.htc.dcs;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.htc.util.media.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DCSUtilityService extends Service {

    static final String TYPE_IMAGE = "1";
    static final int STATUS_FAILED = 0;
    static final int STATUS_OK = 1;

    private final DCSServiceComponent.Stub mBinder = new DCSServiceComponent.Stub() {
        @Override
        public Bundle[] fetchData(int flags, Bundle[] requests, int count) {
            int n = Math.min(count, requests != null ? requests.length : 0);
            Bundle[] answers = new Bundle[n];
            for (int i = 0; i < n; i++) {
                answers[i] = answer(requests[i]);
            }
            return answers;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static Bundle answer(Bundle request) {
        Bundle answer = new Bundle();
        String[] paths = request.getStringArray("path");
        if (!TYPE_IMAGE.equals(request.getString("type")) || paths == null) {
            answer.putInt("status", STATUS_FAILED);
            return answer;
        }
        List<File> files = new ArrayList<File>();
        for (String path : paths) {
            collect(new File(path), request.getBoolean("recursive"), true, files);
        }
        int maxWidth = request.getInt("maxWidth", Integer.MAX_VALUE);
        int maxHeight = request.getInt("maxHeight", Integer.MAX_VALUE);
        List<Bitmap> images = new ArrayList<Bitmap>();
        for (File file : files) {
            Bitmap bitmap = ImageUtil.loadBitmap(file.getPath(), maxWidth, maxHeight);
            if (bitmap != null) {
                images.add(bitmap);
            }
        }
        answer.putInt("status", images.isEmpty() ? STATUS_FAILED : STATUS_OK);
        answer.putParcelableArray("images", images.toArray(new Parcelable[0]));
        return answer;
    }

    private static void collect(File file, boolean recursive, boolean top, List<File> out) {
        if (file.isFile()) {
            out.add(file);
        } else if (file.isDirectory() && (top || recursive)) {
            File[] files = file.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    collect(f, recursive, false, out);
                }
            }
        }
    }
}
