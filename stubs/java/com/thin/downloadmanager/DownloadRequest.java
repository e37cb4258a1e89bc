/*
 * Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry here serves.
 * Only what the app calls; see ThinDownloadManager.
 */
package com.thin.downloadmanager;

import android.net.Uri;

/**
 * One file to fetch: where from, where to, and who hears how it goes.
 */
public class DownloadRequest {

    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destinationUri;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /** Each download runs on a thread of its own, so there is no queue for the priority to order. */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
