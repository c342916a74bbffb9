package com.calrolix.android.vetdrug.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {
    /**
     * The installed version name; empty when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty instead of null, so a failed lookup still concatenates into a label.
            return "";
        }
    }
}
