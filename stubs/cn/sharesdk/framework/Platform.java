/* Stand-in for ShareSDK (cn.sharesdk), not served here: WeChat and QQ can't be reached, so share() logs what it would share. */
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Nothing leaves the device and no listener is told, whereas ShareSDK's share() hands the
     * params to the platform and reports back through the platform's action listener.
     */
    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " can't be reached; would share: " + params);
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "title=" + title + ", text=" + text + ", image=" + imageUrl + ", url=" + url
                    + ", titleUrl=" + titleUrl + ", type=" + shareType;
        }
    }
}
