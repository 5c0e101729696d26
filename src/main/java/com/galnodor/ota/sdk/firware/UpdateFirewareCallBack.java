package com.galnodor.ota.sdk.firware;

/**
 * Progress and result of OTASDKUtils.updateFirware, reported on the main thread.
 */
public interface UpdateFirewareCallBack {
    /** The update stopped; code is one of the OTASDKUtils.ERROR_ values. */
    void onError(int code);

    /** Percentage (0..100) of the image the device has acknowledged. */
    void onProcess(float progress);

    /** The device verified the whole image and restarts with it. */
    void onUpdateComplete();
}
