/*
 * Renders a caller-owned list of DescriptionItem rows, reading item.title when features is set and
 * item.text otherwise, so one adapter serves both the feature grid and the package cards'
 * description lists. The list is kept by reference and never copied or changed here, so a caller
 * that alters it must notify the adapter itself.
 */
package app.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.store.data.DescriptionItem;
import app.store.util.AppUtils;

import com.kopykitab.gate.R;

import java.util.List;

/**
 * One row per item: its text (a feature's title when features is set), and its image where it has
 * one. With bullets set, each text starts with a bullet.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
    private final Context context;
    private final List<DescriptionItem> items;
    private final boolean bullets;
    private final boolean features;

    public PackageAdapter(Context context, List<DescriptionItem> items, boolean bullets, boolean features) {
        this.context = context;
        this.items = items;
        this.bullets = bullets;
        this.features = features;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_description, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DescriptionItem item = items.get(position);
        String text = features ? item.title : item.text;
        // The bullet and a space are prepended, so "Intro" shows as "• Intro".
        holder.text.setText(bullets ? "\u2022 " + text : text);
        // Visibility is set in both branches because holders are recycled: a row without an image
        // must hide the view that an earlier row made visible. Spaces in the address become %20,
        // so "a b.png" loads as "a%20b.png".
        if (item.image != null && !item.image.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            AppUtils.getImageLoader(context).displayImage(item.image.replaceAll(" ", "%20"), holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.description_image);
            text = view.findViewById(R.id.description_text);
        }
    }
}
