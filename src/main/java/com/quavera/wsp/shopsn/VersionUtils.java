package com.quavera.wsp.shopsn;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {
    /**
     * 获取当前版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
