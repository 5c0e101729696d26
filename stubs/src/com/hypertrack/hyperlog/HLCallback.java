/*
 * Replacement for the HyperLog library's push callback (see HyperLog).
 */
package com.hypertrack.hyperlog;

import com.hypertrack.hyperlog.error.HLErrorResponse;

public abstract class HLCallback {
    public abstract void onSuccess(Object response);

    public abstract void onError(HLErrorResponse response);
}
