package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.store.fragment.StudyPackageDetailFragment;
import app.store.fragment.StudyPackageFragment;

import com.kopykitab.gate.R;
import com.kopykitab.gate.activity.LibraryActivity;
import com.kopykitab.gate.activity.WebViewActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail page of a single package, from LibraryActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyPackageDetailTest {

    static StudyPackageDetailFragment open(String customerId, boolean recommended) {
        Screen.signIn(customerId);
        FragmentManager fragments = Screen.start(LibraryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LibraryActivity.class).putExtra(LibraryActivity.EXTRA_RECOMMENDED, recommended)).getSupportFragmentManager();
        Screen.waitFor(() -> fragments.findFragmentById(R.id.study_package_content_frame_layout) != null);
        Screen.waitFor(Screen.after(200));
        return (StudyPackageDetailFragment) fragments.findFragmentById(R.id.study_package_content_frame_layout);
    }

    @Test
    public void onePackageShowsItsPage() {
        StudyPackageDetailFragment page = open("c2", false);
        assertEquals("Mechanical Engineering Complete Package", page.nameTextView.getText().toString());
        assertEquals("Rs. 4,999", page.price1TextView.getText().toString());
        assertEquals("Rs. 2,999", page.price2TextView.getText().toString());
        assertEquals("40% Off", page.savePercentTextView.getText().toString());
        assertNotEquals(450, page.imageView.getLayoutParams().height);
        assertEquals(3, page.descriptionsRecycler.getAdapter().getItemCount());

        // Nine features: pages of 4, 4 and 1, with dots.
        assertEquals(3, page.featuresPager.getAdapter().getCount());
        assertEquals(List.of(4, 4, 1), page.featureGroups.stream().map(List::size).toList());
        assertEquals(View.VISIBLE, page.featuresDotsTab.getVisibility());
        assertEquals(3, page.featuresDotsTab.getTabCount());
        String features = Screen.text(page.featuresPager);
        assertTrue(features, features.contains("\"Video lectures\"") && features.contains("\"Mobile access\""));
        assertEquals(16, page.getView().findViewById(R.id.parent_relative_layout).getPaddingTop());
    }

    @Test
    public void recommendedModeShowsTheTopRecentPackage() {
        StudyPackageDetailFragment page = open("c1", true);
        assertEquals("Electrical Engineering Test Series", page.nameTextView.getText().toString());
        assertEquals(1, Screen.logged("Reco_subscription_popup 102"));
        assertEquals(0, page.getView().findViewById(R.id.parent_relative_layout).getPaddingTop());
        // One price, no discount, no image_2.
        assertEquals(View.GONE, page.price1TextView.getVisibility());
        assertEquals("Rs. 1,999", page.price2TextView.getText().toString());
        assertEquals(View.GONE, page.savePercentTextView.getVisibility());
        assertEquals(450, page.imageView.getLayoutParams().height);
        // Four features: one page, no dots, 100dp high.
        assertEquals(1, page.featuresPager.getAdapter().getCount());
        assertEquals(View.GONE, page.featuresDotsTab.getVisibility());
        assertEquals(100, page.featuresLayout.getLayoutParams().height);
    }

    @Test
    public void packageWithoutFeaturesHidesTheirArea() {
        StudyPackageFragment screen = StudyPackagesTest.open("c1");
        Screen.waitFor(() -> screen.packageCount == 2);
        HashMap<String, String> notes = screen.packageList.get(0);
        assertEquals("", notes.get("features"));
        StudyPackageDetailFragment page = new StudyPackageDetailFragment(null, List.of(notes), false);
        screen.getParentFragmentManager().beginTransaction().replace(R.id.study_package_content_frame_layout, page).commitNow();
        assertEquals(View.GONE, page.featuresLayout.getVisibility());
    }

    @Test
    public void buyAddsToTheCartAndOpensTheCheckout() {
        StudyPackageDetailFragment page = open("c2", false);
        page.buyButton.performClick();
        assertEquals("Adding to the Cart..", page.buyButton.getText().toString());
        assertEquals(View.VISIBLE, page.progressView.getVisibility());
        page.buyButton.performClick();
        assertEquals(1, Screen.logged("Buy_Study_Package_Detailed_Page"));

        Intent checkout = Screen.nextStarted();
        assertEquals(WebViewActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getStringExtra("web_url").endsWith("route=checkout/cart&customer_id=c2"));
        int both = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(both, checkout.getFlags() & both);
        assertEquals("Buy", page.buyButton.getText().toString());
        assertEquals(View.GONE, page.progressView.getVisibility());

        Screen.goOffline();
        page.buyButton.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCartAnswerShowsItsMessage() {
        StudyPackageDetailFragment page = open("c2", false);
        page.new AddToCartTask("999").execute();
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This product is not available.", message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
