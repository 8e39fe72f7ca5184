/*
 * Holds the store page's study-material kinds in a list that only grows through addItem, which
 * announces each new last position so the RecyclerView inserts just that cell. Each cell's root
 * view is itself the TextView showing the kind's name. A tap opens the kind's address in the
 * in-app web page and logs a Store_Study_Material event carrying the name and the customer id
 * given at construction.
 */
package app.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.store.data.MaterialItem;
import app.store.util.AppUtils;

import com.kopykitab.gate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of study material, a cell each; a tap opens the kind's page.
 */
public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final String customerId;
    private final List<MaterialItem> items = new ArrayList<>();

    public MaterialAdapter(Context context, String customerId) {
        this.context = context;
        this.customerId = customerId;
    }

    public void addItem(MaterialItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. No child
        // views are looked up, since binding casts itemView straight to TextView, so the layout's
        // root must be one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_material, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MaterialItem item = items.get(position);
        ((TextView) holder.itemView).setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(context, item.url);
                AppUtils.logEvent("Store_Study_Material", item.name, customerId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
