/* Stand-in for ShareSDK (cn.sharesdk), not served here: the platform of a name. */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
