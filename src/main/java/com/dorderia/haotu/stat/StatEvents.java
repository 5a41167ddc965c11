/*
 * Event names under which StatUtils reports user actions to the analytics agent: viewing,
 * downloading or favoriting a picture, setting it as wallpaper, and pressing the settings button.
 */
package com.dorderia.haotu.stat;

public class StatEvents {

    public static final String PICTURE_VIEW = "picture_view";
    public static final String PICTURE_DOWNLOAD = "picture_download";
    public static final String PICTURE_FAVORATE = "picture_favorite";
    public static final String PICTURE_SET_WALLPAPER = "picture_set_wallpaper";
    public static final String BTN_SETTING = "btn_setting";
}
