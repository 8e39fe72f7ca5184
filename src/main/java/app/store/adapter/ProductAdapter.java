/*
 * Lays out the store page's sections as a vertical list in which each row nests its own horizontal
 * RecyclerView. addItem appends a section and notifies its position. Binding fills a fresh
 * TrendingAdapter with that section's products and shares the StoreCallbacks given here, so a
 * product tap reaches the same handler as the trending list, while a tap on the section name opens
 * the section's address in the web page.
 */
package app.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.data.ProductItem;
import app.store.data.ProductSection;
import app.store.listener.StoreCallbacks;
import app.store.util.AppUtils;

import com.kopykitab.gate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store page's sections: each name over a horizontal list of its products. A tap on the name
 * opens the whole section.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private final Context context;
    private final StoreCallbacks callbacks;
    private final List<ProductSection> sections = new ArrayList<>();

    public ProductAdapter(Context context, StoreCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void addItem(ProductSection section) {
        sections.add(section);
        notifyItemInserted(sections.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductSection section = sections.get(position);
        holder.name.setText(section.name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(context, section.url);
            }
        });
        // A new inner adapter is built on every bind instead of being reused, so a recycled row
        // never shows the products of the section it held before. With three products, three
        // addItem calls fill it before it is attached.
        TrendingAdapter adapter = new TrendingAdapter(context, callbacks);
        for (ProductItem item : section.products) {
            adapter.addItem(item);
        }
        holder.products.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RecyclerView products;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.section_name);
            products = view.findViewById(R.id.section_products);
            // The layout manager is set once per holder, since holders are reused across sections
            // and only the adapter changes on each bind.
            products.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }
}
