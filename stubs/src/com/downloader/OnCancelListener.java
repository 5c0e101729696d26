/*
 * Replacement for PRDownloader's OnCancelListener (see PRDownloader); nothing here pauses or cancels,
 * so it is never called.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
