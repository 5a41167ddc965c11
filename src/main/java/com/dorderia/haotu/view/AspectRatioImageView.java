/*
 * Sizes itself from the drawable: the width comes from the width spec, and the height is that
 * width scaled by the drawable's height over its width.
 */
package com.dorderia.haotu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by the aspect ratio of the shown drawable.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a drawable of known size, or a width to scale from, this measures as a plain
     * ImageView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || width <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The long product avoids int overflow; a 1080-pixel width with a 400 x 300 drawable gives
        // 1080 * 300 / 400 = 810. The height spec is not consulted.
        setMeasuredDimension(width,
                (int) ((long) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
    }
}
