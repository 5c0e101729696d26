/*
 * Replacement for the PRDownloader library, which is not served here: a real HTTP download
 * (HttpURLConnection on a background thread) into dir/file, written first to file.temp and
 * renamed when complete. Listeners run on the main thread.
 */
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
