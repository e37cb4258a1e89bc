/*
 * Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry here serves.
 * Only what the app calls: it downloads the request's URI over HTTP into the destination file, creating its
 * folder, on a thread of its own, and reports progress, completion or failure on the main thread.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThinDownloadManager {

    public static final int ERROR_DOWNLOAD_FAILED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastId;

    public int add(final DownloadRequest request) {
        final int id = ++lastId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        }).start();
        return id;
    }

    private void download(final int id, DownloadRequest request) {
        final DownloadStatusListener listener = request.listener;
        File destination = new File(request.destinationUri.getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            // Both timeouts come from the policy, and the first timeout or error fails the
            // download; the library instead retries a timed-out download as its retry policy
            // allows before reporting failure.
            connection.setConnectTimeout(request.retryPolicy.timeoutMs);
            connection.setReadTimeout(request.retryPolicy.timeoutMs);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.uri);
            }
            final long total = connection.getContentLengthLong();
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    final long done = downloaded;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(id, total, done, total > 0 ? (int) (done * 100 / total) : 0);
                        }
                    });
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete(id);
                }
            });
        } catch (final IOException e) {
            destination.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(id, ERROR_DOWNLOAD_FAILED, e.toString());
                }
            });
        }
    }
}
