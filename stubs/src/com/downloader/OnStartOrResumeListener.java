/*
 * Replacement for PRDownloader's OnStartOrResumeListener (see PRDownloader); called on the main thread.
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
