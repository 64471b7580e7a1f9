/*
 * Reads the installed version name, giving "" when the package isn't found, and pads version names
 * so they compare numerically as text.
 */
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

    /**
     * 版本名的每段数字补零到9位, 两个结果按文字比较即按数字比较
     */
    public static String padded(String versionName) {
        // For example, 1.9 gives 000000001.000000009 and 1.10 gives 000000001.000000010, so 1.10
        // sorts higher. Segments longer than 9 digits keep their full length.
        return versionName.replaceAll("\\d+", "000000000$0").replaceAll("0*(\\d{9})", "$1");
    }
}
