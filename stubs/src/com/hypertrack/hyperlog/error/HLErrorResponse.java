/*
 * Replacement for the HyperLog library's push error (see HyperLog): why a push failed.
 */
package com.hypertrack.hyperlog.error;

public class HLErrorResponse {
    private final String mErrorMessage;

    public HLErrorResponse(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
