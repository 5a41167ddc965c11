/*
 * Runs TestActivity under Robolectric and clicks its mark, favourite-check, list-all and unmark
 * buttons, reading the toasts through ShadowToast. The steps run in order against one activity, so
 * each assertion depends on what the clicks before it left marked.
 */
package com.dorderia.haotu.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorderia.haotu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void marksChecksListsAndUnmarksTypedTextAndIgnoresEmptyText() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The text field is still empty here, so the zero toast count below shows that no button
        // toasts on empty text.
        for (int button : new int[] {R.id.btn_mark, R.id.btn_is_favorate, R.id.btn_show_all, R.id.btn_unmark}) {
            activity.findViewById(button).performClick();
        }
        assertEquals(0, ShadowToast.shownToastCount());

        ((EditText) activity.findViewById(R.id.edit_text)).setText("pic");
        activity.findViewById(R.id.btn_mark).performClick();
        activity.findViewById(R.id.btn_is_favorate).performClick();
        assertEquals("pic is favorite", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_show_all).performClick();
        assertEquals("favorites--->  pic", ShadowToast.getTextOfLatestToast());
        // Unmarking the same text must undo the earlier mark, so the next check reports it as not
        // favourite.
        activity.findViewById(R.id.btn_unmark).performClick();
        activity.findViewById(R.id.btn_is_favorate).performClick();
        assertEquals("pic is not favorite", ShadowToast.getTextOfLatestToast());
    }
}
