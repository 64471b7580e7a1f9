/*
 * Writes one value into the private "shared_prefs" file. Integer values are stored as ints and
 * every other value as its String.valueOf text, so null becomes "null" and a Long becomes a
 * string. apply changes memory at once and writes to disk later.
 */
package com.quavera.wsp.shopsn;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    public static final String NAME = "shared_prefs";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
