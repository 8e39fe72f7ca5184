/*
 * Builds its whole view in code as a two-column grid. Its PackageAdapter, in features mode without
 * bullets, shows each feature's title and image, so four features fill two rows.
 */
package app.store.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.adapter.PackageAdapter;
import app.store.data.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the detail page's features pager: up to four features, title and image each.
 */
@SuppressLint("ValidFragment")
public class FeaturePageFragment extends Fragment {

    /**
     * The list starts empty, so the no-argument constructor, which the system uses when it
     * recreates the fragment, gives an empty grid. The other constructor replaces it with the
     * caller's list by reference.
     */
    public List<DescriptionItem> features = new ArrayList<>();

    public FeaturePageFragment() {
    }

    public FeaturePageFragment(List<DescriptionItem> features) {
        this.features = features;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(getContext());
        view.setLayoutManager(new GridLayoutManager(getContext(), 2));
        view.setAdapter(new PackageAdapter(getContext(), features, false, true));
        return view;
    }
}
