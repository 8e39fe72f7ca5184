/*
 * Shows study packages in a two-column grid. A background task turns each package map into a
 * DescriptionItem, including the bullet texts parsed from its "description_for_tag" HTML, and
 * publishes the items one at a time, so the adapter grows item by item on the main thread. The
 * views are set up in onViewCreated, and the adapter and task start in onActivityCreated after
 * that.
 */
package app.store.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.adapter.ProductListAdapter;
import app.store.data.DescriptionItem;

import com.kopykitab.gate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@SuppressLint("ValidFragment")
public class StudyPackageListFragment extends Fragment {

    public RecyclerView recyclerView;
    public ProductListAdapter adapter;

    /**
     * Held by reference and iterated on the background thread, so it should not change while the
     * task runs.
     */
    public List<HashMap<String, String>> packageList = new ArrayList<>();

    public StudyPackageListFragment() {
    }

    public StudyPackageListFragment(List<HashMap<String, String>> packageList) {
        this.packageList = packageList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty; onProgressUpdate fills it one item at a time.
        adapter = new ProductListAdapter(getContext());

        recyclerView.setAdapter(adapter);

        // The thread pool runs this task alongside other AsyncTasks rather than waiting behind
        // them on the default serial executor.
        new LoadProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    public class LoadProductsTask extends AsyncTask<Void, DescriptionItem, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            try {

                for (HashMap<String, String> map : packageList) {
                    List<DescriptionItem> list = new ArrayList<>();

                    // A parse failure for one package leaves its bullet list empty, but the item
                    // is still published.
                    try {
                        String description_for_tag = map.get("description_for_tag");
                        if (description_for_tag != null && !description_for_tag.isEmpty()) {
                            Document document = Jsoup.parse(description_for_tag);
                            ArrayList<Element> listItems = document.select("ul li");

                            for (Element elem : listItems) {
                                list.add(new DescriptionItem(elem.text()));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // One item per map, published in list order, so the grid order matches
                    // packageList.
                    publishProgress(new DescriptionItem(map.get("product_id"),
                            map.get("image"),
                            map.get("name"),
                            map.get("price_1"),
                            map.get("price_2"),
                            map.get("upto_percent"),
                            map.get("href"),
                            list));
                }

                // True once every map is published; an exception outside the inner try gives
                // false, and onPostExecute ignores the value.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onProgressUpdate(DescriptionItem... values) {
            super.onProgressUpdate(values);

            // Each publishProgress call passes exactly one item, so only the first value is read.
            adapter.addItem(values[0]);
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_package_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.study_package_listing_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Two columns per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);

    }
}
