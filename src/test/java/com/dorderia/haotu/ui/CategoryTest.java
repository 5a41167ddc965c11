package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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
        Loopers.idleUntil(() -> rows.getChildCount() == 2);
    }

    /** Taps the second category of the second row (城市, the 4th) and returns what it started. */
    private Intent openCity() {
        rows.getChildAt(1).findViewById(R.id.item2).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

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
        assertEquals(4, started.getIntExtra(CategoryImageActivity.EXTRA_INDEX, -1));
    }

    @Test
    public void categoryScreenListsOnlyThatCategoryEndsAndGoesBack() {
        CategoryImageActivity activity = Robolectric.buildActivity(CategoryImageActivity.class, openCity()).setup().get();
        assertEquals("城市", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        Loopers.idleUntil(() -> a.getWrappedAdapter().getCount() == 16);
        for (int i = 0; i < 16; i++) {
            ImageEntity image = (ImageEntity) a.getWrappedAdapter().getItem(i);
            assertEquals(4, image.getCatId());
            assertEquals(16 - i, image.getIdInCat());
        }
        assertTrue(new File(activity.getCacheDir(), "images_cat4").exists());

        a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        Loopers.idleUntil(() -> activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(16, a.getWrappedAdapter().getCount());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
