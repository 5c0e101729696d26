// Stand-in for HMS Core's HuaweiApiAvailability, which is not served here: reports whether the
// HMS Core package is installed on the device.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {
    public static final String SERVICES_PACKAGE = "com.huawei.hwid";
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (SUCCESS) when HMS Core is installed, else 1 (SERVICE_MISSING). */
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
