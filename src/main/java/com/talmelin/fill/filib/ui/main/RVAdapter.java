/*
 * Binds a list of ImgItem entries to RecyclerView rows. Each row shows a name, an image that
 * ImgCashLoader loads with a progress bar, and a VIP marker. Clicks and long clicks reach the
 * holder, which passes the row's adapter position to the ItemClickListener set on the adapter. The
 * isSku flag is false by default; when set, it hides the VIP marker on rows bound afterwards.
 */
package com.talmelin.fill.filib.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.ImgCashLoader;
import com.talmelin.fill.filib.lib.dto.ImgItem;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder> {
    private Context context;
    private List<ImgItem> items;
    private ItemClickListener mClickListener;
    private boolean isSku;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public RVAdapter(List<ImgItem> items, Context context) {
        this.items = items;
        this.context = context;
        isSku = false;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, int i) {
        ImgItem imgItem = items.get(i);

            personViewHolder.item_name.setText(imgItem.name);

            // The image view, the progress bar and the loader created below all receive the same
            // position i.
            personViewHolder.image.setTag(i);
            personViewHolder.item_pb.setTag(i);
            personViewHolder.item_pb.setVisibility(View.VISIBLE);

            // Rows are recycled, so the placeholder replaces the previous item's picture before
            // the new load starts.
            personViewHolder.image.setImageResource(R.drawable.null_draw);

            // A new loader task is created and started on every bind, with imgItem.file as its
            // input.
            ImgCashLoader imgLoader = new ImgCashLoader(context, personViewHolder.image, personViewHolder.item_pb, i);
            imgLoader.execute(imgItem.file);


        // vip is a Boolean that may be null, and null counts as not VIP. For example, vip true
        // with isSku false shows the marker, and vip true with isSku true hides it. Both branches
        // set visibility so that a recycled row never keeps the state of the item it showed
        // before.
        if ((imgItem.vip != null && imgItem.vip) && !isSku) {
            personViewHolder.isVip.setVisibility(View.VISIBLE);
        } else {
            personViewHolder.isVip.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;  // only one view type
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView item_name;
        ImageView image;
        ProgressBar item_pb;
        View isVip;

        PersonViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            item_name = itemView.findViewById(R.id.item_name);
            item_pb = itemView.findViewById(R.id.item_pb);
            isVip = itemView.findViewById(R.id.item_vip);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and the listener receives that value as is.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The result tells the view whether the long click was consumed. Without a listener,
            // false lets the event pass on.
            if (mClickListener != null)
                return mClickListener.onLongClick(v, getAdapterPosition());
            else return false;
        }

    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callbacks for item clicks and long clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        boolean onLongClick(View view, int position);
    }


    /**
     * There is no notify call here, so rows already on screen keep their marker until they are
     * bound again.
     */
    public void setSku(boolean sku) {
        isSku = sku;
    }
}
