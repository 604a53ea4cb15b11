/*
 * Shows the purchasable items in a one-column grid, plus a banner ad unless the user already holds
 * an infinite-gas or premium purchase. The item list is built once, when the view is created, from
 * BillingManager's cached SKU details. Details that arrive later are not shown until the view is
 * created again. A tap on a row either shows a toast saying the item is owned or starts the
 * billing flow for its SKU.
 */
package app.bill;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdRequest;

import com.google.android.gms.ads.AdView;
import com.velvirel.statechangerplugin.MainActivity;
import com.velvirel.statechangerplugin.R;

import java.util.ArrayList;

public class BillFragment extends Fragment {
    private static final String TAG = BillFragment.class.getSimpleName();
    RecyclerView recyclerView;
    BillAdapter adapter;
    GridLayoutManager layoutManager;

    /**
     * The position indexes the same list given to the adapter, so it names the tapped row.
     * Ownership is rechecked against the live purchase list rather than the item's stored
     * purchased flag.
     */
    private void onBillItemClick(ArrayList<BillItem> items, View view, int position) {
        String skuTitle = items.get(position).getTitle();
        String skuCode = items.get(position).getSku();
        Log.d(TAG, "skuDetails.getTitle " + skuTitle);
        if (BillingManager.getInstance().wasPurchased(skuCode)) {
            Toast.makeText(requireActivity(), getResources().getString(R.string.msg_bill_was_purchased), Toast.LENGTH_SHORT).show();
        } else {
            BillingManager.getInstance().buySku(MainActivity.getInstance(), skuCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bill_fragment, container, false);


        // Hides the whole ad container, not just the AdView, when the recorded purchases include
        // either infinite-gas subscription or premium.
        if (BillingManager.hasInfiniteGas()) {
            view.findViewById(R.id.layout_bill_ads_by_google).setVisibility(View.GONE);
        } else {
            AdView mAdView = view.findViewById(R.id.bill_ads_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.b(adRequest);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this.requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<BillItem> arrList = BillingManager.getInstance().getBillItems();

        adapter = new BillAdapter(arrList);
        recyclerView.setAdapter(adapter);

        // implement setOnItemClickListener event on item view.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this.getContext(), recyclerView, (itemView, position) -> onBillItemClick(arrList, itemView, position)));

        return view;
    }
}
