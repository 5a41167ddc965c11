/*
 * Checks the category tab of the main screen and the per-category image screen. setUp builds the
 * main screen, switches to the second tab and waits until the container holds two rows, each with
 * a left (tv1/item1) and right (tv2/item2) slot. openCity taps the right slot of the second row
 * and returns the intent that tap started, which the other tests feed into CategoryImageActivity.
 * The later tests write DesUtils-encrypted cache files and use ImageServiceStub.answer to swap the
 * reply while a try block is open, covering a corrupt category cache, an odd category count and
 * replies with no image list.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.utils.DesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private MainActivity main;
    private ViewGroup rows;

    @Before
    public void setUp() throws Exception {
        ImageServiceStub.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab2).performClick();
        rows = (ViewGroup) main.findViewById(R.id.container);
        // Four categories at two per row make two rows; waiting on the count rather than a fixed
        // delay lets the load finish at its own pace.
        Loopers.idleUntil(() -> rows.getChildCount() == 2);
    }

    /** Taps the second category of the second row (城市, the 4th) and returns what it started. */
    private Intent openCity() {
        rows.getChildAt(1).findViewById(R.id.item2).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the label of the given row; id picks the left (tv1) or right (tv2) slot.
     */
    private String name(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOfTwoCategoriesAndTapOpensCategoryByPosition() {
        assertEquals("风景 动物 美食 城市",
                name(0, R.id.tv1) + " " + name(0, R.id.tv2) + " " + name(1, R.id.tv1) + " " + name(1, R.id.tv2));
        Intent started = openCity();
        assertEquals(CategoryImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("城市", started.getStringExtra(CategoryImageActivity.EXTRA_CAT_NAME));
        // The index extra follows the tapped position counted from 1, as row*2 + slot: row 1,
        // right slot gives 4, and in the third test row 2, left slot gives 5.
        assertEquals(4, started.getIntExtra(CategoryImageActivity.EXTRA_INDEX, -1));
    }

    @Test
    public void categoryScreenListsOnlyThatCategoryEndsAndGoesBack() {
        CategoryImageActivity activity = Robolectric.buildActivity(CategoryImageActivity.class, openCity()).setup().get();
        assertEquals("城市", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The screen is built from openCity's intent, so every loaded image must belong to
        // category 4.
        Loopers.idleUntil(() -> a.getWrappedAdapter().getCount() == 16);
        for (int i = 0; i < 16; i++) {
            ImageEntity image = (ImageEntity) a.getWrappedAdapter().getItem(i);
            assertEquals(4, image.getCatId());
            // Position i holds IdInCat 16 - i, so the list runs newest first: i = 0 gives 16 and i
            // = 15 gives 1.
            assertEquals(16 - i, image.getIdInCat());
        }
        // The first page is cached in a file named after the category index, here images_cat4.
        assertTrue(new File(activity.getCacheDir(), "images_cat4").exists());

        // The footer is the last position of the wrapping adapter, not of the inner one; tapping
        // its content asks for the next page.
        a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        Loopers.idleUntil(() -> activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        // After the no-more-data toast nothing was appended, so the count stays at sixteen.
        assertEquals(16, a.getWrappedAdapter().getCount());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badCacheIsPassedOverAndAnOddLastCategoryGetsARowOfItsOwn() throws Exception {
        // The category cache is filled with an encrypted non-JSON body before the screen is built,
        // so startup must pass over that cache and still show the answered categories.
        Files.write(new File(main.getCacheDir(), "category").toPath(), DesUtils.encrypt("<html>").getBytes("UTF-8"));
        StringBuilder cats = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            cats.append(i > 1 ? "," : "").append("{\"CatId\":").append(i).append(",\"CatName\":\"c").append(i).append("\"}");
        }
        // The reply lists five categories; the override lasts only while the try block is open.
        try (AutoCloseable reply = ImageServiceStub.answer("{\"catList\":[{\"CatList\":[" + cats + "]}]}")) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            rows = (ViewGroup) main.findViewById(R.id.container);
            // Five categories at two per row need three rows: 2 + 2 + 1.
            Loopers.idleUntil(() -> rows.getChildCount() == 3);
        }
        assertEquals("c5", name(2, R.id.tv1));
        // The lone fifth category takes the left slot, and the right slot is made INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.item2).getVisibility());
        rows.getChildAt(2).findViewById(R.id.item1).performClick();
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra(CategoryImageActivity.EXTRA_INDEX, -1));
    }

    @Test
    public void repliesWithoutAnImageListEndLoadingAndKeepTheCachedPage() throws Exception {
        // The intent is taken before the cache is written; the screen reads images_cat4 only when
        // it is built inside the loop.
        Intent city = openCity();
        // A cached page holding one image (id 60) is written for category 4; the replies below
        // lack a photo list, so this page must survive them.
        Files.write(new File(main.getCacheDir(), "images_cat4").toPath(),
                DesUtils.encrypt("{\"photo_list\":[{\"id\":60,\"CatId\":4,\"IdInCat\":9}]}").getBytes("UTF-8"));
        // An empty body and a non-JSON body are each tried as a reply without an image list.
        for (String body : new String[] {"", "<html>"}) {
            try (AutoCloseable reply = ImageServiceStub.answer(body)) {
                CategoryImageActivity activity = Robolectric.buildActivity(CategoryImageActivity.class, city).setup().get();
                ListView list = (ListView) activity.findViewById(R.id.list);
                HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
                View footer = a.getView(a.getCount() - 1, null, list);
                footer.findViewById(R.id.xlistview_footer_content).performClick();
                // The progress bar turning GONE shows that loading ended even though the reply
                // added nothing.
                Loopers.idleUntil(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
                assertEquals(1, a.getWrappedAdapter().getCount());
                assertEquals(60, ((ImageEntity) a.getWrappedAdapter().getItem(0)).getId());
            }
        }
    }
}
