/*
 * Finds the DownloadManager requests the app has enqueued. newest waits for at least one request,
 * then keeps the last non-null request among ids 0 to 9999, so the highest id wins.
 */
package com.selredex.videodownloader.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** The DownloadManager requests the app made (the shadow's ids run on across tests). */
public final class Downloads {
    static ShadowDownloadManager manager() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The newest request, once there is one. */
    static ShadowDownloadManager.ShadowRequest newest() {
        Wait.until(() -> manager().getRequestCount() > 0);
        DownloadManager.Request newest = null;
        // Every id is probed because ids keep counting across tests; a request with an id of 10000
        // or more would be missed.
        for (long id = 0; id < 10_000; id++) {
            if (manager().getRequest(id) != null) newest = manager().getRequest(id);
        }
        return shadowOf(newest);
    }
}
