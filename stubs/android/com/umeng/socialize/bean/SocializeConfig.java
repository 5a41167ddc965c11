// Stand-in for the config object of Umeng social's share service. The system chooser needs no
// per-platform setup, so these calls change nothing.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

public class SocializeConfig {

    public UMWXHandler supportWXPlatform(Context context, String appId, String text) {
        return new UMWXHandler();
    }

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String text) {
        return new UMWXHandler();
    }

    public void supportQQPlatform(Context context, String appId) {
    }

    public void setSsoHandler(UMWXHandler handler) {
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
    }
}
