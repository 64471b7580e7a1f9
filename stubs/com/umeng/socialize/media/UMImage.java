/* Stand-in for Umeng share (com.umeng.socialize), not served here: an image by its address. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
