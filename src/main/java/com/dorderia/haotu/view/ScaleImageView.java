/*
 * Image width and height are set through two setters, each asking for a new layout; onMeasure then
 * derives the height from the measured width.
 */
package com.dorderia.haotu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView told the image's size up front; its height keeps that ratio to its width, so a
 * list row has its final height before the image arrives.
 */
public class ScaleImageView extends ImageView {

    /**
     * Both stay until set again, so a reused view keeps the last image's size until new values
     * arrive.
     */
    private int mImageWidth;
    private int mImageHeight;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int width) {
        mImageWidth = width;
        requestLayout();
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
        requestLayout();
    }

    /**
     * Without a known image size or a width to scale from, this measures as a plain ImageView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mImageWidth <= 0 || mImageHeight <= 0 || width <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // A 720-pixel width and a 600 x 900 image give 720 * 900 / 600 = 1080.
        setMeasuredDimension(width, (int) ((long) width * mImageHeight / mImageWidth));
    }
}
