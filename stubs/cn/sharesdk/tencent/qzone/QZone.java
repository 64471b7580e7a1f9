/* Stand-in for ShareSDK (cn.sharesdk), not served here: the QZone platform's name. */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
