/*
 * Lists the pictures of one category, taken from the intent, with pull-to-refresh and
 * pull-to-load-more. On creation it shows the category's encrypted cached page if one decrypts,
 * then always requests a fresh page. A refresh replaces the list and rewrites the cache, while
 * load-more appends pages fetched with the smallest idInCat seen so far, held in mMinId. Every
 * request is added under TAG so that onDestroy can cancel them.
 */
package com.dorderia.haotu.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorderia.haotu.R;
import com.dorderia.haotu.RequestQueueProxy;
import com.dorderia.haotu.adapter.ImageAdapter;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.bean.ImageListEntity;
import com.dorderia.haotu.cache.CacheConstants;
import com.dorderia.haotu.cache.FileCache;
import com.dorderia.haotu.http.CustomStringRequest;
import com.dorderia.haotu.http.UrlManager;
import com.dorderia.haotu.stat.StatUtils;
import com.dorderia.haotu.utils.DesUtils;
import com.dorderia.haotu.utils.NavigationHelper;
import com.dorderia.haotu.utils.UiUtils;
import com.dorderia.haotu.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryImageActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private ImageButton mBtnBack;
    private XListView mListView;
    private ImageAdapter mAdapter;

    private RequestQueueProxy mRequestQueue = RequestQueueProxy.getInstance();
    private static final String TAG = CategoryImageActivity.class.getSimpleName();
    /**
     * Smallest idInCat seen since the last refresh. Starting at Long.MAX_VALUE lets the first item
     * of a refreshed page replace it.
     */
    private long mMinId = Long.MAX_VALUE;
    private static final int PAGE_COUNT = 50;
    /**
     * The same list object is handed to ImageAdapter, so it is changed in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<ImageEntity> mImageList = new ArrayList<ImageEntity>();
    /**
     * Stays -1 when the intent carries no index; it still goes into the URLs and the cache file
     * name.
     */
    private int mCatId = -1;
    private String mCatName = "";

    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_CAT_NAME = "cat_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_image);

        mCatId = getIntent().getIntExtra(EXTRA_INDEX, -1);
        mCatName = getIntent().getStringExtra(EXTRA_CAT_NAME);
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Asks the queue to drop the requests added under TAG, so their listeners do not update
        // the list of a finished activity.
        mRequestQueue.cancelAll(TAG);
        super.onDestroy();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTvTitle.setText(mCatName);

        mListView = (XListView) findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        mAdapter = new ImageAdapter(this, R.layout.item_sample, mImageList);
        mAdapter.setOnImageClickListener(new ImageAdapter.OnImageClickListener() {
            @Override
            public void onClick(int index) {
                ImageEntity entity = mImageList.get(index);
                // The view event is recorded before the detail screen opens, and the whole list is
                // handed on together with the tapped index.
                StatUtils.onPictureView(CategoryImageActivity.this, entity.getId(), entity.getCatId(), entity.getSrcLarge());
                NavigationHelper.goImageDetailActivity(CategoryImageActivity.this, mImageList, index,
                    ImageDetailActivity.TYPE_CAT);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void loadData() {
        // Each category has its own cache file, named by appending mCatId to the base name.
        String content = FileCache.readCache(this, CacheConstants.FILE_IMAGES_CAT + mCatId);
        if (!TextUtils.isEmpty(content)) {
            content = DesUtils.decrypt(content);
            if (!TextUtils.isEmpty(content)) {
                // cache=false keeps the text just read from being written back unchanged.
                onRefreshSuccess(content, false);
            }
        }
        // The server is asked in every case, so a cached page is shown only until the reply
        // replaces it.
        refreshData();
    }

    private void refreshData() {
        String url = UrlManager.getRefreshDataUrl(this, mCatId);
        CustomStringRequest req = new CustomStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                onRefreshSuccess(json, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRefreshFailed(error);
            }
        });
        mRequestQueue.add(req, TAG);
    }

    private void loadMoreData() {
        // An mMinId of 1 or less ends paging without a request. Before any page has loaded it is
        // still Long.MAX_VALUE, and that value is sent.
        if (mMinId <= 1) {
            UiUtils.showToast(this, R.string.no_more_data);
            mListView.stopLoadMore();
        } else {
            // A full page is 50 entries; the URL is built from the category, mMinId and that
            // count.
            String url = UrlManager.getLoadMoreUrl(this, mCatId, mMinId, PAGE_COUNT);
            CustomStringRequest req = new CustomStringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    onLoadMoreSuccess(json);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoadMoreFailed(error);
                }
            });
            mRequestQueue.add(req, TAG);
        }
    }

    private void onRefreshSuccess(String json, boolean cache) {
        if (TextUtils.isEmpty(json)) {
            mListView.stopRefresh();
            return;
        }

        try {
            // Any exception, whether bad JSON or a missing list, lands in the catch, which only
            // stops the refresh; items already shown are kept, and the cache is written only after
            // the list was replaced.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            ImageListEntity entity = gson.fromJson(json, ImageListEntity.class);
            // update min id; a refresh starts the list over, so the minimum starts over too
            mMinId = Long.MAX_VALUE;
            checkMinId(entity.getImageList());
            Log.d(TAG, entity.toString());
            // clear list
            mImageList.clear();
            // add new items to list
            mImageList.addAll(entity.getImageList());
            mAdapter.notifyDataSetChanged();
            mListView.stopRefresh();
            if (cache) {
                FileCache.writeCache(this, CacheConstants.FILE_IMAGES_CAT + mCatId, DesUtils.encrypt(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mListView.stopRefresh();
        }
    }

    /**
     * A failed refresh only ends the refresh; the list and the cache are left as they were.
     */
    private void onRefreshFailed(VolleyError error) {
        mListView.stopRefresh();
    }

    private void onLoadMoreSuccess(String json) {

        if (TextUtils.isEmpty(json)) {
            mListView.stopLoadMore();
            return;
        }

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ImageListEntity entity;
        try {
            entity = gson.fromJson(json, ImageListEntity.class);
        } catch (JsonSyntaxException e) {
            // A reply that is no image list leaves the list as it is.
            e.printStackTrace();
            mListView.stopLoadMore();
            return;
        }
        // update min id
        checkMinId(entity.getImageList());
        // At this point mMinId has only moved down: with mMinId 120 and a page whose idInCat runs
        // from 119 to 70, it is now 70. An empty page leaves it as it was, so the next pull sends
        // the same request.
        Log.d(TAG, entity.toString());
        mListView.stopLoadMore();
        // add new items to list
        if (entity.getImageList().size() > 0) {
            mImageList.addAll(entity.getImageList());
            mAdapter.notifyDataSetChanged();
        } else {
            UiUtils.showToast(this, R.string.no_more_data);
        }
    }

    private void onLoadMoreFailed(VolleyError volleyError) {
        mListView.stopLoadMore();
    }

    /**
     * Lowers mMinId to the smallest idInCat in the list and never raises it; onRefreshSuccess
     * resets it first when it starts over. catId serves only the log line and holds the last
     * entry's category, or -1 for an empty list.
     */
    void checkMinId(List<ImageEntity> list) {
        int catId = -1;
        for (ImageEntity entity : list) {
            if (entity.getIdInCat() < mMinId) {
                mMinId = entity.getIdInCat();
            }
            catId = entity.getCatId();
        }
        Log.d(TAG, "MinId(cat " + catId + ")--->" + mMinId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }
}
