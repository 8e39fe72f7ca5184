package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.store.fragment.StudyPackageFragment;
import app.store.fragment.StudyPackageListFragment;

import com.kopykitab.gate.R;
import com.kopykitab.gate.activity.LibraryActivity;
import com.kopykitab.gate.activity.StoreActivity;
import com.kopykitab.gate.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The study packages screen, from LibraryActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyPackagesTest {

    static StudyPackageFragment open(String customerId) {
        Screen.signIn(customerId);
        return (StudyPackageFragment) Screen.start(LibraryActivity.class, null)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void severalPackagesShowAsGridMostOrderedFirst() {
        StudyPackageFragment screen = open("c1");
        Screen.waitFor(() -> screen.getParentFragmentManager().findFragmentById(R.id.study_package_content_frame_layout) != null);
        StudyPackageListFragment list = (StudyPackageListFragment) screen.getParentFragmentManager()
                .findFragmentById(R.id.study_package_content_frame_layout);
        Screen.waitFor(() -> list.adapter.getItemCount() == 3);
        assertEquals(View.GONE, screen.progressView.getVisibility());
        String shown = Screen.text(list.recyclerView);
        assertTrue(shown, shown.indexOf("Civil Engineering Notes & Books") < shown.indexOf("Mechanical Engineering"));
        assertTrue(shown, shown.contains("\"• 12 subject notes\"") && shown.contains("\"20% Off\""));

        RecyclerView.ViewHolder card = list.recyclerView.findViewHolderForAdapterPosition(0);
        card.itemView.performClick();
        Intent page = Screen.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("web_url").endsWith("product_id=103"));

        Screen.goOffline();
        card.itemView.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPackagesOfferTheStore() {
        StudyPackageFragment screen = open("c3");
        Screen.waitFor(() -> screen.flipper.getDisplayedChild() == 1);
        assertEquals(View.GONE, screen.refreshButton.getVisibility());

        screen.exploreButton.performClick();
        assertEquals(StoreActivity.class.getName(), Screen.nextStarted().getComponent().getClassName());
        assertEquals(1, Screen.logged("Study_Packages_Not_Found_Explore_Store"));
    }

    @Test
    public void failedRequestOffersRefresh() {
        // No signed-in customer: the stand-in answers with an error.
        StudyPackageFragment screen = open(null);
        Screen.waitFor(() -> screen.refreshButton.getVisibility() == View.VISIBLE);
        assertEquals(1, screen.flipper.getDisplayedChild());
        assertEquals(View.GONE, screen.exploreButton.getVisibility());

        screen.refreshButton.performClick();
        assertEquals(0, screen.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, screen.progressView.getVisibility());
        assertEquals(1, Screen.logged("Study_Packages_Not_Found_Refresh"));
        Screen.waitFor(() -> screen.flipper.getDisplayedChild() == 1);

        Screen.goOffline();
        screen.refreshButton.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenEndsItsRetry() {
        Screen.signIn("c3");
        ActivityController<LibraryActivity> launcher = Robolectric.buildActivity(LibraryActivity.class).setup();
        StudyPackageFragment screen = (StudyPackageFragment) launcher.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        Screen.waitFor(() -> screen.flipper.getDisplayedChild() == 1);
        launcher.pause().stop().destroy();
        // The delayed retry comes due after the screen is gone; reaching it would throw here.
        Screen.waitFor(Screen.after(3000));
    }

    @Test
    public void offlineStartOffersRefresh() {
        Screen.goOffline();
        StudyPackageFragment screen = open("c1");
        Screen.waitFor(() -> screen.refreshButton.getVisibility() == View.VISIBLE);
        assertEquals(1, screen.flipper.getDisplayedChild());
    }
}
