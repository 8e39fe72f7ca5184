/*
 * Shows one study package, taken from the first map in the list it is given: an image, the name,
 * one or two prices, a discount badge, a paged set of feature tiles, a list of description lines
 * and a buy button. onViewCreated looks up the views and onActivityCreated fills them, so that
 * order must hold. Features come from a JSON array string, split into pages of four and shown in a
 * ViewPager through FeaturePagerAdapter. Description lines are the texts of "ul li" elements
 * parsed with Jsoup. Buy starts AddToCartTask, which posts the product off the main thread and, on
 * success, opens the returned redirect in WebViewActivity.
 */
package app.store.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kopykitab.gate.R;
import com.kopykitab.gate.activity.LibraryActivity;
import com.kopykitab.gate.activity.WebViewActivity;
import com.kopykitab.gate.components.CircularProgressView;

import app.store.adapter.PackageAdapter;
import app.store.data.DescriptionItem;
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

@SuppressLint("ValidFragment")
public class StudyPackageDetailFragment extends Fragment {
    /**
     * Tag for the log line written after each cart request.
     */
    public String logTag = LibraryActivity.class.getSimpleName();

    /**
     * Supplied by the caller and may be null, so every use is guarded; it is shown while a cart
     * request runs.
     */
    public CircularProgressView progressView;

    /**
     * Only the first map is read; an empty list makes onActivityCreated leave every view unfilled.
     */
    public List<HashMap<String, String>> packageData = new ArrayList<>();
    public ImageView imageView;
    public TextView nameTextView;
    public TextView price1TextView;
    public TextView price2TextView;
    public TextView savePercentTextView;
    public RelativeLayout featuresLayout;
    /**
     * Each inner list is one pager page of at most four items; FeaturePagerAdapter reads its size
     * and entries directly, so it must be filled before the adapter is built.
     */
    public List<List<DescriptionItem>> featureGroups = new ArrayList<>();
    public ViewPager featuresPager;
    public TabLayout featuresDotsTab;
    public RecyclerView descriptionsRecycler;
    public Button buyButton;
    /**
     * Set on a buy tap and cleared in onPostExecute, so repeated taps during a request start no
     * second task.
     */
    public boolean addingToCart = false;
    public String customerId;

    /**
     * Chooses which analytics events are logged and clears the parent layout padding.
     */
    public boolean isRecommendation = false;

    /**
     * Leaves packageData as an empty list, so a fragment made this way shows nothing.
     */
    public StudyPackageDetailFragment() {
    }

    /**
     * Keeps the caller's list and progress view by reference rather than copying them.
     */
    public StudyPackageDetailFragment(CircularProgressView progressView,
                                      List<HashMap<String, String>> list, Boolean recommended) {
        this.progressView = progressView;
        this.packageData = list;
        this.isRecommendation = recommended;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (packageData != null && packageData.size() > 0) {
            final HashMap<String, String> data = packageData.get(0);

            // Read here because the analytics calls and the cart request both need it.
            this.customerId = PrefsManager.getInstance(getContext()).getString("CUSTOMER_ID");

            final String productId = data.get("product_id");

            if (this.isRecommendation) {
                AppUtils.logEvent("Reco_subscription_popup", productId,
                        this.customerId);
            }

            // The second image is preferred; falling back to the main image also fixes the image
            // height at 450 pixels.
            String imageUrl = data.get("image_2");

            if (imageUrl == null || imageUrl.isEmpty()) {
                imageUrl = data.get("image");

                imageView.getLayoutParams().height = 450;
                imageView.requestLayout();
            }

            // Spaces are escaped so the URL loads, e.g. "a b.jpg" becomes "a%20b.jpg".
            if (imageUrl != null && !imageUrl.isEmpty()) {
                imageView.setImageDrawable(null);
                AppUtils.getImageLoader(getContext()).displayImage(imageUrl.replaceAll(" ", "%20"), imageView);
            }

            // The name may hold HTML markup or entities, so it is rendered rather than set as raw
            // text.
            nameTextView.setText(Html.fromHtml(data.get("name")));

            String price1 = data.get("price_1");
            String price2 = data.get("price_2");

            // With no second price, only one price shows: price1 is hidden and its value goes into
            // the price2 view, e.g. price_1 "500" with empty price_2 shows just "500".
            if (price2 == null || price2.equals("") || price2.isEmpty()) {
                price1TextView.setVisibility(View.GONE);
                price2TextView.setText(price1);
            } else {
                price1TextView.setText(price1);
                price2TextView.setText(price2);
            }

            String upToPercent = data.get("upto_percent");

            if (upToPercent == null || upToPercent.isEmpty()) {
                savePercentTextView.setVisibility(View.GONE);
            } else {
                // e.g. "20" becomes "20% Off".
                upToPercent = upToPercent + "% Off";

                savePercentTextView.setText(upToPercent);
            }

            String features = data.get("features");
            if (features != null && !features.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(features);
                    int count = jsonArray.length();
                    if (count > 0) {
                        // Counts items in the current page; it resets when a page fills.
                        int counter = 0;

                        // features are shown four to a page
                        int limit = 4;
                        List<DescriptionItem> page = new ArrayList<>();

                        for (int i = 0; i < count; i++) {
                            // A page is flushed just before a fifth item would join it, so 10
                            // features give pages of 4, 4 and 2; the last page is added after the
                            // loop, so no page is empty.
                            if (counter > 0 && counter % limit == 0) {
                                featureGroups.add(page);
                                page = new ArrayList<>();
                                counter = 0;
                            }

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // getString throws if "title" or "image" is missing, which jumps to
                            // the catch below and skips the pager setup.
                            page.add(new DescriptionItem(jsonObject.getString("title"), jsonObject.getString("image")));
                            counter++;
                        }

                        featureGroups.add(page);
                    }

                    // The child fragment manager ties the page fragments to this fragment rather
                    // than to the activity.
                    featuresPager.setAdapter(new FeaturePagerAdapter(getChildFragmentManager()));

                    // Links the dot tabs to the pager so that there is one dot per page.
                    featuresDotsTab.setupWithViewPager(featuresPager, true);
                    // With several pages, the offscreen limit equals the page count, so every page
                    // stays created while swiping.
                    if (featureGroups != null && featureGroups.size() > 1) {
                        featuresPager.setOffscreenPageLimit(featureGroups.size());
                    } else {
                        Context context = getContext();
                        if (context != null) {
                            float scale = context.getResources().getDisplayMetrics().density;
                            // A single page (or none) fixes the layout at 100 dp, e.g. density 2.0
                            // gives (int) 200.5 = 200 pixels; the dots are hidden because there is
                            // nothing to swipe.
                            featuresLayout.getLayoutParams().height = (int) ((100 * scale) + 0.5f);
                        }
                        featuresDotsTab.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Hides the whole features area when no page was built: the string is missing or
            // empty, the array is empty, or parsing failed before the first page.
            if (featureGroups == null || featureGroups.size() <= 0) {
                featuresLayout.setVisibility(View.GONE);
            }

            // The HTML is reduced to its list item texts, e.g. "<ul><li>A</li><li>B</li></ul>"
            // gives the two items "A" and "B".
            final String description_for_tag = data.get("description_for_tag");
            if (description_for_tag != null && !description_for_tag.isEmpty()) {
                Document document = Jsoup.parse(description_for_tag);
                ArrayList<Element> listItems = document.select("ul li");
                List<DescriptionItem> descriptions = new ArrayList<>();

                for (Element elem : listItems) {
                    descriptions.add(new DescriptionItem(elem.text()));
                }

                PackageAdapter adapter = new PackageAdapter(getContext(), descriptions, true, false);
                descriptionsRecycler.setAdapter(adapter);
            }

            // productId is captured as final so the listener can pass it to the task; nothing
            // happens if it is null or the fragment is detached.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (productId != null && context != null) {
                        if (AppUtils.isOnline(context)) {
                            // Taps while a request is pending are dropped without feedback.
                            if (!addingToCart) {
                                addingToCart = true;

                                // onPostExecute restores the "Buy" label whatever the outcome.
                                buyButton.setText("Adding to the Cart..");
                                new AddToCartTask(productId).execute();

                                // Logs a different event depending on whether this view was opened
                                // as a recommendation.
                                if (isRecommendation) {
                                    AppUtils.logEvent("Reco_subscription_popup_addtocart", productId, customerId);
                                } else {
                                    AppUtils.logEvent("Buy_Study_Package_Detailed_Page", productId, customerId);
                                }

                            }

                        } else {
                            AppUtils.showNoConnection(context);
                        }
                    }

                }
            });
        }
    }

    /**
     * An inner class, so it reads customerId, progressView, buyButton and addingToCart of the
     * enclosing fragment.
     */
    public class AddToCartTask extends AsyncTask<String, String, String> {

        public String productId;

        public AddToCartTask(String productId) {
            this.productId = productId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public String doInBackground(String... params) {
            String response = null;

            try {
                // Fixed cart-add endpoint; the product, customer and a fixed login source go in a
                // form-encoded body.
                String urlToGet = "https://www.bookstore.example/index.php?route=bossthemes/cart/add";

                // Each value is URL-encoded as UTF-8; any exception here, including one from
                // encoding, leaves response null.
                String urlParameters = "product_id=" + URLEncoder.encode(productId, "UTF-8")
                        + "&customer_id=" + URLEncoder.encode(customerId, "UTF-8")
                        + "&login_source=" + URLEncoder.encode("android_app_GATE_NEW",
                        "UTF-8");

                // The reply is expected to be a JSON text that onPostExecute parses.
                response = AppUtils.postData(getContext(), urlToGet, urlParameters);

                Log.i(logTag, "Adding Product to Cart" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Returns null when any step throws; onPostExecute then says the add failed.
            return response;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared before any parsing so that a new tap is allowed after every outcome, even a
            // failed parse.
            addingToCart = false;

            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            try {
                if (s != null) {
                    JSONObject object = new JSONObject(s);
                    // The reply must carry a boolean "success", and then "redirect" on success or
                    // "message" on failure; a missing key throws into the catch below.
                    if (object.getBoolean("success")) {
                        Context context = getContext();
                        // Navigation needs the fragment to be attached and the device to be
                        // online; otherwise only the label is reset.
                        if (context != null && AppUtils.isOnline(context)) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // CLEAR_TOP and NEW_TASK decide how the web view is placed among
                            // existing activities.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("web_url", object.getString("redirect"));
                            // The extra is read by WebViewActivity.
                            intent.putExtra("byPassPermission", true);
                            // After starting the web view, the no-history flag is added to the
                            // intent that started the host activity.
                            StudyPackageDetailFragment.this.startActivity(intent);
                            ((Activity) context).getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        }
                    } else {
                        DialogUtils.showMessage(object.getString("message"), getContext());
                    }
                } else {
                    // A null reply means the background step threw or the post returned nothing.
                    DialogUtils.showMessage("Could not add to the cart. Please try again.", getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An answer that is not JSON or lacks its keys is a failed add too.
                if (getContext() != null) {
                    DialogUtils.showMessage("Could not add to the cart. Please try again.", getContext());
                }
            } finally {
                // Runs after every branch, so the label never stays on "Adding to the Cart..".
                if (buyButton != null) {
                    buyButton.setText("Buy");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_package_detailed_view, container, false);
    }

    /**
     * Views are cached here, and onActivityCreated, which runs later, fills them; that order must
     * hold or the fields are null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.study_package_detailed_image_view);
        nameTextView = view.findViewById(R.id.study_package_detailed_name_text_view);
        price1TextView = view.findViewById(R.id.study_package_detailed_price_1_text_view);
        price2TextView = view.findViewById(R.id.study_package_detailed_price_2_text_view);
        savePercentTextView = view.findViewById(R.id.study_package_detailed_save_percent_text_view);

        featuresLayout = view.findViewById(R.id.study_package_detailed_features_layout);
        featuresPager = view.findViewById(R.id.study_package_detailed_features_view_pager);
        featuresDotsTab = view.findViewById(R.id.study_package_detailed_features_dots_tab_layout);

        descriptionsRecycler = view.findViewById(R.id.study_package_detailed_descriptions_recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        // Nested scrolling is off so the description list moves with the surrounding scroll view
        // and does not scroll on its own.
        descriptionsRecycler.setHasFixedSize(true);
        descriptionsRecycler.setNestedScrollingEnabled(false);
        descriptionsRecycler.setLayoutManager(manager);

        buyButton = view.findViewById(R.id.buy_study_package_detailed_button);

        // In the recommendation view the outer padding is removed.
        if (isRecommendation) {
            View parentLayout = view.findViewById(R.id.parent_relative_layout);
            parentLayout.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Instead of relying on the base class, adds and removes page fragments itself through the
     * given manager, tagging each "fragment:" plus its position and caching it in an array by
     * position.
     */
    public class FeaturePagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;
        public Fragment[] fragments;

        public FeaturePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            // The array is sized once from featureGroups, so pages added to featureGroups later
            // would fall outside it.
            this.fragments = new Fragment[featureGroups.size()];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment for a position if one exists; otherwise it builds a new
            // page from that group.
            if (fragments[position] == null) {
                return new FeaturePageFragment(featureGroups.get(position));
            }

            return fragments[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches a view when the fragment's root view is that view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getCount() {
            return featureGroups.size();
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = getItem(position);
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            // Each page is added in its own transaction, placed into the pager's container id.
            ft.add(container.getId(), fragment, "fragment:" + position);
            ft.commit();
            this.fragments[position] = fragment;
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            // Removes the cached fragment and clears its slot, so the next instantiateItem for
            // that position builds a fresh page.
            ft.remove(this.fragments[position]);
            ft.commit();
            this.fragments[position] = null;
        }

    }

}
