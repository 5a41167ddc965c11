/*
 * Drives the main list, the detail screen's popup menu and the setting button, then checks that
 * each action left a matching entry in Robolectric's captured log under the analytics tag.
 * assertPictureEvent searches that log for an event line carrying the image's id, category id and
 * large source URL. popupItem reopens the more popup before each item tap. Every picture action is
 * therefore checked against the same image the list row held. The detail screen is built from the
 * intent the row tap started, so the row tap must come first.
 */
package com.dorderia.haotu.stat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.ui.ImageDetailActivity;
import com.dorderia.haotu.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatEventsTest {

    /**
     * A match needs the message to start with "event <name> {" and to hold each field followed by
     * its separator, so "imageId=1," cannot match an entry for id 12. The event name doubles as
     * the assertion message, so a failure names the missing event.
     */
    private static void assertPictureEvent(String event, ImageEntity image) {
        assertTrue(event, ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log ->
                log.msg.startsWith("event " + event + " {") && log.msg.contains("imageId=" + image.getId() + ",")
                        && log.msg.contains("catId=" + image.getCatId() + ",")
                        && log.msg.contains("srcLarge=" + image.getSrcLarge() + "}")));
    }

    private static void popupItem(ImageDetailActivity detail, int id) {
        // Each item tap is preceded by a tap on the more button, and the latest popup window is
        // then taken, so the item clicked always belongs to the popup just shown.
        detail.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void settingButtonAndPictureActionsReachTheAnalyticsStandIn() throws Exception {
        ImageServiceStub.start();
        // Storage is reported mounted so the download item goes past its storage check instead of
        // stopping at the no-sdcard toast seen in ImageDetailActivityTest.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // The list wraps its rows with header and footer views, so rows are read from the inner
        // adapter; position 1 is safe only after the wait for more than one row.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Loopers.idleUntil(() -> rows.getCount() > 1);
        ImageEntity image = (ImageEntity) rows.getItem(1);
        rows.getView(1, null, list).findViewById(R.id.card_list).performClick();
        assertPictureEvent("picture_view", image);

        // The row tap started the detail screen; building it from that intent gives it the same
        // image list and position.
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, detailIntent).setup().get();
        popupItem(detail, R.id.view_favorite);
        assertPictureEvent("picture_favorite", image);
        popupItem(detail, R.id.view_download);
        assertPictureEvent("picture_download", image);
        popupItem(detail, R.id.view_wallpaper);
        assertPictureEvent("picture_set_wallpaper", image);

        // The setting event carries no fields, so an exact match is used.
        main.findViewById(R.id.btn_setting).performClick();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("event btn_setting")));
    }
}
