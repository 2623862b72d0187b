/*
 * Runs the app's start path as one test and prints every screen it passes. It resolves the
 * launcher intent from the package manager, starts that activity, advances the main looper past
 * the splash delay and opens what the splash started. The printer walks the decor view depth first
 * and writes the resource name, text and hint of each visible TextView, EditText included.
 */
package com.talrilio.miPeopleEmploye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (mvn -q test -Dtest=Launch): starts the portal stand-in, launches the app's
 * launcher activity as Android does, lets the splash delay pass and prints the screen that opened.
 * With -Dlogin=company,user,password it types them into the login screen and prints what follows.
 */
public class Launch extends PortalTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talrilio.miPeopleEmploye");
        Activity screen = open(intent);
        print(screen);
        // 2700 ms of looper time lets the splash start its next activity; without it
        // getNextStartedActivity returns null and open fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        screen = open(shadowOf(screen).getNextStartedActivity());
        String login = System.getProperty("login");
        // Types only when the opened screen has a login button, so a saved session's dashboard is
        // printed unchanged.
        if (login != null && screen.findViewById(R.id.btnLogin) != null) {
            // The limit of 3 keeps later commas in the password: "acme,jdoe,a,b" gives company
            // acme, user jdoe, password "a,b".
            String[] fields = login.split(",", 3);
            type(screen, R.id.editCompanyName, fields[0]);
            type(screen, R.id.editUserName, fields[1]);
            type(screen, R.id.editPassword, fields[2]);
            print(screen);
            screen.findViewById(R.id.btnLogin).performClick();
            // An effectively final copy for the lambda, since screen is reassigned below.
            Activity from = screen;
            // Stops on either outcome: an activity was started, or the button no longer reads
            // Loading..., meaning the reply was handled without navigating.
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || !"Loading...".equals(text(from.getWindow().getDecorView(), R.id.btnLogin)));
            if (shadowOf(from).peekNextStartedActivity() != null) {
                screen = open(shadowOf(from).getNextStartedActivity());
            }
        }
        // One more second of looper time lets delayed posts run before the last print and toast
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by name so any activity the intent names can be built; the
        // cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning before the recursion skips the hidden view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Views with no positive id print only their text; the rest are prefixed with their
            // resource entry name.
            String name = view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            String hint = textView.getHint() == null ? "" : " [" + textView.getHint() + "]";
            System.out.println("  " + name + textView.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
