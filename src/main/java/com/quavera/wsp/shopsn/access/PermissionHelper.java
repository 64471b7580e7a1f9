/*
 * Helps with runtime permissions around the platform request flow. It checks and requests
 * permissions, splits the answer into granted and denied lists for a PermissionCallback, and shows
 * dialogs that either ask again or open the app's settings page. The tests show one round:
 * requestPermissions, then onRequestPermissionsResult passes its arrays to
 * dispatchPermissionResult. For denials, hasPermanentlyDenied then chooses between
 * showRationaleDialog and showSettingsDialog.
 */
package com.quavera.wsp.shopsn.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionsResult(int requestCode, List<String> perms, boolean canUse);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * The loop stops at the first permission not granted, and an empty list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        activity.requestPermissions(perms, requestCode);
    }

    /**
     * grantResults is read index by index alongside permissions. For example, LOCATION with {0,-1}
     * calls onPermissionsResult([FINE], false) and then onPermissionsDenied([COARSE]). Empty
     * arrays, as from a cancelled request, call neither method.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults,
                                                PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsResult(requestCode, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * 是否有权限被永久拒绝(系统不再弹出申请)
     */
    public static boolean hasPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // A single permission that can no longer show a rationale is enough to return true.
            if (!activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public static void showSettingsDialog(final Activity activity) {
        showDialog(activity, "权限已被禁止, 请到设置中开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI opens this app's own details page in the system settings.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        });
    }

    public static void showRationaleDialog(final int requestCode, final Activity activity, final String[] perms, String text) {
        showDialog(activity, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent again with the same code, so the answer comes back through
                // the same dispatch path.
                requestPermissions(activity, requestCode, perms);
            }
        });
    }

    private static void showDialog(Activity activity, String text, DialogInterface.OnClickListener onOk) {
        // The negative button only dismisses the dialog, and nothing is reported for it.
        new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
    }
}
