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
    Priority priority;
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

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
