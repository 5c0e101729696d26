/*
 * Replacement for PRDownloader's Error (see PRDownloader): an HTTP error status, or a failed
 * connection, read or write.
 */
package com.downloader;

public class Error {
    private final boolean mServerError;
    private final boolean mConnectionError;

    public Error(boolean serverError, boolean connectionError) {
        mServerError = serverError;
        mConnectionError = connectionError;
    }

    public boolean isServerError() {
        return mServerError;
    }

    public boolean isConnectionError() {
        return mConnectionError;
    }
}
