/*
 * Replacement for PRDownloader's DownloadRequest (see com.downloader.PRDownloader): start()
 * reports onStartOrResume, then onProgress as bytes arrive (when the size is known), then
 * onDownloadComplete, or onError on an HTTP status of 400 and above or an I/O failure.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String mUrl;
    private final String mDirPath;
    private final String mFileName;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener mOnStartOrResume;
    private OnProgressListener mOnProgress;

    DownloadRequest(String url, String dirPath, String fileName) {
        mUrl = url;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        mOnStartOrResume = listener;
        return this;
    }

    /** Kept for the caller's chain: nothing here pauses a download. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Kept for the caller's chain: nothing here cancels a download. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        mOnProgress = listener;
        return this;
    }

    /**
     * Returns a running count, unlike PRDownloader, whose id is derived from the url, folder and
     * file name, so the same download there always gets the same id.
     */
    public int start(final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "PRDownloader").start();
        return NEXT_ID.getAndIncrement();
    }

    private void download(final OnDownloadListener listener) {
        if (mOnStartOrResume != null) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    mOnStartOrResume.onStartOrResume();
                }
            });
        }
        File dir = new File(mDirPath);
        File temp = new File(dir, mFileName + ".temp");
        Error error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code >= 400) {
                error = new Error(true, false);
            } else {
                final long total = conn.getContentLengthLong();
                dir.mkdirs();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (mOnProgress != null && total > 0) {
                            final Progress progress = new Progress(done, total);
                            mMain.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOnProgress.onProgress(progress);
                                }
                            });
                        }
                    }
                }
                File target = new File(dir, mFileName);
                target.delete();
                if (!temp.renameTo(target)) throw new IOException("can't rename " + temp + " to " + target);
            }
        } catch (IOException e) {
            error = new Error(false, true);
        } finally {
            if (conn != null) conn.disconnect();
        }
        // On failure the partial file is deleted, and no Range header is ever sent, so a retry
        // starts from zero bytes, unlike PRDownloader, which resumes from its temp file.
        if (error != null) temp.delete();
        final Error result = error;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(result);
                }
            }
        });
    }
}
