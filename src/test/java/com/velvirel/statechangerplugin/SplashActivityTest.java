/*
 * Robolectric tests of SplashActivity's delayed dialog. The first test advances the main looper
 * 500 ms and checks that the expired-trial dialog is showing, that no next screen was started, and
 * that its OK button finishes the activity and closes the dialog. The second test destroys the
 * activity before any looper time passes and checks that no dialog ever appears.
 */
package com.velvirel.statechangerplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theExpiredTrialShowsTheDialogAndOkClosesTheApp() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is posted with a delay, so 500 ms of simulated time must pass before it
        // exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_msg_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.alert_msg_out_date), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingBeforeTheDelayShowsNothing() {
        // Takes the activity through destroy before the delay elapses. The pending dialog must
        // then not show once time advances.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
