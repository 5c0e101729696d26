/*
 * Replacement for PRDownloader's OnDownloadListener (see PRDownloader); called on the main thread.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
