/*
 * Robolectric tests of the dashboard after login. They cover the employee's header and photo, the
 * parsing of the document answer into DocumentDetail, a refused token leading back to the login
 * screen, the drawer's home, change-password and logout items, and the profile screen with its
 * back button. Each test logs in through the base class's login helper and relies on the shared
 * DocumentDetail and the preference file that the app itself uses.
 */
package com.talrilio.miPeopleEmploye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.talrilio.miPeopleEmploye.activities.DashboardActivity;
import com.talrilio.miPeopleEmploye.activities.LoginActivity;
import com.talrilio.miPeopleEmploye.activities.ProfileActivity;
import com.talrilio.miPeopleEmploye.models.DocumentDetail;
import com.talrilio.miPeopleEmploye.models.FlowDocument;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends PortalTestBase {

    /**
     * Opens the same preference file the app writes, so tests can plant or check session values
     * such as auth.
     */
    private final SharedPrefUtils prefs = new SharedPrefUtils(RuntimeEnvironment.getApplication());

    @Test
    public void dashboardShowsTheEmployeeAndParsesTheDocuments() {
        DashboardActivity dashboard = login("acme", "jdoe", "secret1");
        assertEquals("John Doe", text(dashboard.getWindow().getDecorView(), R.id.empName));
        assertEquals("Software Engineer", text(dashboard.getWindow().getDecorView(), R.id.txtDesignation));
        ImageView photo = dashboard.findViewById(R.id.imgProfile);
        // Waits until both the document data has arrived and the profile image has become the
        // loaded photo, since the two load asynchronously.
        waitFor(() -> DocumentDetail.getINSTANCE().getData() != null && isPhoto(photo.getDrawable()));

        List<String> rows = new ArrayList<>();
        for (FlowDocument doc : DocumentDetail.getINSTANCE().getData().getFlowDocuments()) {
            // Each document becomes name/docType/additionalInfo, with /hidden appended when
            // showDoc is false, for example Salary slip/Current/Document/hidden.
            rows.add(doc.getName() + "/" + doc.getDocType() + "/" + doc.getAdditionalInfo() + (doc.isShowDoc() ? "" : "/hidden"));
        }
        assertEquals("[Passport/Current/Document, Passport/Old/Old Document, National ID card/Front/Front Side,"
                + " National ID card/Back/Back Side, Driving licence/Current/Document, Residence permit/Current/Document,"
                + " Bachelor's Degree/Current/State University, Experience letter/Current/Harbor Logistics Ltd,"
                + " Salary slip/Current/Document/hidden, Appointment letter/Current/Document/hidden,"
                + " Proof of Employement/Current/Document]", rows.toString());
        // Index 1 is the old passport page, so its old link field is the one that is set.
        assertEquals("passport_old.jpg", DocumentDetail.getINSTANCE().getData().getFlowDocuments().get(1).getOldUrlLink());
        assertEquals("nda.png", DocumentDetail.getINSTANCE().getData().getEmployeeOthersDocumentDetail().get(0).getDocumentLink());
    }

    /** The photo served by the stand-in, not the placeholder. */
    private static boolean isPhoto(Drawable drawable) {
        // A drawable other than a bitmap cannot be the loaded photo.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        // Only the top-left pixel is tested: a mostly blue pixel such as red 30, blue 200 passes,
        // while red must stay below 100.
        int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
        return Color.red(pixel) < 100 && Color.blue(pixel) > 150;
    }

    @Test
    public void refusedTokenShowsUnauthorizedAndOkGoesBackToLogin() {
        // Logs in once so the session is saved, then finishes that dashboard so the next one is a
        // fresh launch that reads the planted token.
        login("acme", "jdoe", "secret1").finish();
        // An auth value the server refuses makes the dashboard's load end in the unauthorized
        // dialog.
        prefs.setString("auth", "expired");
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("UnAuthorized", text(dialog.getWindow().getDecorView(), R.id.dialogTitle));
        dialog.findViewById(R.id.btnOK).performClick();
        // Pressing OK clears the saved credentials before returning to the login screen.
        assertNull(prefs.getString("employeeName"));
        assertNull(prefs.getString("employeePassword"));
        next(dashboard, LoginActivity.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void drawerHomeClosesChangePasswordIsPendingAndLogoutAsks() {
        DashboardActivity dashboard = login("acme", "jdoe", "secret1");
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The drawer is opened without animation, so it starts fully open.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        // each frame's draw moves the drawer on
        waitFor(() -> {
            drawer.computeScroll();
            // Closing animates, so the condition polls until the drawer no longer reports itself
            // open.
            return !drawer.isDrawerOpen(GravityCompat.START);
        });

        nav.getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        // Change password only shows a toast.
        assertEquals("Under development.", ShadowToast.getTextOfLatestToast());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", text(dialog.getWindow().getDecorView(), R.id.dialogDetail));
        // Cancel must dismiss the dialog and leave the dashboard running.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Yes clears the saved password and opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertNull(prefs.getString("employeePassword"));
        next(dashboard, LoginActivity.class);
    }

    @Test
    public void profileShowsTheSavedEmployeeAndBackReturns() {
        DashboardActivity dashboard = login("acme", "jdoe", "secret1");
        dashboard.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = next(dashboard, ProfileActivity.class);
        // Six expected values, matched by index to the six view ids below.
        String[] expected = {"John Doe", "jdoe", "jdoe@acme.example", "+1 555 0101", "1 Main Street, Springfield", "Software Engineer"};
        int[] ids = {R.id.txtNameTop, R.id.txtName, R.id.txtEmail, R.id.txtPhNum, R.id.txtAddress, R.id.txtDesignation};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(profile.getWindow().getDecorView(), ids[i]));
        }
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // The toolbar's up button is an ImageButton child, and clicking it must finish the profile
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(profile.isFinishing());
    }
}
