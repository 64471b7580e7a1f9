/*
 * Stores one string value in the private "user_info" preferences, written to disk asynchronously
 * by apply.
 */
package com.quavera.wsp.shopsn;

import android.content.Context;

public class UserInfoPrefs {
    public static final String NAME = "user_info";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
