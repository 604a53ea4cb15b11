/*
 * Robolectric tests of the shop screen. Each test fills the fake BillingClient with products and,
 * if needed, purchases. It then opens MainActivity on the shop tab and checks the RecyclerView
 * rows, taps and granted purchases. BillingClient and BillingManager keep products and purchases
 * in static state, so setUp must clear them before every test or counts would carry over.
 * Navigation and taps are followed by running the paused main looper, since list updates and
 * billing answers arrive as posted work.
 */
package app.bill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.velvirel.library.ApiClient;
import com.velvirel.statechangerplugin.MainActivity;
import com.velvirel.statechangerplugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BillFragmentTest {
    /**
     * Set by openShop, so tests that read it must open the shop first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // This static preferences holder is pointed at the test application's default preferences
        // before any activity is built.
        ApiClient.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        BillingClient.reset();
        BillingManager.purchases.clear();
        BillingManager.skuDetailsList.clear();
        // Row 0 is the in-app "gas" product and row 1 the "infinite_gas_yearly" subscription, as
        // the tests expect.
        BillingClient.addProduct(new SkuDetails("gas", "inapp", "Gas", "A full tank", "1,00 €"));
        BillingClient.addProduct(new SkuDetails("infinite_gas_yearly", "subs", "Yearly gas", "A year", "9,00 €"));
    }

    /**
     * Builds a new MainActivity on every call, so a second call stands for a recreated main
     * screen.
     */
    private RecyclerView openShop() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_nav_shop).performClick();
        idle();
        return activity.findViewById(R.id.recyclerView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Taps at x 5 and the row's vertical middle: a row at y 100 with height 60 is hit at y
        // 130.
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up go through the list rather than a click on the row, so the list's own touch
        // handling picks the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int lock(View row) {
        // Returns the resource id the lock icon's drawable was made from, which can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsProductsAndLaunchesTheFlowForAnUnboughtOne() {
        RecyclerView list = openShop();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Gas", text(row, R.id.textViewName));
        assertEquals("A full tank", text(row, R.id.textViewStatus));
        assertEquals("1,00 €", text(row, R.id.buttonBuyMobile));
        assertEquals(R.drawable.ic_baseline_lock_24, lock(row));

        tap(list, 0);
        assertEquals("gas", BillingClient.lastLaunchedSku);
        assertTrue(BillingManager.purchases.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRecreatedMainScreenListsEachProductOnce() {
        BillingClient.addPurchase("subs", new Purchase("o1", 1, "infinite_gas_yearly"));
        openShop();
        // The second openShop builds another activity. Still two rows and one purchase means the
        // products and the owned subscription are not added again.
        assertEquals(2, openShop().getChildCount());
        assertEquals(1, BillingManager.purchases.size());
    }

    @Test
    public void aBoughtRowIsOpenAndOnlyToasts() {
        BillingClient.addPurchase("subs", new Purchase("o1", 1, "infinite_gas_yearly"));
        RecyclerView list = openShop();
        View row = list.getChildAt(1);
        assertEquals(R.drawable.ic_baseline_lock_open_24, lock(row));
        assertFalse(row.findViewById(R.id.buttonBuyMobile).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_bill_ads_by_google).getVisibility());

        tap(list, 1);
        assertEquals(activity.getString(R.string.msg_bill_was_purchased), ShadowToast.getTextOfLatestToast());
        assertNull(BillingClient.lastLaunchedSku);
    }

    @Test
    public void onlyAPurchasedPurchaseIsGranted() {
        openShop();
        // A purchase built with 2 instead of 1 does not count. The purchases built with 1 are
        // granted, and a monthly subscription grants infinite gas even though only the yearly one
        // is on sale.
        BillingClient.completePurchase("inapp", new Purchase("o1", 2, "premium"));
        assertFalse(BillingManager.hasInfiniteGas());
        BillingClient.completePurchase("inapp", new Purchase("o2", 1, "gas"));
        assertTrue(BillingManager.getInstance().wasPurchased("gas"));
        assertFalse(BillingManager.hasInfiniteGas());
        BillingClient.completePurchase("subs", new Purchase("o3", 1, "infinite_gas_monthly"));
        assertTrue(BillingManager.hasInfiniteGas());
    }
}
