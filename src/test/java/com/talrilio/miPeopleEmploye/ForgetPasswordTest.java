/*
 * Drives the forgotten-password flow under Robolectric against the PortalServer that
 * PortalTestBase starts before each test. open reaches ForgetPasswordActivity through the login
 * screen's button. requestCode fills company and user, sends them and waits for the fragment that
 * takes the code, and submit fills that fragment's three fields and clicks submit. The tests check
 * that the code PortalServer.mailedCode(1) reports sets a new password and that bad entries, a
 * wrong code or an unknown user change nothing. They also check that a reply handled while the
 * activity is stopped still shows the form, and that the header image closes the screen.
 */
package com.talrilio.miPeopleEmploye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talrilio.miPeopleEmploye.activities.ForgetPasswordActivity;
import com.talrilio.miPeopleEmploye.activities.LoginActivity;

import hrportal.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends PortalTestBase {

    /**
     * Follows the intent that the forgot-password button fires instead of building the activity
     * directly, so the button's target is checked too; next throws if another activity is started.
     */
    private ForgetPasswordActivity open() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnForgetPass).performClick();
        return next(login, ForgetPasswordActivity.class);
    }

    /** Asks for a code and returns the OtpFragment that opens with it. */
    private Fragment requestCode(ForgetPasswordActivity activity, String company, String user) {
        type(activity, R.id.editCompanyName, company);
        type(activity, R.id.editUserName, user);
        activity.findViewById(R.id.btnSend).performClick();
        // The progress dialog must already be showing when the click returns, before any reply has
        // been handled.
        assertEquals("Generating Otp and send to your registered email.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The reply arrives on another thread, so waitFor pumps the main looper until the code
        // fragment is in the container; by then the dialog must be dismissed.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Works on the fragment's view, so the fragment must already be created; every call fills all
     * three fields, so no value from an earlier call is left behind.
     */
    private static void submit(View otp, String code, String password, String confirm) {
        ((EditText) otp.findViewById(R.id.editOtp)).setText(code);
        ((EditText) otp.findViewById(R.id.editNewPassword)).setText(password);
        ((EditText) otp.findViewById(R.id.editConfirmPassword)).setText(confirm);
        otp.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Turns the field's error into a String, or null when none is set, so it can be compared with
     * a literal.
     */
    private static String error(View otp, int id) {
        CharSequence error = ((EditText) otp.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void theMailedCodeSetsANewPassword() {
        ForgetPasswordActivity activity = open();
        Fragment otp = requestCode(activity, "acme", "jdoe");
        // The code must not be passed to the form in its arguments; the test gets it only from the
        // server side.
        assertFalse(otp.requireArguments().containsKey("otp"));
        String code = PortalServer.mailedCode(1);
        submit(otp.requireView(), code, "newSecret", "newSecret");
        // Success finishes the activity, and waiting on isFinishing covers the asynchronous reply
        // before the toast is read.
        waitFor(activity::isFinishing);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());

        // The new password must lead to the dashboard, and login throws otherwise; then secret1
        // must fail: the button goes back to LOGIN and no activity is started.
        login("acme", "jdoe", "newSecret");
        LoginActivity old = Robolectric.setupActivity(LoginActivity.class);
        type(old, R.id.editCompanyName, "acme");
        type(old, R.id.editUserName, "jdoe");
        type(old, R.id.editPassword, "secret1");
        old.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "LOGIN".equals(text(old.getWindow().getDecorView(), R.id.btnLogin)));
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void emptyOrMismatchedEntriesSendNothingAndAWrongCodeIsRefused() {
        ForgetPasswordActivity activity = open();
        View otp = requestCode(activity, "acme", "jdoe").requireView();
        String code = PortalServer.mailedCode(1);
        // Each submit has exactly one flaw (empty code, empty new password, mismatch), and each
        // error is read right after the click without waiting.
        submit(otp, "", "a", "a");
        assertEquals("This field is required", error(otp, R.id.editOtp));
        submit(otp, code, "", "a");
        assertEquals("This field is required", error(otp, R.id.editNewPassword));
        submit(otp, code, "a", "b");
        assertEquals("Passwords do not match", error(otp, R.id.editConfirmPassword));
        // No toast after three submits: these checks are answered on the device, unlike the wrong
        // code below.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Picks a code that can't match: "000000" unless the real code is "000000", then "111111".
        submit(otp, code.equals("000000") ? "111111" : "000000", "a", "a");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid verification code.", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the old password still logs in, so a refused code changes
        // nothing.
        assertFalse(activity.isFinishing());
        login("acme", "jdoe", "secret1");
    }

    @Test
    public void aCodeAnsweredWhileTheAppIsInTheBackgroundOpensTheFormOnReturn() {
        // Built directly so the test holds the controller and can drive the lifecycle itself.
        ActivityController<ForgetPasswordActivity> controller = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        ForgetPasswordActivity activity = controller.get();
        type(activity, R.id.editCompanyName, "acme");
        type(activity, R.id.editUserName, "jdoe");
        activity.findViewById(R.id.btnSend).performClick();
        // Stops the activity right after sending, with state saved, so the reply is handled while
        // the activity is stopped; a plain fragment commit after state is saved throws
        // IllegalStateException.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // A code exists and the dialog is gone only once the reply has been handled in the
        // background.
        waitFor(() -> PortalServer.mailedCode(1) != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.start().resume();
        // After start and resume the form must be in the container and resumed.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).isResumed());
    }

    @Test
    public void emptyFieldsAndUnknownUsersGetNoCode() {
        ForgetPasswordActivity activity = open();
        // With both fields empty the company field is flagged first; once it is filled the user
        // field is flagged, and neither attempt opens the progress dialog.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.editCompanyName)).getError().toString());
        type(activity, R.id.editCompanyName, "acme");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.editUserName)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An unknown user is checked by the server, which answers with a toast and no code form.
        type(activity, R.id.editUserName, "nobody");
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User not found. please check company Name and username.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    @Test
    public void backArrowLeaves() {
        ForgetPasswordActivity activity = open();
        // The header logo acts as the back arrow; it finishes the activity during the click.
        activity.findViewById(R.id.imgHeaderLogo).performClick();
        assertTrue(activity.isFinishing());
    }
}
