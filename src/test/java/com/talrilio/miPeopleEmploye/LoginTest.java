/*
 * Checks the login screen against the test portal. It checks that a login stores the session
 * fields, that empty fields are flagged one per click without sending, and that a wrong password
 * shows a toast and resets the button. It also checks that a missing network is reported and that
 * remember-me decides whether user and password refill a new login screen. The stored values are
 * read through SharedPrefUtils on the same Robolectric application the activities run in.
 */
package com.talrilio.miPeopleEmploye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.talrilio.miPeopleEmploye.activities.LoginActivity;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalTestBase {

    private final SharedPrefUtils prefs = new SharedPrefUtils(RuntimeEnvironment.getApplication());

    @Test
    public void loginSavesTheSessionAndOpensDashboard() {
        login("acme", "jdoe", "secret1");
        assertEquals("John Doe", prefs.getString("displayName"));
        assertEquals("Software Engineer", prefs.getString("empDesignation"));
        assertEquals(1, prefs.getInt("employeeId"));
        assertNotNull(prefs.getString("auth"));
        assertEquals("jdoe", prefs.getString("employeeName"));
        // After a login with remember-me unchecked, the password entry holds an empty string, not
        // null.
        assertEquals("", prefs.getString("employeePassword"));
        assertEquals("jdoe@acme.example", prefs.getString("emil"));
        assertEquals("jdoe.png", prefs.getString("employeeProfileImage"));
    }

    @Test
    public void emptyFieldsAreRequiredAndNothingIsSent() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Layout and field ids in the order the screen flags them: each click sets the error on
        // the first empty field's TextInputLayout, then that field is filled so the next click
        // reaches the next one.
        int[][] fields = {{R.id.editCompanyNameLayout, R.id.editCompanyName}, {R.id.editUserNameLayout, R.id.editUserName},
                {R.id.editPasswordLayout, R.id.editPassword}};
        for (int[] field : fields) {
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals("This field is required", ((TextInputLayout) login.findViewById(field[0])).getError().toString());
            type(login, field[1], "x");
        }
        // The loop ends after filling the last field with no further click, so nothing was sent:
        // the button still reads LOGIN and no company name was stored.
        assertEquals("LOGIN", text(login.getWindow().getDecorView(), R.id.btnLogin));
        assertNull(prefs.getString("companyName"));
    }

    @Test
    public void wrongPasswordIsToldAndTheButtonReadsLoginAgain() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editCompanyName, "acme");
        type(login, R.id.editUserName, "jdoe");
        type(login, R.id.editPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The button text changes during the click, before any reply is handled.
        assertEquals("Loading...", text(login.getWindow().getDecorView(), R.id.btnLogin));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User not found. please check username and password", ShadowToast.getTextOfLatestToast());
        // After the refusal the button reads LOGIN again, the spinner is hidden and nothing was
        // started.
        assertEquals("LOGIN", text(login.getWindow().getDecorView(), R.id.btnLogin));
        assertEquals(View.GONE, login.findViewById(R.id.progress_loading).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheUserIsToldToCheckIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast is read without waiting, so it is shown during the
        // click; the empty fields are not what is reported.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Check your Connectivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberMeKeepsUserAndPasswordOnTheLoginScreen() {
        // Ticking the box on one screen is enough for the login that login() then makes through a
        // new screen.
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        ((CheckBox) first.findViewById(R.id.chkRememberMe)).setChecked(true);
        login("acme", "jdoe", "secret1");
        LoginActivity remembered = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("jdoe", text(remembered.getWindow().getDecorView(), R.id.editUserName));
        assertEquals("secret1", text(remembered.getWindow().getDecorView(), R.id.editPassword));

        ((CheckBox) remembered.findViewById(R.id.chkRememberMe)).setChecked(false);
        LoginActivity forgotten = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("acme", text(forgotten.getWindow().getDecorView(), R.id.editCompanyName));
        assertEquals("", text(forgotten.getWindow().getDecorView(), R.id.editUserName));
        assertFalse(((CheckBox) forgotten.findViewById(R.id.chkRememberMe)).isChecked());
    }
}
