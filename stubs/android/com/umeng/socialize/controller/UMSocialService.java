// Stand-in for Umeng social's share service and share board. openShare opens Android's own
// share chooser with the text given to setShareContent; per-channel contents are only logged.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    private static final String TAG = "UMSocialService";

    private final SocializeConfig config = new SocializeConfig();
    /** At most one content per channel: a later content of the same class replaces the earlier. */
    private final List<BaseShareContent> contents = new ArrayList<BaseShareContent>();
    /**
     * This stub only stores and logs the image, and openShare never attaches it, while Umeng's
     * share board shares the image set here.
     */
    private UMImage image;
    private String shareContent;

    UMSocialService() {
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
        Log.i(TAG, "share image " + image);
    }

    public void setShareMedia(BaseShareContent content) {
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getClass() == content.getClass()) {
                contents.remove(i);
                break;
            }
        }
        contents.add(content);
        Log.i(TAG, "share content " + content);
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Opens the system chooser for a plain-text send. The flag is ignored.
     */
    public void openShare(Activity activity, boolean flag) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
