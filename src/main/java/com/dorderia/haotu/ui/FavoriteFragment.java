/*
 * Shows the user's favorite pictures from DataManager ten at a time and keeps the list in step
 * with favorites added or removed, through the listener it registers. refreshData fills the first
 * page after sorting, and loadMoreData appends entries whose timestamp is at or below mMinTime.
 * onAdd and onRemove edit the shown list in place and switch load-more on or off by whether a full
 * page is shown. Pull-to-refresh is off, so the first page is built only when the view is created.
 */
package com.dorderia.haotu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderia.haotu.DataManager;
import com.dorderia.haotu.R;
import com.dorderia.haotu.adapter.ImageAdapter;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.stat.StatUtils;
import com.dorderia.haotu.utils.NavigationHelper;
import com.dorderia.haotu.utils.UiUtils;
import com.dorderia.haotu.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteFragment extends Fragment implements DataManager.FavoriteChangeListener {

    private static final String TAG = FavoriteFragment.class.getSimpleName();
    private static final int PAGE_COUNT = 10;
    /**
     * Lowest timestamp taken so far and the bound for loadMoreData; it is not raised when an entry
     * is removed.
     */
    private long mMinTime = Long.MAX_VALUE;
    private XListView mListView = null;
    private ImageAdapter mAdapter = null;
    private List<ImageEntity> mImageList = new ArrayList<ImageEntity>();
    private DataManager mDataManager = DataManager.getInstance();

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        initView(view);
        refreshData();
        // Registered after the views exist, since onAdd and onRemove touch the adapter and the
        // list view; onDestroyView undoes it.
        mDataManager.registFavoriteListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        mDataManager.unregistFavoriteListener(this);
        super.onDestroyView();
    }

    private void initView(View view) {
        mAdapter = new ImageAdapter(getActivity(), R.layout.item_sample, mImageList);
        mListView = (XListView) view.findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        setEmptyView();
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        mAdapter.setOnImageClickListener(new ImageAdapter.OnImageClickListener() {

            @Override
            public void onClick(int index) {
                ImageEntity entity = mImageList.get(index);
                StatUtils.onPictureView(getActivity(), entity.getId(), entity.getCatId(), entity.getSrcLarge());
                NavigationHelper.goImageDetailActivity(getActivity(), mImageList, index,
                    ImageDetailActivity.TYPE_FAVORITE);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void setEmptyView() {
        // Inflated with no parent; if attaching it to the list view's parent fails, the exception
        // is printed and no empty view is set.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        // to use setEmptyView, view should be in its parent, so add it here
        try {
            ((ViewGroup) mListView.getParent()).addView(emptyView);
            mListView.setEmptyView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        List<ImageEntity> list = mDataManager.getFavoriteImges();
        // The order comes from ImageEntity's natural ordering, and its first PAGE_COUNT entries
        // form the page.
        Collections.sort(list);
        int size = Math.min(PAGE_COUNT, list.size());

        mImageList.clear();
        // Reset so that mMinTime becomes the lowest timestamp on this page: with 25 favorites, 10
        // are shown and mMinTime is the smallest of their timestamps.
        mMinTime = Long.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            mImageList.add(list.get(i));
            if (list.get(i).getTimestamp() < mMinTime) {
                mMinTime = list.get(i).getTimestamp();
            }
        }
        mAdapter.notifyDataSetChanged();

        // disable LoadMore if not full one screen
        if (mAdapter.getCount() < PAGE_COUNT) {
            // Reached with 4 favorites, for example, since 4 shown is below 10; with a full page
            // the switch stays as initView set it.
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Each taken entry lowers mMinTime, so this pages through older entries as long as the sort
     * puts newer ones first; one as old as mMinTime is taken unless it is shown already. hasMore
     * means at least one entry was added.
     */
    private void loadMoreData() {
        List<ImageEntity> list = mDataManager.getFavoriteImges();
        Collections.sort(list);
        int count = 0;
        boolean hasMore = false;
        for (int i = 0; i < list.size(); i++) {
            if (count >= PAGE_COUNT) {
                break;
            }
            // contains relies on ImageEntity.equals to skip entries already shown, including ones
            // that share mMinTime with the last one taken.
            if (list.get(i).getTimestamp() <= mMinTime && !mImageList.contains(list.get(i))) {
                mMinTime = list.get(i).getTimestamp();
                mImageList.add(list.get(i));
                count++;
                hasMore = true;
            }
        }
        mListView.stopLoadMore();
        if (hasMore) {
            mAdapter.notifyDataSetChanged();
        } else {
            UiUtils.showToast(getActivity(), R.string.no_more_data);
        }
    }

    @Override
    public void onRemove(String srcLarge) {
        int index = -1;
        for (int i = 0; i < mImageList.size(); i++) {
            // Matches by srcLarge and removes only the first hit; mMinTime is not touched.
            if (mImageList.get(i).getSrcLarge().equals(srcLarge)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mImageList.remove(index);
            mAdapter.notifyDataSetChanged();

            // disable LoadMore if not full one screen
            if (mAdapter.getCount() < PAGE_COUNT) {
                mListView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onAdd(ImageEntity entity) {
        // New favorites go on top; mMinTime drops only if the new entry has a lower timestamp than
        // any taken so far.
        mImageList.add(0, entity);
        mMinTime = Math.min(mMinTime, entity.getTimestamp());
        mAdapter.notifyDataSetChanged();

        // enable LoadMore once one screen is full
        if (mAdapter.getCount() >= PAGE_COUNT) {
            // At 10 or more shown entries load-more is switched back on, undoing a switch-off from
            // refreshData or onRemove.
            mListView.setPullLoadEnable(true);
        }
    }
}
