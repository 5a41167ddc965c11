/*
 * Shows the image list for all categories in a pull-to-refresh list. On view creation it first
 * shows the decrypted cached reply, if there is one, and then starts a refresh. A refresh reply
 * replaces the whole list and is encrypted back to the cache file, while load more appends pages
 * older than the lowest id seen so far. Both request kinds carry TAG so onDestroy can cancel them
 * together, and each reply is parsed by Gson reading only exposed fields.
 */
package com.dorderia.haotu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class PreviewFragment extends Fragment {

	private static final String TAG = PreviewFragment.class.getSimpleName();
	/**
	 * Page size sent with each load-more request.
	 */
	private static final int PAGE_COUNT = 50;
	/**
	 * Category id passed to the URL builders to ask for images of every category.
	 */
	private static final int CAT_ID_ALL = -1;
	private View mContentView;
	/**
	 * Lowest image id seen since the last refresh, used as the cursor for loading older pages.
	 * checkMinId only ever lowers it, and a refresh resets it.
	 */
	private long mMinId = Long.MAX_VALUE;
	private RequestQueueProxy mRequestQueue = RequestQueueProxy.getInstance();
	private XListView mListView = null;
	private ImageAdapter mAdapter = null;
	/**
	 * Backing list shared with the adapter and passed to the detail screen. It is changed in place
	 * and the adapter notified, never replaced.
	 */
	private List<ImageEntity> mImageList = new ArrayList<ImageEntity>();

	static PreviewFragment newInstance() {
		return new PreviewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_preview, container,
				false);
		initView(mContentView);
		loadData();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		// Cancels pending tagged requests so their callbacks do not run for a fragment that is
		// gone.
		mRequestQueue.cancelAll(TAG);
		super.onDestroy();
	}

	private void initView(View view) {
		mListView = (XListView) view.findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				requestRefreshData();
			}

			@Override
			public void onLoadMore() {
				requestLoadMore();
			}
		});

		mAdapter = new ImageAdapter(getActivity(), R.layout.item_sample,
				mImageList);
		mAdapter.setOnImageClickListener(new ImageAdapter.OnImageClickListener() {

			@Override
			public void onClick(int index) {
				// The index comes from the adapter built over mImageList, so it addresses the same
				// list. The view is recorded before the whole list and the index are handed to the
				// detail screen.
				ImageEntity image = mImageList.get(index);
				StatUtils.onPictureView(getActivity(), image.getId(),
						image.getCatId(), image.getSrcLarge());
				NavigationHelper.goImageDetailActivity(getActivity(),
						mImageList, index, ImageDetailActivity.TYPE_ALL);
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void loadData() {
		// 先显示本地缓存，再刷新
		String content = FileCache.readCache(getActivity(), CacheConstants.FILE_IMAGES_ALL);
		if (!TextUtils.isEmpty(content)) {
			String str = DesUtils.decrypt(content);
			if (!TextUtils.isEmpty(str)) {
				// Passing false keeps the cache from being rewritten with the data it came from.
				// This also sets mMinId from the cached list, so load more still works if the
				// following refresh fails.
				onRefreshSuccess(str, false);
			}			
		}

		// The cached list stays on screen while the network refresh runs.
		mListView.startRefresh();
	}

	private void requestRefreshData() {
		String url = UrlManager.getRefreshDataUrl(getActivity(), CAT_ID_ALL);
		CustomStringRequest req = new CustomStringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						onRefreshSuccess(response, true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onRefreshFailed(error);
					}
				});
		mRequestQueue.add(req, TAG);
	}

	private void onRefreshSuccess(String response, boolean writeCache) {
		// isAdded guards against replies that arrive after the fragment has left its activity,
		// when getActivity and the views can no longer be used.
		if (!TextUtils.isEmpty(response) && isAdded()) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create();
			ImageListEntity images;
			try {
				images = gson.fromJson(response, ImageListEntity.class);
			} catch (JsonSyntaxException e) {
				// A reply or cache that is no image list leaves the list as it is.
				e.printStackTrace();
				mListView.stopRefresh();
				return;
			}
			// A refresh starts the list over, so the cursor starts over too.
			mMinId = Long.MAX_VALUE;
			checkMinId(images.getImageList());

			Log.d(TAG, images.toString());

			// A refresh replaces rather than merges, so the list now holds only the newest page.
			mImageList.clear();
			mImageList.addAll(images.getImageList());
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
			
			// The raw reply, not the parsed list, is encrypted and stored, so loadData can parse
			// it the same way next time.
			if (writeCache) {
				FileCache.writeCache(getActivity(), CacheConstants.FILE_IMAGES_ALL, DesUtils.encrypt(response));
			}
		} else if (isAdded()) {
			mListView.stopRefresh();
		}
	}

	private void onRefreshFailed(VolleyError error) {
		mListView.stopRefresh();
	}

	private void requestLoadMore() {
		// An id cursor of 1 or lower is taken as the end of the data, so no request is sent and
		// the footer stops at once.
		if (mMinId <= 1) {
			UiUtils.showToast(getActivity(), R.string.no_more_data);
			mListView.stopLoadMore();
		} else {
			// Asks for up to PAGE_COUNT images before mMinId. Before any data has loaded, mMinId
			// is still Long.MAX_VALUE.
			String url = UrlManager.getLoadMoreUrl(getActivity(), CAT_ID_ALL,
					mMinId, PAGE_COUNT);
			CustomStringRequest req = new CustomStringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							onLoadMoreSuccess(response);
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

	private void onLoadMoreSuccess(String response) {
		if (!TextUtils.isEmpty(response) && isAdded()) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create();
			ImageListEntity images;
			try {
				images = gson.fromJson(response, ImageListEntity.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				mListView.stopLoadMore();
				return;
			}
			// The cursor moves down before appending, so the next load more starts below this
			// page.
			checkMinId(images.getImageList());

			Log.d(TAG, images.toString());

			mListView.stopLoadMore();
			// An empty page leaves mMinId unchanged and only shows the no-more-data toast.
			if (images.getImageList().size() > 0) {
				mImageList.addAll(images.getImageList());
				mAdapter.notifyDataSetChanged();
			} else {
				UiUtils.showToast(getActivity(), R.string.no_more_data);
			}
		} else if (isAdded()) {
			mListView.stopLoadMore();
		}
	}

	private void onLoadMoreFailed(VolleyError error) {
		mListView.stopLoadMore();
	}

	void checkMinId(List<ImageEntity> imageList) {
		// Example: with mMinId at Long.MAX_VALUE and ids 530, 512 and 498, the cursor ends at 498.
		// An empty list leaves it unchanged.
		for (ImageEntity entity : imageList) {
			if (entity.getId() < mMinId) {
				mMinId = entity.getId();
			}
		}
		Log.d(TAG, "MinId--->" + mMinId);
	}
}
