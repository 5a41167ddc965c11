/*
 * Shows the picture categories as rows of two cells and opens a category's picture list when a
 * cell is tapped. On view creation it first draws from an encrypted file cache, if that decrypts
 * to content, and then always asks the server. Both sources pass through onGetCatInfoSuccess,
 * which parses the JSON, rebuilds every row and rewrites the cache only for server replies. Only
 * the second-level categories of the first top-level category are shown.
 */
package com.dorderia.haotu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorderia.haotu.R;
import com.dorderia.haotu.RequestQueueProxy;
import com.dorderia.haotu.bean.Category;
import com.dorderia.haotu.bean.FirstCat;
import com.dorderia.haotu.bean.SecondCat;
import com.dorderia.haotu.cache.CacheConstants;
import com.dorderia.haotu.cache.FileCache;
import com.dorderia.haotu.http.CustomStringRequest;
import com.dorderia.haotu.http.UrlManager;
import com.dorderia.haotu.utils.DesUtils;
import com.dorderia.haotu.view.AspectRatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryFragment extends Fragment {

    private static final String TAG = "CategoryFragment";
    /**
     * Parent of the category rows; it is emptied and refilled on each parse that yields
     * categories, so the server reply replaces the rows drawn from the cache rather than adding to
     * them.
     */
    private ViewGroup mContainer;

    private ImageLoader mImageLoader;

    static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // initView must run first: loadData can draw from the cache at once, and that needs
        // mContainer and mImageLoader to be set.
        initView(view);
        loadData();
        return view;
    }

    private void loadData() {
        String content = FileCache.readCache(getActivity(), CacheConstants.FILE_CATEGORY);
        if (!TextUtils.isEmpty(content)) {
            content = DesUtils.decrypt(content);
            if (!TextUtils.isEmpty(content)) {
                onGetCatInfoSuccess(content, false);
            }
        }
        // Sent even when the cache was shown, so the rows are refreshed from the server; on
        // failure the error is only printed and any cached rows stay.
        requestCatInfo();
    }

    private void requestCatInfo() {
        String url = UrlManager.getCatInfoUrl(getActivity(), 0);
        CustomStringRequest req = new CustomStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                onGetCatInfoSuccess(json, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueueProxy.getInstance().add(req, TAG);
    }

    private void onGetCatInfoSuccess(String json, boolean cache) {
        // isAdded guards the network callback, which can arrive after the fragment has left its
        // activity, when getActivity would give null.
        if (!TextUtils.isEmpty(json) && isAdded()) {
            // Only fields marked @Expose in the bean classes are read from the JSON.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Category category;
            try {
                category = gson.fromJson(json, Category.class);
            } catch (JsonSyntaxException e) {
                // A cache or reply that is no category list leaves the rows as they are.
                e.printStackTrace();
                return;
            }
            Log.d(TAG, category.toString());

            if (category.getFirstCatList().size() > 0) {
                FirstCat firstCat = category.getFirstCatList().get(0);
                List<SecondCat> secondCatList = firstCat.getSecondCatList();
                if (secondCatList.size() > 0) {
                    mContainer.removeAllViews();
                    // each row shows two categories
                    for (int j = 0; j < secondCatList.size();) {
                        final SecondCat secondCat1 = secondCatList.get(j++);
                        // An odd last category is read twice; its row hides the second cell below.
                        final SecondCat secondCat2 = secondCatList.get(Math.min(j++, secondCatList.size() - 1));
                        View item = LayoutInflater.from(getActivity()).inflate(R.layout.category_item, null);
                        mContainer.addView(item);
                        TextView tv1 = (TextView) item.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) item.findViewById(R.id.tv2);
                        AspectRatioImageView iv1 = (AspectRatioImageView) item.findViewById(R.id.iv1);
                        AspectRatioImageView iv2 = (AspectRatioImageView) item.findViewById(R.id.iv2);
                        View itemView1 = item.findViewById(R.id.item1);
                        View itemView2 = item.findViewById(R.id.item2);
                        tv1.setText(secondCat1.getCatName());
                        tv2.setText(secondCat2.getCatName());
                        mImageLoader.displayImage(secondCat1.getIcon(), iv1);
                        mImageLoader.displayImage(secondCat2.getIcon(), iv2);
                        // Cells carry one-based list positions, not ids from the data: after both
                        // increments j is the second cell's position, so with three categories the
                        // rows get 1 and 2, then 3 and a hidden 4.
                        itemView1.setOnClickListener(new CategoryOnClickListener(j - 1, secondCat1.getCatName()));
                        itemView2.setOnClickListener(new CategoryOnClickListener(j, secondCat2.getCatName()));
                        // True only for a row holding an odd leftover: with three categories j
                        // ends at 4, past the size of 3.
                        if (j > secondCatList.size()) {
                            itemView2.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (cache) {
                        // The raw JSON is stored encrypted so that loadData can decrypt it next
                        // time; it is written only when at least one category was drawn.
                        FileCache.writeCache(getActivity(), CacheConstants.FILE_CATEGORY, DesUtils.encrypt(json));
                    }
                }
            }
        }
    }

    /**
     * Opens CategoryImageActivity, which uses the passed position as its category id in the image
     * URLs and in its cache file name.
     */
    private class CategoryOnClickListener implements View.OnClickListener {

        int mCatId;
        String mCatName;

        public CategoryOnClickListener(int catId, String catName) {
            mCatId = catId;
            mCatName = catName;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CategoryImageActivity.class);
            intent.putExtra(CategoryImageActivity.EXTRA_CAT_NAME, mCatName);
            intent.putExtra(CategoryImageActivity.EXTRA_INDEX, mCatId);
            startActivity(intent);
        }
    }

    private void initView(View view) {
        mContainer = (ViewGroup) view.findViewById(R.id.container);
        mImageLoader = ImageLoader.getInstance();
    }
}
