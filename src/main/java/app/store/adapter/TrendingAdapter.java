/*
 * Shows product cards for the trending list and, through ProductAdapter, for each store section.
 * Items are appended by addItem, which notifies the new last position. Binding delegates the
 * card's fields to ViewHolder.bind, which ProductListAdapter also calls with package data. Taps
 * are forwarded untouched to StoreCallbacks.onProductClick with the bound item. The descriptions
 * field is looked up for every card, but only ProductListAdapter shows it.
 */
package app.store.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.store.data.ProductItem;
import app.store.listener.StoreCallbacks;
import app.store.util.AppUtils;

import com.kopykitab.gate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Product cards; a tap is handed to the store's callbacks.
 */
public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.ViewHolder> {
    private final Context context;
    private final StoreCallbacks callbacks;
    private final List<ProductItem> items = new ArrayList<>();

    public TrendingAdapter(Context context, StoreCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void addItem(ProductItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductItem item = items.get(position);
        holder.bind(context, item.image, item.name, item.price1, item.price2, item.uptoPercent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured as final on each bind, so a recycled holder's listener is
                // replaced and reports the product the holder now shows.
                callbacks.onProductClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A product card, also used for the packages grid.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView price1;
        public TextView price2;
        public TextView percent;
        public RecyclerView descriptions;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.product_image);
            name = view.findViewById(R.id.product_name);
            price1 = view.findViewById(R.id.product_price_1);
            price2 = view.findViewById(R.id.product_price_2);
            percent = view.findViewById(R.id.product_percent);
            descriptions = view.findViewById(R.id.product_descriptions);
        }

        /**
         * As on the package pages, a single price shows in the second price's place.
         */
        public void bind(Context context, String imageUrl, String name, String price1, String price2, String uptoPercent) {
            // With no address the image view is left untouched and nothing loads; spaces are
            // encoded as %20 before loading.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                AppUtils.getImageLoader(context).displayImage(imageUrl.replaceAll(" ", "%20"), image);
            }
            // The name may carry HTML markup or entities, which fromHtml turns into styled text;
            // for example, "A &amp; B" shows as "A & B".
            this.name.setText(Html.fromHtml(name));
            // price1 "499" with an empty price2 leaves only the second view, reading "499"; with
            // price2 "299", both views show "499" and "299".
            boolean onePrice = price2 == null || price2.isEmpty();
            this.price1.setVisibility(onePrice ? View.GONE : View.VISIBLE);
            this.price1.setText(price1);
            this.price2.setText(onePrice ? price1 : price2);
            // The view is hidden when there is no discount; with "40" it reads "40% Off".
            percent.setVisibility(uptoPercent == null || uptoPercent.isEmpty() ? View.GONE : View.VISIBLE);
            percent.setText(uptoPercent + "% Off");
        }
    }
}
