/*
 * Checks the category list's file cache end to end: opening a category writes an encrypted copy of
 * its list, the copy decrypts to the same rows, a damaged copy does not stop the list from
 * loading, and FileCache.clearCache deletes it.
 */
package com.dorderia.haotu.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.bean.ImageListEntity;
import com.dorderia.haotu.ui.CategoryImageActivity;
import com.dorderia.haotu.utils.DesUtils;
import com.dorderia.haotu.utils.FileUtils;
import com.google.gson.GsonBuilder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    /**
     * Builds CategoryImageActivity for category index 2 with a category name extra, then returns
     * the row count once the wrapped adapter has any rows.
     */
    private static int openCategoryAndWaitForList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryImageActivity.class)
                .putExtra(CategoryImageActivity.EXTRA_INDEX, 2)
                .putExtra(CategoryImageActivity.EXTRA_CAT_NAME, "动物");
        CategoryImageActivity activity = Robolectric.buildActivity(CategoryImageActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        Loopers.idleUntil(() -> adapter.getWrappedAdapter().getCount() > 0);
        return adapter.getWrappedAdapter().getCount();
    }

    @Test
    public void listCacheIsEncryptedReadBackSkippedWhenDamagedAndCleared() throws Exception {
        ImageServiceStub.start();
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "images_cat2");

        int shown = openCategoryAndWaitForList();
        // The file is awaited separately because it may be written after the rows appear.
        Loopers.idleUntil(file::exists);
        String stored = FileUtils.readTextFile(file);
        // "photo_list" appears in the service's answer, as SignedRequestTest checks, so its
        // absence shows the stored text is not the answer as received.
        assertFalse(stored.contains("photo_list"));
        // Gson is set to read only @Expose fields, matching the beans' annotations.
        ImageListEntity cached = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(DesUtils.decrypt(FileCache.readCache(context, "images_cat2")), ImageListEntity.class);
        assertEquals(shown, cached.getImageList().size());
        for (ImageEntity image : cached.getImageList()) {
            assertEquals(2, image.getCatId());
        }

        // Overwriting the file with text that cannot be decrypted must still end with the same
        // rows shown.
        FileUtils.writeTextFile(file, "{damaged");
        assertEquals(shown, openCategoryAndWaitForList());

        FileCache.clearCache(context);
        assertFalse(file.exists());
    }
}
