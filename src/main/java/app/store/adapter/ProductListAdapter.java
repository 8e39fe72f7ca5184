/*
 * Shows the packages grid by reusing TrendingAdapter's product card and its ViewHolder, stretched
 * to full width and with the card's nested descriptions list turned on. Items arrive one at a time
 * through addItem. Each bind hands the package's own descriptions to a bulleted PackageAdapter. A
 * tap opens the package's href in the web page only when a network is up, and otherwise shows the
 * no-connection toast.
 */
package app.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.data.DescriptionItem;
import app.store.util.AppUtils;

import com.kopykitab.gate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Package cards with their description rows; a tap opens the package's page.
 */
public class ProductListAdapter extends RecyclerView.Adapter<TrendingAdapter.ViewHolder> {
    private final Context context;
    private final List<DescriptionItem> items = new ArrayList<>();

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(DescriptionItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public TrendingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        // The card layout is shared with the horizontal product rows; widening it here makes each
        // package span its parent instead of keeping the card's own width.
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        TrendingAdapter.ViewHolder holder = new TrendingAdapter.ViewHolder(view);
        // Setup that is the same for every package is done once per holder; only the descriptions
        // adapter changes on each bind.
        holder.descriptions.setVisibility(View.VISIBLE);
        holder.descriptions.setLayoutManager(new LinearLayoutManager(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(TrendingAdapter.ViewHolder holder, int position) {
        final DescriptionItem item = items.get(position);
        holder.bind(context, item.image, item.name, item.price1, item.price2, item.uptoPercent);
        holder.descriptions.setAdapter(new PackageAdapter(context, item.descriptions, true, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isOnline(context)) {
                    AppUtils.openUrl(context, item.href);
                } else {
                    AppUtils.showNoConnection(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
