/*
 * Builds a store screen for one study category from a JSON object passed in at construction. The
 * screen has four parts: a row of trending products, one study package read from the local
 * recommendations2 table, a vertical list of product sections and a grid of study material types.
 * onCreateView shows a progress bar and, half a second later on the main thread, fills each part.
 * The list parts are parsed by background tasks that publish one item at a time to their adapters
 * on the UI thread. trendingProducts, productTypes and viewAllUrl are filled from data inside that
 * delayed runnable before the code that reads them runs. Product and package-image taps open their
 * links when online, the buy button posts an add-to-cart request whose success opens a web view at
 * the returned redirect, and scroll direction is passed up to StoreActivity.
 */
package app.store.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kopykitab.gate.R;
import com.kopykitab.gate.activity.StoreActivity;
import com.kopykitab.gate.activity.WebViewActivity;
import com.kopykitab.gate.components.Button;

import app.store.adapter.MaterialAdapter;
import app.store.adapter.PackageAdapter;
import app.store.adapter.ProductAdapter;
import app.store.adapter.TrendingAdapter;
import app.store.listener.StoreCallbacks;
import app.store.data.BannerItem;
import app.store.data.CategoryItem;
import app.store.data.DbHelper;
import app.store.data.DescriptionItem;
import app.store.data.MaterialItem;
import app.store.data.ProductItem;
import app.store.data.ProductSection;
import app.store.data.SearchItem;
import app.store.util.AppUtils;
import app.store.util.DialogUtils;
import app.store.util.PrefsManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lint flags fragments with constructor arguments because the system recreates fragments through
 * the empty constructor; after such a recreation data, appContext and customerId are null.
 */
@SuppressLint("ValidFragment")
public class StudyStoreFragment extends Fragment implements StoreCallbacks {
    /**
     * The local table of the customer's study packages; the application class stores them in it.
     */
    public static final String RECOMMENDATIONS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS recommendations2(id INTEGER PRIMARY KEY,product_id INTEGER,parent_id INTEGER,image TEXT,image_2 TEXT,name TEXT,description TEXT,rental_period TEXT,price_1 TEXT,price_2 TEXT,total_save TEXT,upto_percent TEXT,stock_status_id INTEGER,manufacturer_id INTEGER,free_product TEXT,href TEXT,product_type TEXT,features TEXT,description_for_tag TEXT,orders_count INTEGER,orders_count_15_day INTEGER)";
    /**
     * Log tag for the cart request; it holds StoreActivity's simple name.
     */
    private String tag = StoreActivity.class.getSimpleName();
    private TrendingAdapter trendingAdapter;
    private RecyclerView dynamicRecyclerView;
    private ProductAdapter productAdapter;
    private MaterialAdapter materialAdapter;
    /**
     * Set from data's trending_products before TrendingLoadTask starts. showPackageDetails also
     * checks it to decide whether the transparent view is shown, so the trending block must run
     * before the package block.
     */
    private JSONArray trendingProducts;
    /**
     * Set from data's product_type just before MaterialLoadTask starts, because the task reads it
     * on a worker thread.
     */
    private JSONArray productTypes;
    private JSONObject data;
    private ProgressBar progressBar;
    /**
     * Found in showPackageDetails and set back to "Buy" when a cart request ends; it stays null if
     * no package row is shown.
     */
    private Button buyButton;
    private String customerId;
    /**
     * Taken from data's url before showPackageDetails runs, which shows the view-all button only
     * when this is non-empty.
     */
    private String viewAllUrl;
    /**
     * True while a cart request is in flight, so further buy taps do nothing until onPostExecute
     * clears it; the click handler and onPostExecute both run on the main thread.
     */
    private boolean addingToCart = false;
    private Context appContext;
    /**
     * Inflated in onCreateView; the delayed runnable and showPackageDetails find all their views
     * through it.
     */
    private View rootView;

    /**
     * Leaves data, appContext and customerId null. The delayed setup in onCreateView then fails on
     * data at each step, the catches swallow the errors, and the progress bar is still hidden.
     */
    public StudyStoreFragment(){

    }

    /**
     * Reads the customer id from preferences once, here; every later log event and cart request
     * uses this copy.
     */
    public StudyStoreFragment(Context appContext, JSONObject data){
        this.data = data;
        this.appContext = appContext;
        customerId = PrefsManager.getInstance(appContext).getString("CUSTOMER_ID");
    }

    /**
     * The four callbacks from here down to onProductClick satisfy StoreCallbacks and do nothing in
     * this fragment; only product taps act.
     */
    @Override
    public void onBannerClick(BannerItem bannerItem) {

    }

    @Override
    public void onCategoryClick(MaterialItem materialItem) {

    }

    @Override
    public void onSearchItemClick(SearchItem searchItem) {

    }

    @Override
    public void onCategoryItemClick(CategoryItem categoryItem) {

    }

    /**
     * Opens the product's link only when href is non-empty and the device is online; a tap while
     * offline shows the no-connection notice and logs nothing.
     */
    @Override
    public void onProductClick(ProductItem productItem) {
        String href = productItem.getHref();
        if(href != null && !href.equals("")) {
            if(AppUtils.isOnline(appContext)) {
                AppUtils.openUrl(appContext, href);
                AppUtils.logEvent("Store_Top_Sold_Product", productItem.getProductId(), customerId);
            }
            else
                AppUtils.showNoConnection(appContext);
        }
    }

    /**
     * Fills the package detail card from one recommendations2 row, whose keys are the table's
     * column names. Every value may be null. It also wires the image and buy button, which capture
     * productId and hrefPackage.
     */
    private void showPackageDetails(HashMap<String, String> packageData) {
        final String productId = packageData.get("product_id"), hrefPackage = packageData.get("href");
        rootView.findViewById(R.id.study_package_detailed_view).setVisibility(View.VISIBLE);
        // The transparent view is shown only when trending products were loaded first by the
        // delayed runnable.
        if(trendingProducts != null && trendingProducts.length() > 0)
            rootView.findViewById(R.id.study_package_detailed_transparent_view).setVisibility(View.VISIBLE);

        ImageView image = rootView.findViewById(R.id.study_package_detailed_image_view);
        TextView name = rootView.findViewById(R.id.study_package_detailed_name_text_view), price1 = rootView.findViewById(R.id.study_package_detailed_price_1_text_view),
                price2 = rootView.findViewById(R.id.study_package_detailed_price_2_text_view), uptoPercent = rootView.findViewById(R.id.study_package_detailed_save_percent_text_view);
        Button viewAllButton = rootView.findViewById(R.id.study_package_view_all_button);
        // With no url the button gets no listener and keeps whatever visibility the layout gave
        // it.
        if(viewAllUrl != null && !viewAllUrl.equals("")) {
            viewAllButton.setVisibility(View.VISIBLE);
            viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(appContext, viewAllUrl);
                    AppUtils.logEvent("Store_Study_Package_View_All_Button", productId, customerId);
                }
            });
        }
        RecyclerView descriptionsRecycler = rootView.findViewById(R.id.study_package_detailed_descriptions_recycler_view);
        descriptionsRecycler.setHasFixedSize(true);
        descriptionsRecycler.setNestedScrollingEnabled(false);
        // Description tags are laid out two per row.
        descriptionsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        buyButton = rootView.findViewById(R.id.buy_study_package_detailed_button);

        // image_2 is preferred. When it is missing, the image column is used instead and the view
        // is forced to 450 pixels high.
        String imageURL = packageData.get("image_2");
        if(imageURL == null || imageURL.isEmpty()) {
            imageURL = packageData.get("image");
            image.getLayoutParams().height = 450;
            image.requestLayout();
        }
        if(imageURL != null && !imageURL.isEmpty()) {
            image.setImageDrawable(null);
            // Spaces are escaped for the loader, so "a b.png" is requested as "a%20b.png"; the
            // drawable is cleared first so a stale image does not show while loading.
            AppUtils.getImageLoader(getContext()).displayImage(imageURL.replaceAll(" ", "%20"), image);
        }

        name.setText(Html.fromHtml(packageData.get("name")));
        String price1Str = packageData.get("price_1");
        String price2Str = packageData.get("price_2");
        // With both prices present each is shown. With price_1 "500" and price_2 empty, the first
        // view is hidden and "500" appears in the second view.
        if(price2Str != null && !price2Str.equals("") && !price2Str.isEmpty()) {
            price1.setText(price1Str);
            price2.setText(price2Str);
        }
        else {
            price1.setVisibility(View.GONE);
            price2.setText(price1Str);
        }
        // For example "40" is shown as "40% Off", and an empty or missing value hides the label.
        String uptoPercentStr = packageData.get("upto_percent");
        if(uptoPercentStr != null && !uptoPercentStr.isEmpty())
            uptoPercent.setText(uptoPercentStr + "% Off");
        else
            uptoPercent.setVisibility(View.GONE);

        List<DescriptionItem> list = new ArrayList<>();
        String html = packageData.get("description_for_tag");
        if(html != null && !html.isEmpty()) {
            Document doc = Jsoup.parse(html);
            // Every li inside a ul becomes one tag. "<ul><li>Tests</li><li>Notes</li></ul>" gives
            // two items; li elements outside a ul are ignored.
            Elements liElements = doc.select("ul li");
            for(int i=0; i<liElements.size(); i++) {
                Element li = liElements.get(i);
                list.add(new DescriptionItem(li.text()));
            }
            // The adapter is set only when there is description HTML; otherwise the grid stays
            // without an adapter.
            descriptionsRecycler.setAdapter(new PackageAdapter(getContext(), list, false, false));
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image opens the package link only when both the id and a non-empty href
                // exist.
                if(productId != null) {
                    if(hrefPackage != null && !hrefPackage.isEmpty()) {
                        if(AppUtils.isOnline(appContext)) {
                            AppUtils.openUrl(appContext, hrefPackage);
                            AppUtils.logEvent("Image_Study_Package_Detailed_Page_In_Store", productId, customerId);
                        }
                        else
                            AppUtils.showNoConnection(appContext);
                    }
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(productId != null) {
                    if (AppUtils.isOnline(appContext)) {
                        // The flag is raised before the task starts, so a second tap before the
                        // response does nothing; an offline tap leaves the flag untouched.
                        if (!addingToCart) {
                            addingToCart = true;
                            buyButton.setText("Adding to the Cart..");
                            new AddToCartTask(productId).execute();
                            AppUtils.logEvent("Buy_Study_Package_Detailed_Page_In_Store", productId, customerId);
                        }
                    } else
                        AppUtils.showNoConnection(appContext);
                }
            }
        });
    }

    /**
     * Posts one product to the cart off the main thread and, back on the main thread, either opens
     * the returned redirect page or shows a message; the progress dialog spans the request.
     */
    private class AddToCartTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String productId;

        AddToCartTask(String productId) {
            this.productId = productId;
        }

        /**
         * Builds a form-encoded body of product_id, customer_id and login_source, each URL-encoded
         * as UTF-8, and returns the raw response text or null.
         */
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String link = "https://www.store.example/index.php?route=bossthemes/cart/add";
                // customerId comes from preferences in the two-argument constructor; if it is null
                // here, URLEncoder.encode throws, the catch swallows it and a null response
                // reaches onPostExecute, which says the add failed.
                String urlParameters = "product_id=" + URLEncoder.encode(productId, "UTF-8") + "&customer_id=" + URLEncoder.encode(customerId, "UTF-8") +
                        "&login_source=" + URLEncoder.encode("android_app_GATE_NEW", "UTF-8");
                // Whatever postData returns is passed on unchanged; parsing happens in
                // onPostExecute.
                response = AppUtils.postData(getContext(), link, urlParameters);
                Log.i(tag, "Adding Product to Cart" + response);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The flag is cleared before anything that can throw, so the user can always try again
            // after a failed request.
            addingToCart = false;
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                // A null response means the request failed or threw; a message says so.
                if(s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    // getBoolean throws if "success" is missing, and the catch below says the add
                    // failed.
                    if (jsonObject.getBoolean("success")) {
                        // getContext is null if the fragment was detached while the request ran;
                        // then nothing is opened and no message is shown.
                        Context context = getContext();
                        if(context != null && AppUtils.isOnline(context)) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The redirect URL from the response is loaded in WebViewActivity;
                            // getString throws if redirect is missing, which lands in the catch
                            // and shows the failure message.
                            intent.putExtra("web_url", jsonObject.getString("redirect"));
                            intent.putExtra("byPassPermission", true);
                            startActivity(intent);
                            ((Activity) context).getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        }
                    }
                    else
                        DialogUtils.showMessage(jsonObject.getString("message"), getContext());
                }
                else
                    DialogUtils.showMessage("Could not add to the cart. Please try again.", getContext());
            }
            catch (Exception e) {
                e.printStackTrace();
                if(getContext() != null)
                    DialogUtils.showMessage("Could not add to the cart. Please try again.", getContext());
            }
            finally {
                // Runs on every path, so the button text never stays at "Adding to the Cart..".
                if(buyButton != null)
                    buyButton.setText("Buy");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground. The dialog cannot be cancelled, so it
            // stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Adding to the Cart.. Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Turns each trending product JSON object into a ProductItem on a worker thread and hands it
     * to the trending adapter one at a time.
     */
    @SuppressLint("StaticFieldLeak")
    private class TrendingLoadTask extends AsyncTask<Void, ProductItem, Void> {

        protected Void doInBackground(Void... params) {

            try {
                int t = trendingProducts.length();

                if(t > 0) {
                    // A JSONException ends the whole loop. With five items where the third lacks
                    // upto_percent, only the first two appear.
                    for(int n = 0; n < t; n++) {
                        JSONObject o = trendingProducts.getJSONObject(n);
                        // The arguments are passed in a different order here than in
                        // ProductSectionLoadTask, so the two rely on different ProductItem
                        // constructors or field meanings.
                        publishProgress(new ProductItem(o.getString("product_id"),
                                o.getString("image"),
                                o.getString("total_save"),
                                o.getString("price_1"),
                                o.getString("price_2"),
                                o.getString("href"),
                                o.getString("name"),
                                o.getString("rental_period"),
                                o.getString("upto_percent")));
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(ProductItem... values) {
            // Runs on the UI thread; each published item is appended to the adapter as it arrives.
            trendingAdapter.addItem(values[0]);
        }
    }

    /**
     * Parses data's products array, where each section has a name, a url and its own products
     * array, into ProductSection objects for the vertical list.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProductSectionLoadTask extends AsyncTask<Void, ProductSection, Void> {

        protected Void doInBackground(Void... params) {

            try {
                // A missing top-level products key throws here and no sections load at all.
                JSONArray sections = data.getJSONArray("products");
                int c = sections.length();

                for (int i = 0; i < c; i++) {
                    try {
                        JSONObject object = sections.getJSONObject(i);
                        JSONArray products = object.getJSONArray("products");
                        int p = products.length();
                        List<ProductItem> productItems = new ArrayList<>();
                        for (int j = 0; j < p; j++) {
                            JSONObject product = products.getJSONObject(j);
                            productItems.add(new ProductItem(product.getString("product_id"),
                                    product.getString("name"),
                                    product.getString("image"),
                                    product.getString("price_1"),
                                    product.getString("price_2"),
                                    product.getString("href"),
                                    product.getString("rental_period"),
                                    product.getString("upto_percent")));
                        }
                        // Each section is published only after all of its products parse, so a
                        // section with a bad product is dropped; the sections after it still load.
                        publishProgress(new ProductSection(object.getString("name"), productItems, object.getString("url")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(ProductSection... values) {
            // Runs on the UI thread; trendingAdapter and productAdapter are created before their
            // tasks start, so the adapter here is never null.
            productAdapter.addItem(values[0]);
        }
    }

    /**
     * Inflates the layout without attaching it, because the fragment manager attaches the returned
     * view. It schedules the section setup and registers the scroll listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the resource layout into the view container.
        rootView = inflater.inflate(R.layout.store_fragment, container, false);
        progressBar = rootView.findViewById(R.id.store_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The Handler is bound to the main looper because onCreateView runs on the main thread, so
        // all view work in the runnable happens there, 500 ms after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The trending and package sections have their own try, so a failure in one, such
                // as a bad parent_id, skips only that section; the progress bar is still hidden
                // afterwards.
                try {
                    try {
                        // The trending views are shown only when the array exists and has at least
                        // one item.
                        if(data.has("trending_products")) {
                            trendingProducts = data.getJSONArray("trending_products");
                            if(trendingProducts.length() > 0) {
                                TextView tdTitle = rootView.findViewById(R.id.trending_title_txtview);
                                TextView tdDescription = rootView.findViewById(R.id.trending_des_txtview);
                                tdTitle.setVisibility(View.VISIBLE);
                                tdDescription.setVisibility(View.VISIBLE);
                                trendingAdapter = new TrendingAdapter(getActivity(), StudyStoreFragment.this);
                                RecyclerView trendingRecyclerView = rootView.findViewById(R.id.trending_recyclerView);
                                trendingRecyclerView.setVisibility(View.VISIBLE);
                                trendingRecyclerView.setItemViewCacheSize(20);
                                trendingRecyclerView.setDrawingCacheEnabled(true);
                                trendingRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                                ViewCompat.setNestedScrollingEnabled(trendingRecyclerView, false);
                                trendingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                                trendingRecyclerView.setAdapter(trendingAdapter);
                                // THREAD_POOL_EXECUTOR lets the trending, section and material
                                // tasks run in parallel instead of one after another on the
                                // default serial executor.
                                new TrendingLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The package block runs only when data names a parent_id; the view-all
                        // url is read first because showPackageDetails uses it.
                        if(data.has("parent_id")) {
                            String packageId = data.getString("parent_id");
                            if(data.has("url"))
                                viewAllUrl = data.getString("url");
                            // The database is reset, when DbHelper.shouldReset says so, before the
                            // table is ensured, so the query below always runs against a table
                            // created from RECOMMENDATIONS_TABLE_SQL.
                            if(DbHelper.shouldReset(getContext()))
                                DbHelper.reset(getContext());
                            if(DbHelper.ensureTable(getContext(), "recommendations2", RECOMMENDATIONS_TABLE_SQL)) {
                                // parent_id is trimmed and parsed as a long, so " 42 " becomes 42
                                // in the clause; only the first returned row is shown.
                                List<HashMap<String, String>> list = DbHelper.getInstance(appContext).query("recommendations2",
                                        "WHERE parent_id = " + Long.parseLong(packageId.trim()), "orders_count", 1);
                                if(list != null && list.size() > 0) {
                                    HashMap<String, String> packageData = list.get(0);
                                    showPackageDetails(packageData);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dynamicRecyclerView = rootView.findViewById(R.id.dynamic_RecyclerView);
                    dynamicRecyclerView.setItemViewCacheSize(20);
                    dynamicRecyclerView.setDrawingCacheEnabled(true);
                    dynamicRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    ViewCompat.setNestedScrollingEnabled(dynamicRecyclerView, false);
                    dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    // The adapter is attached before the task starts, because onProgressUpdate
                    // writes to productAdapter.
                    productAdapter = new ProductAdapter(getContext(), StudyStoreFragment.this);
                    dynamicRecyclerView.setAdapter(productAdapter);
                    new ProductSectionLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    TextView studyMaterialView = rootView.findViewById(R.id.study_Material_list_Title);
                    // A missing name or product_type throws into the outer catch; the material
                    // grid is then skipped, while the section task already started keeps loading.
                    studyMaterialView.setText("Study Materials of " + data.getString("name"));
                    productTypes = data.getJSONArray("product_type");
                    materialAdapter= new MaterialAdapter(appContext, customerId);
                    RecyclerView recyclerView = rootView.findViewById(R.id.study_Material_recyclerView);
                    recyclerView.setItemViewCacheSize(20);
                    recyclerView.setDrawingCacheEnabled(true);
                    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                    // Study material types are laid out three per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    recyclerView.setAdapter(materialAdapter);
                    new MaterialLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hidden after all the setup, even when some of it failed, because this line sits
                // outside the try.
                progressBar.setVisibility(View.GONE);
            }
        }, 500);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.nested_scroll_view);

        // Tell the store activity which way the content is being scrolled.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x1, int y1, int x0, int y0) {
                // y1 is the new vertical offset and y0 the old one, so moving from 100 to 120
                // reports scrolling down. An unchanged offset reports nothing.
                if(y1 > y0) {
                    // The host must be a StoreActivity; getActivity is null once the fragment is
                    // detached, hence the check.
                    StoreActivity storeActivity = (StoreActivity) getActivity();
                    if(storeActivity != null)
                        storeActivity.onContentScrolledDown();
                }
                if(y1 < y0) {
                    StoreActivity storeActivity = (StoreActivity) getActivity();
                    if(storeActivity != null)
                        storeActivity.onContentScrolledUp();
                }
            }
        });

        return rootView;
    }

    /**
     * Turns each product_type entry's name and url into a MaterialItem for the material grid; a
     * bad entry stops the loop, and only the entries before it are shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class MaterialLoadTask extends AsyncTask<Void, MaterialItem, Void> {

        protected Void doInBackground(Void... params) {
            try {
                int t = productTypes.length();
                if(t > 0){
                    for(int n = 0; n < t; n++)
                        publishProgress(new MaterialItem(productTypes.getJSONObject(n).getString("name"), productTypes.getJSONObject(n).getString("url")));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(MaterialItem... values) {
            // Runs on the UI thread; materialAdapter is created before this task starts.
            materialAdapter.addItem(values[0]);
        }

    }
}
