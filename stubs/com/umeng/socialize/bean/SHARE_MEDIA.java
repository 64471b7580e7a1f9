/* Stand-in for Umeng share (com.umeng.socialize), not served here: the platforms, with their apps' packages. */
package com.umeng.socialize.bean;

/**
 * Five platforms only; Umeng's SHARE_MEDIA lists many more.
 */
public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    QZONE("com.qzone"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
