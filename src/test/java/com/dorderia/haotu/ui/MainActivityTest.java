/*
 * Checks the main screen's tab bar, options menu, setting button and back-key handling in one
 * pass. The selected tab's label is green and the others are black. Tapping a tab moves the pager
 * to that tab's position and swaps the colours. Back must be pressed twice to leave: the first
 * press only toasts a prompt.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorderia.haotu.ImageServiceStub;
import com.dorderia.haotu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        ImageServiceStub.start();
    }

    @Test
    public void launchShowsTabsSwitchesPagesOpensSettingsAndExitsOnSecondBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tab1 = (TextView) activity.findViewById(R.id.tv_tab1);
        TextView tab3 = (TextView) activity.findViewById(R.id.tv_tab3);
        int green = activity.getResources().getColor(R.color.green);
        int black = activity.getResources().getColor(R.color.black);
        assertEquals(green, tab1.getCurrentTextColor());
        assertEquals(black, tab3.getCurrentTextColor());
        // RoboMenu gives onCreateOptionsMenu a menu to inflate into without a running action bar.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));

        tab3.performClick();
        // The third tab maps to pager position 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(green, tab3.getCurrentTextColor());
        assertEquals(black, tab1.getCurrentTextColor());

        activity.findViewById(R.id.btn_setting).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press leaves the activity running and shows the press-again prompt; the
        // second, sent right after, finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出好图看看", ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
