/*
 * Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry here serves.
 * Only what the app calls; see ThinDownloadManager.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
