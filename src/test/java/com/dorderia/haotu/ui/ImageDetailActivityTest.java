/*
 * Checks the image detail screen as reached through the intent NavigationHelper builds. open makes
 * a bare caller activity, lets NavigationHelper start the detail screen with an image list and an
 * index, and builds ImageDetailActivity from that intent. menu opens the more popup and returns
 * one item. awaitToast waits until the latest toast shows a given string resource. image builds
 * entities whose three source URLs differ only by suffix, and FavoriteFragmentTest reuses it. The
 * tests cover paging and captions, the favorite toggle, wallpaper, download through the media
 * store and the share chooser.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorderia.haotu.DataManager;
import com.dorderia.haotu.DbManager;
import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.utils.NavigationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    /**
     * Prefix of every source URL that image builds; MD5_1 and the share links depend on it staying
     * as is.
     */
    private static final String PIC = "http://img-service.example/pic/";
    /** MD5 of PIC + "1_l.png". */
    private static final String MD5_1 = "ba694392364405f7307f34448348a73c";

    @Before
    public void setUp() throws Exception {
        ImageServiceStub.start();
    }

    /** An image as the stand-in lists it (id 999 is one it answers 404 for). */
    static ImageEntity image(long id, String caption) {
        // No timestamp or category id is set, so two of these entities with different ids compare
        // as equal in FavoriteFragmentTest.
        ImageEntity e = new ImageEntity();
        e.setId(id);
        e.setSrcLarge(PIC + id + "_l.png");
        e.setSrcMediam(PIC + id + "_m.png");
        e.setSrcSmall(PIC + id + "_s.png");
        e.setCaption(caption);
        return e;
    }

    /** Starts the detail screen with the intent NavigationHelper builds. */
    private static ImageDetailActivity open(int index, ImageEntity... images) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.goImageDetailActivity(caller, Arrays.asList(images), index, ImageDetailActivity.TYPE_ALL);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
    }

    /** Taps the more button and returns the item of the popup it opened. */
    private static TextView menu(Activity activity, int item) {
        activity.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once if the tap showed no popup, rather than clicking into a hidden one.
        assertTrue(popup.isShowing());
        return (TextView) popup.getContentView().findViewById(item);
    }

    private static void awaitToast(int resId) {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        // The wanted text comes from the resource, and the wait keeps running loopers because
        // these toasts appear only after work finishes.
        Loopers.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagerShowsIndexHeaderCaptionAndMenuLabel() {
        ImageDetailActivity activity = open(1, image(22, "c22"), image(23, ""));
        TextView page = (TextView) activity.findViewById(R.id.page);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Index 1 of two opens on the second image, and the header reads position + 1 over the
        // count: "2/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", page.getText().toString());
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            View child = pager.getChildAt(i);
            // The caption container is visible only for an image with a non-empty caption: 22 has
            // "c22", while 23 has "".
            boolean captioned = ((TextView) child.findViewById(R.id.tv_caption)).getText().length() > 0;
            assertEquals(captioned ? View.VISIBLE : View.GONE, child.findViewById(R.id.text_container).getVisibility());
        }
        pager.setCurrentItem(0);
        assertEquals("1/2", page.getText().toString());
        assertEquals("收藏", menu(activity, R.id.view_favorite).getText().toString());
        // a second detail screen leaves the first one's pages as they were
        open(0, image(1, "c1"), image(2, "c2"), image(3, "c3"));
        // A second screen with three images must leave the first pager's count at two.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void favoriteToggleReachesDatabase() {
        ImageDetailActivity activity = open(0, image(1, "c1"));
        // Favorites are keyed by the large source URL.
        String url = PIC + "1_l.png";
        menu(activity, R.id.view_favorite).performClick();
        // The toast shows at the tap, before the database holds the row, so the database is polled
        // afterwards.
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        Loopers.idleUntil(() -> DbManager.getInstance().isFavorite(url));
        ImageEntity stored = DbManager.getInstance().fetchAllFavorite().get(0);
        assertEquals(url, stored.getSrcLarge());
        // A stored favorite gets a positive timestamp, which the favorites list orders by.
        assertTrue(stored.getTimestamp() > 0);

        TextView item = menu(activity, R.id.view_favorite);
        // Once favorited, the same item reads as un-favorite, and a second tap clears the URL from
        // both DbManager and DataManager.
        assertEquals("取消收藏", item.getText().toString());
        item.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        Loopers.idleUntil(() -> !DbManager.getInstance().isFavorite(url));
        assertFalse(DataManager.getInstance().isFavorite(url));
    }

    @Test
    public void setWallpaperUsesLargeImageOrReportsFailure() {
        ImageDetailActivity activity = open(0, image(1, "c1"));
        menu(activity, R.id.view_wallpaper).performClick();
        awaitToast(R.string.set_wallpaper_success);
        WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        // Reading the width of the system wallpaper bitmap shows that an image was actually set.
        assertEquals(420, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        // A screen opened on image 999 turns the same action into the failure toast.
        menu(open(0, image(999, "")), R.id.view_wallpaper).performClick();
        awaitToast(R.string.set_wallpager_failed);
    }

    @Test
    public void downloadSavesThroughMediaStoreNamedByMd5() {
        ImageDetailActivity activity = open(0, image(1, "c1"));
        // With storage reported removed, the download stops at once with the no-sdcard toast and
        // no wait.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        menu(activity, R.id.view_download).performClick();
        assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(activity, R.id.view_download).performClick();
        awaitToast(R.string.download_success);
        // The image is saved by an insert into the external images table, and its display name is
        // MD5_1.
        ShadowContentResolver.InsertStatement insert =
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(MD5_1, insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        menu(open(0, image(999, "")), R.id.view_download).performClick();
        // Image 999 again ends in the failure toast, here download_failed.
        awaitToast(R.string.download_failed);
    }

    /**
     * The share item starts a chooser that wraps a SEND intent; the SEND intent's text extra is
     * returned.
     */
    private static String share(Activity activity) {
        menu(activity, R.id.view_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareUsesCaptionOrDefaultTextAndTaggedLinks() {
        ImageDetailActivity activity = open(0, image(1, "c1"), image(23, ""));
        // Image 1's caption becomes the share text.
        assertEquals("c1", share(activity));
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
            logs.append(item.msg).append('\n');
        }
        // One log line per share target is expected under the social tag, each with the fixed
        // title and a link whose iuid is characters 8 to 23 of MD5_1 (the middle 16 of 32) and
        // whose f names the target.
        for (String tag : new String[] {"wx", "pyq", "qq", "qzone"}) {
            assertTrue(logs.toString(), logs.toString().contains("title=好图看看，且看且珍惜 targetUrl="
                    + "http://images.example/share?iuid=" + MD5_1.substring(8, 24) + "&f=" + tag + "\n"));
        }
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Image 23 has an empty caption, so the default text is shared instead.
        assertEquals("一大波图片在等着你，快来试试好图看看！", share(activity));
    }
}
