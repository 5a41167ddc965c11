/*
 * Checks the favorites tab, whose list is fed by DataManager's add and remove calls, written
 * through to DbManager, ordered newest first and paged ten at a time. favoriteList taps the third
 * tab and finds the fragment the pager registered under its switcher tag, so the list belongs to
 * that fragment's view; rows, id and loadMore read through the header and footer wrapper. One long
 * test builds three lists over the same stored favorites: one created empty that grew by adds, one
 * made after twelve were stored, and one remade after a tab switch. It then removes a favorite
 * from the detail screen and checks that the list follows.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.dorderia.haotu.DataManager;
import com.dorderia.haotu.DbManager;
import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    @Before
    public void setUp() throws Exception {
        ImageServiceStub.start();
    }

    private static XListView favoriteList() {
        return favoriteList(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The Favorites tab's list, after a tap on the third tab. */
    private static XListView favoriteList(MainActivity activity) {
        activity.findViewById(R.id.tv_tab3).performClick();
        // The pager's fragment tag ends in its position, so ":2" is the third tab.
        return (XListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(R.id.list);
    }

    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static long id(XListView list, int row) {
        return ((ImageEntity) rows(list).getItem(row)).getId();
    }

    private static void loadMore(XListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
    }

    @Test
    public void listsNewestFirstPagesOlderFollowsChangesAndShowsEmptyView() throws Exception {
        // Built before any favorite exists, so it starts with its empty view shown and the list
        // itself hidden.
        XListView first = favoriteList();
        assertEquals(View.VISIBLE, first.getEmptyView().getVisibility());
        assertEquals(View.GONE, first.getVisibility());
        for (int i = 1; i <= 12; i++) {
            DataManager.getInstance().addFavorite(ImageDetailActivityTest.image(i, "c" + i));
            // The 2 ms pause keeps consecutive adds from sharing a timestamp; equal timestamps
            // compare as equal, as asserted below, so without the pause the newest-first order of
            // ids 1 to 12 would not be fixed.
            Thread.sleep(2);
        }
        // every add reaches the database, even adds in quick succession
        Loopers.idleUntil(() -> DbManager.getInstance().fetchAllFavorite().size() == 12);
        // an add and a remove in quick succession reach the database in that order
        for (int i = 101; i <= 130; i++) {
            DataManager.getInstance().addFavorite(ImageDetailActivityTest.image(i, ""));
            // Removal is keyed by the large source URL, which image(i, "") rebuilds identically
            // each time.
            DataManager.getInstance().removeFavorite(ImageDetailActivityTest.image(i, "").getSrcLarge());
        }
        ImageEntity last = ImageDetailActivityTest.image(13, "");
        DataManager.getInstance().addFavorite(last);
        Loopers.idleUntil(() -> DbManager.getInstance().isFavorite(last.getSrcLarge()));
        // Twelve plus image 13 make thirteen, so none of the thirty add-then-remove pairs left a
        // row behind.
        assertEquals(13, DbManager.getInstance().fetchAllFavorite().size());
        // Removing 13 leaves twelve stored favorites for the lists built below.
        DataManager.getInstance().removeFavorite(last.getSrcLarge());
        // favorites that share a timestamp rank equal
        assertEquals(0, ImageDetailActivityTest.image(1, "").compareTo(ImageDetailActivityTest.image(2, "")));
        // The list that started empty followed every add: 12 rows with the newest, id 12, on top
        // and its empty view hidden.
        assertEquals(12, rows(first).getCount());
        assertEquals(12, id(first, 0));
        assertEquals(View.GONE, first.getEmptyView().getVisibility());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView list = favoriteList(main);
        // A list created with twelve stored shows a first page of ten, ids 12 down to 3.
        assertEquals(10, rows(list).getCount());
        assertEquals(12, id(list, 0));
        assertEquals(3, id(list, 9));
        loadMore(list);
        // loadMore brings the last two, ids 2 and 1; the next tap finds nothing and toasts no more
        // data.
        assertEquals(12, rows(list).getCount());
        assertEquals(1, id(list, 11));
        loadMore(list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_data),
                ShadowToast.getTextOfLatestToast());
        // a list that started empty and grew by adds takes nothing it already shows
        loadMore(first);
        assertEquals(12, rows(first).getCount());
        // the tab's view, made again after a visit to the first tab, pages on from its first page
        main.findViewById(R.id.tv_tab1).performClick();
        XListView again = favoriteList(main);
        assertEquals(10, rows(again).getCount());
        loadMore(again);
        assertEquals(12, rows(again).getCount());

        // Tapping row 0 (id 12) opens the detail screen, whose favorite item then toggles 12 off.
        rows(list).getView(0, null, list).findViewById(R.id.card_list).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
        activity.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.view_favorite).performClick();
        // The list drops the removed image at once: 11 rows with id 11 first.
        assertEquals(11, rows(list).getCount());
        assertEquals(11, id(list, 0));
    }
}
