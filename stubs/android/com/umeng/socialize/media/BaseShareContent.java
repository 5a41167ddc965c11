// Stand-in base of Umeng social's per-channel share contents: holds the setters they share.
package com.umeng.socialize.media;

/**
 * Setters only store values; toString reports class name, title and target URL.
 */
public abstract class BaseShareContent {

    private String shareContent;
    private UMImage shareImage;
    private String targetUrl;
    private String title;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " title=" + title + " targetUrl=" + targetUrl;
    }
}
