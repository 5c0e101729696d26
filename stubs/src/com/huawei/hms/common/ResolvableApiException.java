// Stand-in for HMS's ResolvableApiException, which is not served here: the resolution it offers
// is the system's location settings screen.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ResolvableApiException extends Exception {
    public ResolvableApiException(String message) {
        super(message);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
