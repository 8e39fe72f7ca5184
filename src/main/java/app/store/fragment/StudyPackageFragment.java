/*
 * Hosts the study package area: it asks the application object for packages, waits for a callback,
 * then places a detail or list fragment into a frame. loadPackages registers this fragment as the
 * callback and sends the request; it unregisters in onDestroyView. On success the records are read
 * from a local table, ordered by one of two columns depending on recommended: one record opens
 * StudyPackageDetailFragment, more than one opens StudyPackageListFragment, and none shows the
 * flipper's second child with an explore button. On failure the same child shows a refresh button
 * instead, which retries the request.
 */
package app.store.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kopykitab.gate.KopykitabApplication;
import com.kopykitab.gate.R;
import com.kopykitab.gate.components.Button;
import com.kopykitab.gate.components.CircularProgressView;

import app.store.data.DbHelper;
import app.store.listener.StudyPackageCallback;
import app.store.util.AppUtils;
import app.store.util.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class StudyPackageFragment extends Fragment implements StudyPackageCallback {

    public CircularProgressView progressView;
    public ViewFlipper flipper;
    public Button refreshButton;
    public Button exploreButton;

    /**
     * 0 means nothing to show, 1 means one package and 2 means two or more; showPackageFragment
     * uses it to choose the child.
     */
    public int packageCount = 0;
    /**
     * Holds the last loaded flag; the delayed retry runs only while it is true.
     */
    public boolean packagesRequested = true;
    public List<HashMap<String, String>> packageList = new ArrayList<>();
    public Boolean recommended = false;

    /*makes sure the delayed retry of the package request is scheduled
     * only once until the refresh button resets it*/
    public boolean retryPending = true;

    public StudyPackageFragment() {
        // Required empty public constructor
    }

    public StudyPackageFragment(Boolean recommended) {
        this.recommended = recommended;
    }

    /**
     * With loaded false the table is not read, packageCount stays 0 and the empty state with the
     * explore button appears.
     */
    @Override
    public void onPackagesLoaded(boolean loaded) {
        packageCount = 0;
        packagesRequested = loaded;

        if (packagesRequested) {
            if (this.recommended) {
                packageList = DbHelper.getInstance(getContext()).getRecords("recommendations2", null, "orders_count_15_day", 1);
            } else {
                packageList = DbHelper.getInstance(getContext()).getRecords("recommendations2", null, "orders_count", -1);
            }

            if (packageList != null) {
                int count = packageList.size();

                if (count > 0) {
                    // e.g. five records give packageCount 2 and the list fragment; one record
                    // gives the detail view.
                    if (count == 1) {
                        packageCount = 1;
                    } else {
                        packageCount = 2;
                    }

                    progressView.setVisibility(View.GONE);
                    showPackageFragment();
                }
            }
        }

        // Reached when loading was skipped, the read returned null, or it returned no rows.
        if (packageCount == 0) {
            progressView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            exploreButton.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(1);
        }
    }

    /**
     * A failed request offers refresh rather than explore, since trying again may succeed.
     */
    @Override
    public void onPackagesFailed() {
        progressView.setVisibility(View.GONE);
        exploreButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        flipper.setDisplayedChild(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here because the callback touches views that onViewCreated has already cached.
        loadPackages();
    }

    public void loadPackages() {
        final KopykitabApplication app = KopykitabApplication.getInstance();
        app.setPackageCallback(this);
        app.requestPackages();

        // The retry runs once after 4000 ms and only if nothing was found and the fragment is still
        // added. The retried call does not schedule another, because the flag stays false until
        // refresh sets it again.
        if (retryPending) {
            retryPending = false;

            // Posts to the main looper so that the retried request and its UI work run on the UI
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (packagesRequested && packageCount == 0 && isAdded()) {
                        loadPackages();
                    }
                }
            }, 4000);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the application from calling back into a fragment whose views are gone.
        KopykitabApplication.getInstance().removePackageCallback(this);
    }

    /**
     * Uses the activity's fragment manager and replaces whatever the content frame held; nothing
     * happens if the fragment is detached.
     */
    public final void showPackageFragment() {
        if (getActivity() != null) {
            Fragment fragment = null;
            if (packageCount == 1) {
                // Shares this fragment's progress view so that the detail view can show it during
                // a cart request.
                fragment = new StudyPackageDetailFragment(progressView, packageList, recommended);
            } else if (packageCount == 2) {
                fragment = new StudyPackageListFragment(packageList);
            }

            if (fragment != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.study_package_content_frame_layout, fragment);
                ft.commit();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_package_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.study_package_progress_view);
        flipper = view.findViewById(R.id.study_package_view_flipper);
        flipper.setDisplayedChild(0);

        refreshButton = view.findViewById(R.id.study_package_refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context != null) {
                    if (AppUtils.isOnline(context)) {
                        // Re-arms the one-time delayed retry before loading again.
                        retryPending = true;
                        progressView.setVisibility(View.VISIBLE);
                        flipper.setDisplayedChild(0);
                        loadPackages();

                        String customerId = PrefsManager.getInstance(context).getString("CUSTOMER_ID");

                        AppUtils.logEvent("Study_Packages_Not_Found_Refresh", customerId, "");
                    } else {
                        AppUtils.showNoConnection(context);
                    }
                }
            }
        });

        exploreButton = view.findViewById(R.id.study_package_explore_button);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context != null) {
                    // The store opens on every tap; the event is logged only when online.
                    AppUtils.openStore(context);
                    if (AppUtils.isOnline(context)) {
                        String customerId = PrefsManager.getInstance(context).getString("CUSTOMER_ID");

                        AppUtils.logEvent("Study_Packages_Not_Found_Explore_Store", customerId, "");
                    }
                }
            }
        });
    }
}
