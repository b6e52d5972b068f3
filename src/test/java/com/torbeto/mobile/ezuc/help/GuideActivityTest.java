/*
 * Checks GuideActivity's four-page pager. The first page shows a skip button, the middle two hide
 * it, and the last shows a start button whose tap finishes the activity. When the activity is
 * opened with the "type" extra set to true, no page shows a button. buttonOfPage moves the pager
 * to a page and reaches into that page's fragment for its btn view.
 */
package com.torbeto.mobile.ezuc.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.torbeto.mobile.ezuc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static ImageView buttonOfPage(GuideActivity activity, int page) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // Jumping without smooth scrolling and then idling the main looper makes the pager create
        // and attach that page's fragment.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentStateAdapter tags page fragments "f" plus the item id. The lookup assumes the id
        // equals the page index, e.g. "f3" for the last page.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + page);
        return f.requireView().findViewById(R.id.btn);
    }

    @Test
    public void fourPagesWithSkipFirstAndStartLastThatFinishes() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getItemCount());

        ImageView skip = buttonOfPage(activity, 0);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // getCreatedFromResId tells which drawable resource the image was loaded from.
        assertEquals(R.drawable.btn_skip, shadowOf(skip.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, buttonOfPage(activity, 1).getVisibility());
        assertEquals(View.GONE, buttonOfPage(activity, 2).getVisibility());

        ImageView start = buttonOfPage(activity, 3);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(R.drawable.btn_start, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertFalse(activity.isFinishing());
        start.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedFromTheHelpPageShowsNeitherButton() {
        // The extra "type" is put as a boolean true, the case the test names as opened from the
        // help page.
        Intent intent = new Intent().putExtra("type", true);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        GuideActivity activity = controller.get();
        for (int page = 0; page < 4; page++) {
            assertEquals(View.GONE, buttonOfPage(activity, page).getVisibility());
        }
    }
}
