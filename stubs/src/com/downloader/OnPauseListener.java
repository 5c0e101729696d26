/*
 * Replacement for PRDownloader's OnPauseListener (see PRDownloader); nothing here pauses or cancels,
 * so it is never called.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
