package com.game168.zombie;

import android.content.pm.PackageManager;

/**
 * Package facts read from the application context.
 */
public class XYDUtils {

    public static String getPackageName() {
        return XYDApplication.getAppContext().getPackageName();
    }

    /**
     * The versionCode from the manifest, or 0 when the package can't be read.
     */
    public static int getVersionCode() {
        try {
            return XYDApplication.getAppContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
