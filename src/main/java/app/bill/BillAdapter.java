/*
 * Binds a list of BillItem objects to RecyclerView rows. Each holder inflates one row layout, and
 * each bind fills the row's lock icon, title, description and buy button from the item at that
 * position. The adapter holds the caller's list by reference rather than a copy, and getItemCount
 * reads its current size on every call.
 */
package app.bill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirel.statechangerplugin.R;

import java.util.ArrayList;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {
    private final ArrayList<BillItem> items;
    /**
     * Indexed by purchase state: 0 selects the closed-lock drawable for items not yet bought, and
     * 1 selects the open-lock drawable for bought ones.
     */
    int lockIcons[] = {R.drawable.ic_baseline_lock_24, R.drawable.ic_baseline_lock_open_24};

    public BillAdapter(ArrayList<BillItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BillViewHolder viewHolder, int position) {
        BillItem newBillItem = this.items.get(position);

        viewHolder.icon.setImageResource(lockIcons[newBillItem.isPurchased() ? 1 : 0]);
        viewHolder.name.setText(newBillItem.getTitle());
        viewHolder.status.setText(newBillItem.getDescription());
        // A purchased item keeps its price as the button text, but the button is disabled.
        viewHolder.buyButton.setEnabled(!newBillItem.isPurchased());
        viewHolder.buyButton.setText(newBillItem.getPrice());
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row layout's params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bill_item_row, viewGroup, false);
        return new BillViewHolder(view);
    }

    /**
     * Looks up the four row views once per inflated row, so each later bind sets them without
     * searching again.
     */
    protected class BillViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView status;
        private final Button buyButton;

        private BillViewHolder(View view) {
            super(view);

            this.icon = view.findViewById(R.id.imageViewIcon);
            this.name = view.findViewById(R.id.textViewName);
            this.status = view.findViewById(R.id.textViewStatus);
            this.buyButton = view.findViewById(R.id.buttonBuyMobile);
        }
    }
}
