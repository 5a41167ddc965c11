/*
 * Builds the intent for the image detail screen: the list is wrapped in an ImageListEntity and
 * sent with the start index and a type value as extras.
 */
package com.dorderia.haotu.utils;

import android.content.Context;
import android.content.Intent;

import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.bean.ImageListEntity;
import com.dorderia.haotu.ui.ImageDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app's screens with their extras.
 */
public class NavigationHelper {

    /**
     * Opens ImageDetailActivity on a copy of the list, at the index, with the type of the caller.
     */
    public static void goImageDetailActivity(Context context, List<ImageEntity> imageList, int index,
            int type) {
        ImageListEntity entity = new ImageListEntity();
        // The copy keeps later changes to the caller's list out of the entity; a null list throws
        // here.
        entity.setImageList(new ArrayList<ImageEntity>(imageList));
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra(ImageDetailActivity.EXTRA_IMAGE_LIST, entity);
        intent.putExtra(ImageDetailActivity.EXTRA_INDEX, index);
        intent.putExtra(ImageDetailActivity.EXTRA_TYPE, type);
        context.startActivity(intent);
    }
}
