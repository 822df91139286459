/*
 * Shows a flat list of RackItem entries as a grid of rows with three slots each, so a
 * RecyclerView's row count and positions are rows, not items. Row r shows items r*3, r*3+1 and
 * r*3+2, and a tap on a slot passes that item's target string to the RackItemListener. setListener
 * must be called before any slot is tapped, because every click handler calls the listener.
 */
package app.cabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;

import java.util.ArrayList;

public class RackAdapter extends RecyclerView.Adapter<RackAdapter.RackViewHolder> {

    LayoutInflater inflater;
    /**
     * The list is stored as passed, so a later change to it only shows once the adapter is
     * notified.
     */
    ArrayList<RackItem> items;
    RackItemListener listener;

    public RackAdapter(Context context, ArrayList<RackItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    // Each row holds up to three items.
    @Override
    public int getItemCount() {
        // Rounds the row count up: 7 items give 7/3 = 2 full rows, and the remainder of 1 adds a
        // third row. An empty list gives 0 rows.
        int count = items.size() / 3;
        if (items.size() % 3 != 0)
            count = count + 1;
        return count;
    }

    @Override
    public void onBindViewHolder(final RackViewHolder holder, int index) {
        // The index here is a row, so each of the three slots maps to item index*3 + position; for
        // row 2 of 7 items, slot 0 gets item 6 and slots 1 and 2 would be items 7 and 8, which are
        // past the end.
        for (int position = 0; position < 3; position++) {
            // Slots beyond the end of the list are hidden, since a recycled holder may still hold
            // a previous row's item there. Slot 0 of a row is always in the list.
            if ((index * 3 + position) < items.size()) {
                final RackItem item = items.get(index * 3 + position);
                if (position == 0) {
                    holder.iconView1.setImageResource(item.iconRes);
                    holder.labelView1.setText(item.label);
                    // The click handler captures this slot's item, and each bind replaces the
                    // earlier handler, so a recycled row never reports the item it showed before.
                    holder.itemLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(item.target);
                        }
                    });
                    // A reused holder may have hidden this slot for a shorter last row, so it is
                    // made visible again on every bind.
                    holder.itemLayout1.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    holder.iconView2.setImageResource(item.iconRes);
                    holder.labelView2.setText(item.label);
                    holder.itemLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(item.target);
                        }
                    });
                    holder.itemLayout2.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    holder.iconView3.setImageResource(item.iconRes);
                    holder.labelView3.setText(item.label);
                    holder.itemLayout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(item.target);
                        }
                    });
                    holder.itemLayout3.setVisibility(View.VISIBLE);
                }
            } else if (position == 1) {
                // INVISIBLE, not GONE, keeps the empty slot's space so the remaining items keep
                // the same width and place as in full rows.
                holder.itemLayout2.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                holder.itemLayout3.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the layout parameters of the layout's root, so they are
        // set explicitly on the next line.
        RackViewHolder holder = new RackViewHolder(inflater.inflate(R.layout.app_cabinet_rack, null));
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return holder;
    }

    public void setListener(RackItemListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the layout, icon and label views of the three slots, looked up once per inflated row
     * so binding needs no further lookups.
     */
    class RackViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView iconView1;
        TextView labelView1;
        LinearLayout itemLayout1;

        AppCompatImageView iconView2;
        TextView labelView2;
        LinearLayout itemLayout2;

        AppCompatImageView iconView3;
        TextView labelView3;
        LinearLayout itemLayout3;

        public RackViewHolder(View itemView) {
            super(itemView);
            itemLayout1 = (LinearLayout) itemView.findViewById(R.id.item1);
            itemLayout2 = (LinearLayout) itemView.findViewById(R.id.item2);
            itemLayout3 = (LinearLayout) itemView.findViewById(R.id.item3);
            iconView1 = (AppCompatImageView) itemView.findViewById(R.id.iv_item1);
            iconView2 = (AppCompatImageView) itemView.findViewById(R.id.iv_item2);
            iconView3 = (AppCompatImageView) itemView.findViewById(R.id.iv_item3);
            labelView1 = (TextView) itemView.findViewById(R.id.tv_item1);
            labelView2 = (TextView) itemView.findViewById(R.id.tv_item2);
            labelView3 = (TextView) itemView.findViewById(R.id.tv_item3);
        }
    }

    /**
     * Receives the target string of the tapped item.
     */
    public interface RackItemListener {
        public void onItemClick(String target);
    }

}
