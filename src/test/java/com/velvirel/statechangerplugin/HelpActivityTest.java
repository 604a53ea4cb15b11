/*
 * Checks HelpActivity as a one-time introduction. It shows a three-page ViewPager, each page with
 * its own title, text and picture, and ignores Back. The next button stores key_config_has_helped
 * and then opens MainActivity and finishes. Once the flag is stored, a later start skips straight
 * to MainActivity.
 */
package com.velvirel.statechangerplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static void assertOpensMain(HelpActivity activity) {
        // getNextStartedActivity returns null when nothing was started, which would fail here with
        // a NullPointerException rather than an assertion message.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsThreePagesAndNextOpensMain() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] titles = {R.string.help_page_title1, R.string.help_page_title2, R.string.help_page_title3};
        int[] texts = {R.string.help_page_text1, R.string.help_page_text2, R.string.help_page_text3};
        int[] pictures = {R.drawable.bg_tuto_page_how, R.drawable.bg_tuto_page_what, R.drawable.bg_tuto_page_why};
        for (int i = 0; i < 3; i++) {
            // instantiateItem builds the page for index i directly, so each page can be checked
            // without swiping the pager.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(activity.getString(titles[i]), ((TextView) page.findViewById(R.id.help_title)).getText().toString());
            assertEquals(activity.getString(texts[i]), ((TextView) page.findViewById(R.id.help_text)).getText().toString());
            ImageView picture = page.findViewById(R.id.help_image);
            // getCreatedFromResId links the shown drawable back to the resource it was loaded
            // from.
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }

        // Both halves of Back are sent, so neither the down nor the up handling may finish the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // The flag is checked before the started activity, since the click both stores the flag
        // and leaves for MainActivity.
        activity.findViewById(R.id.bt_next).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_config_has_helped", false));
        assertOpensMain(activity);
    }

    @Test
    public void aSecondStartGoesStraightToMain() {
        // commit stores the flag synchronously, so it is set before the activity is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("key_config_has_helped", true).commit();
        assertOpensMain(Robolectric.buildActivity(HelpActivity.class).setup().get());
    }
}
