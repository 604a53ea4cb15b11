/*
 * Keeps the app's Google Play Billing state in static fields shared by every caller: the client,
 * the purchases recorded so far and the SKU details fetched from the store. connect must run
 * first, and MainActivity's instance must be available. Once setup finishes, it asynchronously
 * queries details for three one-time products and two subscriptions, and loads owned purchases of
 * both kinds. Purchases reach the shared list only through handlePurchase, whether from that
 * startup load or from onPurchasesUpdated after a billing flow. wasPurchased, hasInfiniteGas and
 * getBillItems all read that list, and buySku needs the details list to already hold the requested
 * SKU.
 */
package app.bill;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.velvirel.statechangerplugin.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "i";
    /**
     * Created lazily by getInstance. The private constructor keeps it the only instance, and
     * connect registers it as the listener for purchase updates.
     */
    private static BillingManager instance;

    private static com.android.billingclient.api.BillingClient billingClient;
    /**
     * Within this class only handlePurchase adds to it. A purchase reported by both the startup
     * load and a later update is stored twice, but the readers only test membership, so duplicates
     * don't change their answers.
     */
    public static List<Purchase> purchases = new ArrayList<>();
    /**
     * Filled by both detail-query callbacks in whatever order they complete, so one-time and
     * subscription entries may arrive in either order.
     */
    public static List<SkuDetails> skuDetailsList = new ArrayList<>();

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static void connect() {
        // Each call builds a new client and replaces the static one. enablePendingPurchases must
        // be set before build, and the singleton receives every purchase update.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(MainActivity.getInstance())
                .setListener(BillingManager.getInstance())
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished");

                List<String> skuList = new ArrayList<>();
                skuList.add("life");
                skuList.add("gas");
                skuList.add("premium");
                com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType("inapp");
                billingClient.querySkuDetailsAsync(params.build(),
                        (billingResult1, skuDetailsList) -> {
                            Log.d(TAG, "onSkuDetailsResponse");
                            // Results are appended to the shared list first. processSkuDetails,
                            // which only logs, then runs for each entry; an exception from one
                            // entry is logged and the loop moves on.
                            if (skuDetailsList != null) {
                                BillingManager.skuDetailsList.addAll(skuDetailsList);
                            }
                            int i = 0;
                            while (i < Objects.requireNonNull(skuDetailsList).size()) {
                                try {
                                    Log.d(TAG, "skuDetailsList " + i + " SkuDetails " + skuDetailsList.get(i));
                                    BillingManager.getInstance().processSkuDetails(skuDetailsList.get(i));
                                } catch (Exception e) {
                                    Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                                }
                                i++;
                            }
                        });

                // Same steps for the two subscription IDs. This request is in flight alongside the
                // one above, so the shared list's order depends on which callback fires first.
                List<String> skuSubList = new ArrayList<>();
                skuSubList.add("infinite_gas_monthly");
                skuSubList.add("infinite_gas_yearly");
                com.android.billingclient.api.SkuDetailsParams.Builder params2 = com.android.billingclient.api.SkuDetailsParams.newBuilder();
                params2.setSkusList(skuSubList).setType("subs");
                billingClient.querySkuDetailsAsync(params2.build(),
                        (billingResult1, skuDetailsList) -> {
                            Log.d(TAG, "onSkuDetailsResponse");
                            if (skuDetailsList != null) {
                                BillingManager.skuDetailsList.addAll(skuDetailsList);
                            }
                            int i = 0;
                            while (i < Objects.requireNonNull(skuDetailsList).size()) {
                                try {
                                    Log.d(TAG, "skuDetailsList " + i + " SkuDetails " + skuDetailsList.get(i));
                                    BillingManager.getInstance().processSkuDetails(skuDetailsList.get(i));
                                } catch (Exception e) {
                                    Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                                }
                                i++;
                            }
                        });
                // queryPurchases returns owned purchases synchronously. Subscriptions and then
                // one-time items are therefore recorded before fetchUserInfo runs, even though the
                // SKU detail callbacks may not have arrived yet.
                Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
                handlePurchases(result.getPurchasesList());

                Purchase.PurchasesResult result2 = billingClient.queryPurchases("inapp");
                handlePurchases(result2.getPurchasesList());

                MainActivity.getInstance().fetchUserInfo();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Scans every SKU of every recorded purchase and returns true if any is one of the two
     * infinite-gas subscriptions or premium. For example, purchases [life] and [premium] give
     * true, while [gas] alone gives false. The flag only goes from false to true, so later SKUs
     * cannot reset it.
     */
    public static boolean hasInfiniteGas() {
        boolean hasInfiniteGas = false;
        if (purchases != null) {
            for (Purchase purchase1 : purchases) {
                Log.d(TAG, String.valueOf(purchase1.getSkus()));
                List<String> skuList = purchase1.getSkus();
                for (String skuCode : skuList) {
                    if (!hasInfiniteGas && (skuCode.equals("infinite_gas_monthly") || skuCode.equals("infinite_gas_yearly") || skuCode.equals("premium"))) {
                        hasInfiniteGas = true;
                    }
                }
            }
        }
        return hasInfiniteGas;
    }

    /**
     * Only purchases in the purchased state are appended to the shared list. The switch that
     * follows only logs each SKU, so that list entry is what wasPurchased and hasInfiniteGas later
     * see.
     */
    public static void handlePurchase(Purchase purchase) {
        Log.d(TAG, "Purchase finished: " + purchase);

        Log.d(TAG, "purchase.getPurchaseState " + purchase.getPurchaseState());
        Log.d(TAG, "purchase.getOrderId " + purchase.getOrderId());
        Log.d(TAG, "purchase.getOriginalJson " + purchase.getOriginalJson());
        Log.d(TAG, "purchase.getSkus " + purchase.getSkus());
        Log.d(TAG, "purchase.getDeveloperPayload " + purchase.getDeveloperPayload());

        // only completed purchases (PurchaseState.PURCHASED) grant items
        if (purchase.getPurchaseState() != 1) {
            Log.d(TAG, "Purchase is not in the purchased state; not granting items.");
            return;
        }

        BillingManager.purchases.add(purchase);

        List<String> skuList = purchase.getSkus();

        for (String s: skuList) {
            Log.d(TAG, s);
            switch (s) {
                case "life":
                    Log.d(TAG, "Purchase is feelrio. Congratulating user.");
                    break;
                case "premium":
                    Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                    break;
                case "infinite_gas_monthly":
                    Log.d(TAG, "Infinite gas MONTHLY subscription purchased.");
                    // falls through to the yearly case
                case "infinite_gas_yearly":
                    Log.d(TAG, "Infinite gas YEARLY subscription purchased.");
                    break;
                case "gas":
                    Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                    break;
            }
        }
    }

    /**
     * Accepts a null list and ignores it; otherwise each purchase goes through handlePurchase in
     * list order.
     */
    public static void handlePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase1 : purchases) {
                Log.d(TAG, String.valueOf(purchase1.getSkus()));

                handlePurchase(purchase1);
            }
        }
    }



    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchaseList) {
        Log.d(TAG, "Consumption successful. onPurchasesUpdated.");

        // Code 0 with a non-null list records each purchase through handlePurchase. Code 1, the
        // user-cancel case named in the log, and every other code are only logged. A code 0 with a
        // null list falls to the last branch.
        int responseCode = billingResult.getResponseCode();

        if (responseCode == 0 && purchaseList != null) {
            for (Purchase purchase1 : purchaseList) {
                List<String> skuList = purchase1.getSkus();

                for (String s: skuList) {
                    Log.d(TAG, s);
                }

                handlePurchase(purchase1);
            }

        } else if (responseCode == 1) {
            Log.d(TAG, "Consumption successful. USER_CANCELED.");

        } else {
            Log.d(TAG, "Consumption successful. BillingResponseCode.NOT_OK");
        }
    }

    /**
     * Builds a fresh list with one BillItem per cached SkuDetails, in cached order. Each item's
     * purchased flag comes from wasPurchased at call time. Before the detail queries finish, the
     * result is empty or partial.
     */
    public ArrayList<BillItem> getBillItems() {
        ArrayList<BillItem> arrList = new ArrayList<>();

        int i = 0;
        while (i < skuDetailsList.size()) {
            Log.d(TAG, String.format("skuDetails.was %d", wasPurchased(skuDetailsList.get(i).getSku()) ? 1 : 0));
            Log.d(TAG, "skuDetails.getSku " + skuDetailsList.get(i).getSku());
            Log.d(TAG, "skuDetails.getTitle " + skuDetailsList.get(i).getTitle());
            Log.d(TAG, "skuDetails.getDescription " + skuDetailsList.get(i).getDescription());
            Log.d(TAG, "skuDetails.getPrice " + skuDetailsList.get(i).getPrice());

            arrList.add(new BillItem(wasPurchased(skuDetailsList.get(i).getSku()), skuDetailsList.get(i).getTitle(), skuDetailsList.get(i).getDescription(), skuDetailsList.get(i).getPrice(), skuDetailsList.get(i).getSku()));
            i++;
        }
        return arrList;
    }

    /**
     * Linear search that returns the first entry whose SKU equals skuCode, or null if none
     * matches. An entry whose check throws is logged and skipped.
     */
    public SkuDetails findSkuDetails(List<SkuDetails> skuDetailsList, String skuCode) {
        int i = 0;
        SkuDetails skuDetails;
        while (i < skuDetailsList.size()) {
            try {
                Log.d(TAG, "skuDetailsList " + i + " SkuDetails " + skuDetailsList.get(i).getSku());
                if (skuDetailsList.get(i).getSku().equals(skuCode)) {
                    skuDetails = skuDetailsList.get(i);
                    return skuDetails;
                }
            } catch (Exception e) {
                Log.e(TAG, Objects.requireNonNull(e.getMessage()));
            }
            i++;
        }
        return null;
    }


    public void buySku(Activity activity, String skuCode) {
        Log.d(TAG, "onBuySku " + skuCode);

        // The requested SKU must already be among the fetched details; otherwise findSkuDetails
        // yields null here.
        SkuDetails skuDetails = findSkuDetails(skuDetailsList, skuCode);
        com.android.billingclient.api.BillingFlowParams flowParams =
                com.android.billingclient.api.BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
        // The result is not returned here; it arrives later in onPurchasesUpdated on the listener
        // registered in connect.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    public void processSkuDetails(SkuDetails skuDetails) {
        Log.d(TAG, "onSkuDetailsResponse " + skuDetails);
        Log.d(TAG, "onSkuDetailsResponse skuDetails.getSku " + skuDetails.getSku());
        Log.d(TAG, "onSkuDetailsResponse skuDetails.getDescription " + skuDetails.getDescription());
        Log.d(TAG, "onSkuDetailsResponse skuDetails.getPrice " + skuDetails.getPrice());

        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
    }


    /**
     * Compares skuCode with every SKU of every recorded purchase, so a multi-SKU purchase counts
     * for each of its SKUs. With no recorded purchases it returns false.
     */
    public boolean wasPurchased(String skuCode) {

        for (Purchase elem : purchases) {
            Log.d(TAG, "wasPurchased " + elem.getSkus() + " sku " + skuCode);
            List<String> skuList = elem.getSkus();
            for (String s : skuList) {
                if (s.equals(skuCode)) {
                    return true;
                }
            }
        }
        return false;
    }
}
