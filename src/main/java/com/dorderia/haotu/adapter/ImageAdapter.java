/*
 * Binds ImageEntity items to card rows inflated from item_sample, reusing each row's child views
 * through a ViewHolder stored as the row's tag. On each bind the entity's width and height go to
 * the ScaleImageView, the medium URL is loaded through ImageLoader, the caption is hidden when
 * empty, and a click on the card reports the row position to an optional listener.
 */
package com.dorderia.haotu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<ImageEntity> {

    private OnImageClickListener mListener;

    /**
     * layoutRes goes only to ArrayAdapter; getView inflates item_sample itself.
     */
    public ImageAdapter(Context context, int layoutRes, List<ImageEntity> list) {
        super(context, layoutRes, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder, so findViewById runs only when a row is first
        // created.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sample, null);
            holder = new ViewHolder();
            holder.mImageView = (ScaleImageView) convertView.findViewById(R.id.image);
            holder.mTextView = (TextView) convertView.findViewById(R.id.caption);
            holder.mContainer = convertView.findViewById(R.id.card_list);
            convertView.setTag(holder);
        }
        // A final copy for the click listener; a new listener is set on every bind, so a recycled
        // row reports its current position.
        final int index = position;
        ImageEntity entity = getItem(position);
        // Set on every bind, since a recycled view may still hold the size of a previous item.
        holder.mImageView.setImageWidth(entity.getWidth());
        holder.mImageView.setImageHeight(entity.getHeight());
        ImageLoader.getInstance().displayImage(entity.getSrcMediam(), holder.mImageView);

        // isEmpty is true for both null and an empty caption; VISIBLE must be set again because a
        // recycled row may have been hidden.
        if (TextUtils.isEmpty(entity.getCaption())) {
            holder.mTextView.setVisibility(View.GONE);
        } else {
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(entity.getCaption());
        }

        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after rows are bound still works,
                // and while it is null clicks do nothing.
                if (mListener != null) {
                    mListener.onClick(index);
                }
            }
        });

        return convertView;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mListener = listener;
    }

    public class ViewHolder {

        private ScaleImageView mImageView;
        private TextView mTextView;
        private View mContainer;

    }

    public interface OnImageClickListener {
        public void onClick(int index);
    }

}
