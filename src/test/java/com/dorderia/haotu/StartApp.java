/*
 * Starts the local image service, builds MainActivity through its full Robolectric lifecycle,
 * waits until the list has rows, then prints the three tab labels and every non-empty caption.
 */
package com.dorderia.haotu;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): opens the app on the image-service stand-in and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ImageServiceStub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list adapter is a HeaderViewListAdapter around the app's adapter; unwrapping it
        // keeps header and footer rows out of the count and out of the item casts.
        ListAdapter list = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
        Loopers.idleUntil(() -> list.getCount() > 0);
        for (int id : new int[] {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        for (int i = 0; i < list.getCount(); i++) {
            String caption = ((ImageEntity) list.getItem(i)).getCaption();
            if (!caption.isEmpty()) {
                System.out.println(caption);
            }
        }
    }
}
