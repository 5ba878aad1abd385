/*
 * Stand-in for the OpenSense cache library's download callback
 * (com.htc.lib2.opensense.cache.DownloadCallback), served by no registry. CacheManager calls it
 * once per download, from its download thread.
 */
package com.htc.lib2.opensense.cache;

import android.net.Uri;
import android.os.Bundle;

public interface DownloadCallback {
    /** The download failed; extras are the ones the download was started with. */
    void onDownloadError(Exception ex, Bundle extras);

    /** The file is in the cache at uri; extras are the ones the download was started with. */
    void onDownloadSuccess(Uri uri, Bundle extras);
}
