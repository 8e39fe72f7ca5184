package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.store.fragment.StudyPackageFragment;
import app.store.fragment.StudyStoreFragment;

import com.kopykitab.gate.R;
import com.kopykitab.gate.activity.StoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The study store page, from StoreActivity against the stand-in server, after the customer's
 * packages were stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyStoreTest {
    StoreActivity store;
    View page;

    void open(String buyer) {
        StudyPackageFragment packages = StudyPackagesTest.open("c1");
        Screen.waitFor(() -> packages.packageCount == 2);
        Screen.signIn(buyer);
        store = Screen.start(StoreActivity.class, null);
        Screen.waitFor(() -> store.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        page = store.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        RecyclerView materials = page.findViewById(R.id.study_Material_recyclerView);
        Screen.waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getItemCount() == 3
                && ((RecyclerView) page.findViewById(R.id.dynamic_RecyclerView)).getAdapter().getItemCount() == 2);
        Screen.waitFor(Screen.after(200));
    }

    View item(int recycler, int position) {
        return ((RecyclerView) page.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void storePageShowsTrendingSectionsAndMaterials() {
        open("c1");
        String shown = Screen.text(page);
        assertTrue(shown, shown.contains("#trending_title_txtview") && shown.contains("#trending_des_txtview"));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.trending_recyclerView)).getAdapter().getItemCount());
        assertTrue(shown, shown.indexOf("\"Test Series\"") < shown.indexOf("\"Notes and Books\""));
        assertTrue(shown, shown.contains("#study_Material_list_Title \"Study Materials of Engineering Exams\""));
        assertTrue(shown, shown.contains("\"Previous Papers\"") && !shown.contains("#store_progressBar"));
    }

    @Test
    public void packagePanelShowsTheTopPackageOfThePage() {
        open("c1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.study_package_detailed_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.study_package_detailed_transparent_view).getVisibility());
        String shown = Screen.text(page.findViewById(R.id.study_package_detailed_view));
        assertTrue(shown, shown.contains("\"Civil Engineering Notes & Books\"") && shown.contains("\"Rs. 799\"")
                && shown.contains("\"20% Off\"") && shown.contains("\"Formula book\""));

        page.findViewById(R.id.study_package_detailed_image_view).performClick();
        assertTrue(Screen.nextStarted().getStringExtra("web_url").endsWith("product_id=103"));
        assertEquals(1, Screen.logged("Image_Study_Package_Detailed_Page_In_Store 103"));
        page.findViewById(R.id.study_package_view_all_button).performClick();
        assertTrue(Screen.nextStarted().getStringExtra("web_url").endsWith("route=product/category&path=10"));
        assertEquals(1, Screen.logged("Store_Study_Package_View_All_Button 103"));
    }

    @Test
    public void buyInTheStoreOpensTheCheckout() {
        open("c1");
        page.findViewById(R.id.buy_study_package_detailed_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent checkout = Screen.nextStarted();
        assertTrue(checkout.getStringExtra("web_url").endsWith("customer_id=c1"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, checkout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Screen.goOffline();
        page.findViewById(R.id.buy_study_package_detailed_button).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyWithoutACustomerShowsTheServersMessage() {
        open("");
        page.findViewById(R.id.buy_study_package_detailed_button).performClick();
        Screen.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please sign in to buy.", message.getText().toString());
    }

    @Test
    public void tapsOpenProductsSectionsAndMaterials() {
        open("c1");
        item(R.id.trending_recyclerView, 0).performClick();
        assertTrue(Screen.nextStarted().getStringExtra("web_url").endsWith("product_id=101"));
        assertEquals(1, Screen.logged("Store_Top_Sold_Product 101"));

        View section = item(R.id.dynamic_RecyclerView, 0);
        ((RecyclerView) section.findViewById(R.id.section_products)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Screen.nextStarted().getStringExtra("web_url").endsWith("product_id=102"));
        section.findViewById(R.id.section_name).performClick();
        assertTrue(Screen.nextStarted().getStringExtra("web_url").endsWith("path=10_1"));

        item(R.id.study_Material_recyclerView, 1).performClick();
        assertTrue(Screen.nextStarted().getStringExtra("web_url").endsWith("path=10_6"));
        assertEquals(1, Screen.logged("Store_Study_Material Formula Books c1"));
    }

    @Test
    public void scrollingDownHidesTheActionBar() {
        open("c1");
        NestedScrollView scroll = page.findViewById(R.id.nested_scroll_view);
        scroll.scrollTo(0, 300);
        Screen.waitFor(Screen.after(300));
        assertFalse(store.getSupportActionBar().isShowing());
        scroll.scrollTo(0, 0);
        Screen.waitFor(Screen.after(300));
        assertTrue(store.getSupportActionBar().isShowing());
    }

    @Test
    public void pageWithoutParentOrTrendingKeepsThoseHidden() throws Exception {
        open("c1");
        StudyStoreFragment bare = new StudyStoreFragment(store, new JSONObject(
                "{\"name\":\"Law\",\"products\":[],\"product_type\":[]}"));
        store.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, bare).commitNow();
        Screen.waitFor(() -> bare.getView().findViewById(R.id.store_progressBar).getVisibility() == View.GONE);
        String shown = Screen.text(bare.getView());
        assertTrue(shown, shown.contains("\"Study Materials of Law\""));
        assertFalse(shown, shown.contains("trending") || shown.contains("study_package_detailed_view"));
    }
}
