/*
 * Checks the settings screen: the version label, the feedback and update items that check
 * connectivity first, the back button and cache clearing. The first test runs each item with a
 * network, then again after the active network is set to null. The second loads one image through
 * the image loader so that its disc cache holds a file. It then clears the cache from the settings
 * screen and checks the progress dialog, the done toast and that the file is gone.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.Loopers;
import com.dorderia.haotu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void versionFeedbackUpdateAndBackFollowTheNetwork() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("当前版本 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        String noNetwork = activity.getString(R.string.no_network);

        activity.findViewById(R.id.view_feedback).performClick();
        // With a network, feedback logs exactly once under the feedback tag, and update toasts
        // no_update.
        assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
        activity.findViewById(R.id.view_update).performClick();
        assertEquals(activity.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        // Without an active network both items stop at the no_network toast, and the feedback log
        // count stays at 1.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.view_feedback).performClick();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
        // The reset makes the next assertion see the update item's own toast rather than the
        // identical one feedback left.
        ShadowToast.reset();
        activity.findViewById(R.id.view_update).performClick();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCacheShowsProgressEmptiesImageDiscCacheAndToasts() throws Exception {
        ImageServiceStub.start();
        String url = "http://img-service.example/pic/1_s.png";
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        boolean[] loaded = new boolean[1];
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                loaded[0] = true;
            }
        });
        Loopers.idleUntil(() -> loaded[0]);
        // The disc cache maps the URL to its file, which must exist before clearing so that its
        // removal can be seen.
        File cached = ImageLoader.getInstance().getDiscCache().get(url);
        assertTrue(cached.exists());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.view_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is showing right after the tap and is dismissed by the time the done toast
        // appears.
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        Loopers.idleUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertFalse(cached.exists());
    }
}
