/*
 * A PopupWindow created from a content view with fixed width and height, adding nothing else.
 */
package com.dorderia.haotu.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The image detail menu's PopupWindow.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
