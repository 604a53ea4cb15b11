/*
 * Drives the profile screen of MainActivity. A Google sign-in shows the account and copies it into
 * static ApiClient state, with the stored gender and age choices going into ApiClient.cacheStore.
 * A premium purchase hides the ads, and sign-out relaunches at SplashActivity. The share-email
 * field stores only a well-formed address. Static ApiClient and billing state is reset before each
 * test, and the stored account is cleared after, because both outlive a single activity. start,
 * account and signIn are package-level static so other tests can reuse them.
 */
package com.velvirel.statechangerplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.bill.BillingManager;
import app.statechanger.main.MeasurementData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.velvirel.library.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void setUp() {
        // "#" and false are the signed-out values, which the sign-out test expects to get back.
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ApiClient.separator = "#";
        ApiClient.loggedIn = false;
        ApiClient.cacheStore = new MeasurementData();
        // Billing state is static, so it is cleared to keep an earlier test's purchases from
        // hiding ads here.
        BillingClient.reset();
        BillingManager.purchases.clear();
    }

    @After
    public void forgetAccount() {
        // Runs after every test so an account stored by one test does not show as signed in at the
        // start of the next.
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first 50 ms let start-up posts run before the profile tab is tapped; the second let
        // the profile fragment appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        activity.findViewById(R.id.btn_nav_profile).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    static GoogleSignInAccount account(Uri photo) {
        // Builds an account with id "42" and the given photo, which may be null. The first test
        // expects this id to end up in ApiClient.separator.
        return GoogleSignInAccount.zaa("42", null, "ann@example.com", "Ann", null, null, photo, 0L, "ann", new HashSet<>());
    }

    /** Answers as the sign-in service would. */
    static void signIn(MainActivity activity, GoogleSignInAccount account) {
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Clicking the inner view of the sign-in button starts an activity for result. That
        // request is answered with RESULT_OK and a successful status carrying the account, the way
        // a finished sign-in would return it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(Activity activity) {
        // Assumes the picture is a BitmapDrawable; any other drawable would fail with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.userpicture)).getDrawable()).getBitmap();
    }

    @Test
    public void signInResultShowsTheAccountWithItsPhoto() throws Exception {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        // The picture is 48 pixels wide before sign-in and 64 after the account photo loads, which
        // is how the test tells the photo replaced the starting image.
        assertEquals(48, picture(activity).getWidth());
        assertNotNull(((AdView) activity.findViewById(R.id.ad_view_login)).getRequest());

        // Stored gender "3" and age "42" must become channel 3 and sample count 42 in cacheStore
        // during sign-in.
        ApiClient.prefs.edit().putString("nami_pref_user_gender", "3").putString("nami_pref_user_age", "42").apply();
        signIn(activity, account(Uri.fromFile(new File("src/main/res/drawable/bg_tuto_page_what.png"))));

        assertEquals("Signed in as Ann", text(activity, R.id.status));
        assertEquals("Ann", text(activity, R.id.username));
        assertEquals("ann@example.com", text(activity, R.id.email));
        // After sign-in the separator holds the account id "42" instead of "#".
        assertEquals("42", ApiClient.separator);
        assertTrue(ApiClient.loggedIn);
        assertEquals(3, ApiClient.cacheStore.getChannel());
        assertEquals(42, ApiClient.cacheStore.getSampleCount());
        // The photo loads off the main thread. This polls up to 100 times 20 ms, idling the looper
        // each time, until cacheStore has a payload.
        for (int i = 0; i < 100 && ApiClient.cacheStore.getPayload() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(64, picture(activity).getWidth());
    }

    @Test
    public void accountSignedInAndPremiumBoughtShowOnStart() {
        // As the sign-in service leaves it after a sign-in.
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account(null));
        // An in-app premium purchase that already exists when the activity starts must make the
        // ads layout GONE.
        BillingClient.addPurchase("inapp", new Purchase("o1", 1, "premium"));
        MainActivity activity = start();
        assertEquals("Signed in as Ann", text(activity, R.id.status));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads_by_google).getVisibility());
    }

    @Test
    public void signOutRelaunchesTheAppSignedOut() {
        MainActivity activity = start();
        signIn(activity, account(null));
        activity.findViewById(R.id.sign_out_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("#", ApiClient.separator);
        assertFalse(ApiClient.loggedIn);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the relaunched splash screen start a new task, with
        // nothing signed in behind it.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void choicesAreStoredAndComeBack() {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.spinnerGender)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinnerAge)).setSelection(37);
        // Idling runs the spinners' selection callbacks, which store each position as a string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ApiClient.prefs.getString("nami_pref_user_gender", null));
        assertEquals("37", ApiClient.prefs.getString("nami_pref_user_age", null));

        // A fresh MeasurementData means the selections shown next must come from the stored
        // preferences, not from memory.
        ApiClient.cacheStore = new MeasurementData(); // as in a new process
        MainActivity next = start();
        assertEquals(2, ((Spinner) next.findViewById(R.id.spinnerGender)).getSelectedItemPosition());
        assertEquals(37, ((Spinner) next.findViewById(R.id.spinnerAge)).getSelectedItemPosition());
    }

    @Test
    public void onlyAValidSharedEmailIsStoredAndMyDataOpensThePage() {
        MainActivity activity = start();
        TextView input = activity.findViewById(R.id.edit_share_emails_input);
        input.setText("ann@");
        // "ann@" is incomplete, so nothing is stored and no toast shows. Each text change is
        // checked without any submit action.
        assertEquals("", ApiClient.prefs.getString("pref_play_shared_emails", ""));
        assertNull(ShadowToast.getLatestToast());
        input.setText("bob@example.com");
        assertEquals("bob@example.com", ApiClient.prefs.getString("pref_play_shared_emails", ""));
        assertEquals("Shared with bob@example.com", ShadowToast.getTextOfLatestToast());

        // My data opens the page_url_state_changer address with ACTION_VIEW instead of an activity
        // of this app.
        activity.findViewById(R.id.btn_my_data).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.page_url_state_changer), intent.getDataString());
    }
}
