/*
 * Checks the first tab's image list: refresh, caching, paging, captions, the tap into the detail
 * screen and the cache shown by a fresh screen. ids renders the list as a comma string of image
 * ids, and range builds the expected string counting down, so each wait compares whole lists at
 * once. tapFooter asks for the next page, and pull feeds a drag long enough to start a refresh.
 * The order of steps matters: the load-more after the pull checks that paging restarts from the
 * refreshed page.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.bean.ImageListEntity;
import com.dorderia.haotu.utils.DesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {

    @Before
    public void setUp() throws Exception {
        ImageServiceStub.start();
    }

    /** The image ids the list holds, newest first, as "66,65,...". */
    private static String ids(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((ImageEntity) a.getWrappedAdapter().getItem(i)).getId());
        }
        return sb.toString();
    }

    private static String range(int from, int to) {
        StringBuilder sb = new StringBuilder();
        // Counts down inclusively: range(66, 63) is "66,65,64,63", with a comma before every id
        // but the first.
        for (int id = from; id >= to; id--) {
            sb.append(id < from ? "," : "").append(id);
        }
        return sb.toString();
    }

    private static void tapFooter(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
    }

    private static void pull(ListView list) {
        // All four events share one timestamp; only y moves, from 100 to 400, a 300-pixel downward
        // drag.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 250, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void refreshCachesLoadMoreAppendsToTheEndAndTapOpensDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The first page holds ids 66 down to 17, fifty images.
        Loopers.idleUntil(() -> ids(list).equals(range(66, 17)));
        String cache = new String(Files.readAllBytes(new File(activity.getCacheDir(), "images_all").toPath()), "UTF-8");
        // The cache file holds the encrypted page: its raw text lacks the photo_list key, yet
        // DesUtils decrypts it.
        assertFalse(cache.contains("photo_list"));
        assertNotNull(DesUtils.decrypt(cache));

        tapFooter(list);
        // One load-more adds the remaining sixteen, down to id 1; the next only toasts no more
        // data.
        Loopers.idleUntil(() -> ids(list).equals(range(66, 1)));
        tapFooter(list);
        Loopers.idleUntil(() -> activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));

        pull(list);
        // The pull replaces the list with the first page instead of adding to it.
        Loopers.idleUntil(() -> ids(list).equals(range(66, 17)));
        // after a refresh, load more goes on from the fresh page
        tapFooter(list);
        Loopers.idleUntil(() -> ids(list).equals(range(66, 1)));

        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(View.VISIBLE, rows.getView(42, null, list).findViewById(R.id.caption).getVisibility());
        // Position 43 holds id 23 (66 - 43), whose caption is empty, so its caption view is GONE;
        // position 42 (id 24) shows one.
        assertEquals(View.GONE, rows.getView(43, null, list).findViewById(R.id.caption).getVisibility()); // id 23
        rows.getView(3, null, list).findViewById(R.id.card_list).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra(ImageDetailActivity.EXTRA_INDEX, -1));
        assertEquals(ImageDetailActivity.TYPE_ALL, started.getIntExtra(ImageDetailActivity.EXTRA_TYPE, -1));
        ImageListEntity extra = (ImageListEntity) started.getSerializableExtra(ImageDetailActivity.EXTRA_IMAGE_LIST);
        // The extra carries the whole list of 66 together with index 3, so position 3 is id 63.
        assertEquals(63, extra.getImageList().get(3).getId());
        assertEquals(66, extra.getImageList().size());

        // A new screen shows the cache before its request returns: a port that never answers
        // stands in for the image service while it is built.
        String port = System.getProperty("http.proxyPort");
        // Port 0 binds any free loopback port. Pointing http.proxyPort at it lets setup return
        // with the request still pending, so any rows shown come from images_all.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(range(66, 17), ids((ListView) next.findViewById(R.id.list)));
        } finally {
            // The previous port is restored even if the assertion fails, so later tests reach the
            // normal service.
            System.setProperty("http.proxyPort", port);
        }
    }
}
