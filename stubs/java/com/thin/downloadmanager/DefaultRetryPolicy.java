/*
 * Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry here serves.
 * Only what the app calls; see ThinDownloadManager.
 */
package com.thin.downloadmanager;

/**
 * How long a download may wait for the server to connect or to send more data.
 */
public class DefaultRetryPolicy {

    final int timeoutMs = 5000;
}
