/*
 * Sends user-action events to Umeng analytics through MobclickAgent. The four picture methods each
 * build a fresh attribute map from the same three picture fields and send it under their own event
 * name from StatEvents. The settings-button event is sent with no attributes, and no state is kept
 * between calls.
 */
package com.dorderia.haotu.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StatUtils {

    /**
     * Map values are strings, so the numeric ids are converted; srcLarge goes in as given, so a
     * null stays null.
     */
    private static HashMap<String, String> createPictureMap(long id, int catId, String srcLarge) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("imageId", String.valueOf(id));
        map.put("catId", String.valueOf(catId));
        map.put("srcLarge", srcLarge);
        return map;
    }

    public static void onPictureView(Context context, long id, int catId, String srcLarge) {
        HashMap<String, String> map = createPictureMap(id, catId, srcLarge);
        MobclickAgent.onEvent(context, StatEvents.PICTURE_VIEW, map);
    }

    public static void onPictureDownload(Context context, long id, int catId, String srcLarge) {
        MobclickAgent.onEvent(context, StatEvents.PICTURE_DOWNLOAD, createPictureMap(id, catId, srcLarge));
    }

    public static void onPictureFavorite(Context context, long id, int catId, String srcLarge) {
        MobclickAgent.onEvent(context, StatEvents.PICTURE_FAVORATE, createPictureMap(id, catId, srcLarge));
    }

    public static void onPictureSetWallPaper(Context context, long id, int catId, String srcLarge) {
        MobclickAgent.onEvent(context, StatEvents.PICTURE_SET_WALLPAPER, createPictureMap(id, catId, srcLarge));
    }

    public static void onSettingBtnClick(Context context) {
        MobclickAgent.onEvent(context, StatEvents.BTN_SETTING);
    }

}
