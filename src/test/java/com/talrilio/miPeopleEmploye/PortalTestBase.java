package com.talrilio.miPeopleEmploye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrilio.miPeopleEmploye.activities.DashboardActivity;
import com.talrilio.miPeopleEmploye.activities.LoginActivity;
import com.talrilio.miPeopleEmploye.models.DocumentDetail;

import hrportal.PortalServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs against a freshly started portal stand-in, with the app as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    @Before
    public void startPortal() {
        // Each test gets a freshly started server, so data changed by one test, such as passwords,
        // cannot leak into another.
        PortalServer.start();
        // The shared document cache outlives an application in the same sandbox.
        DocumentDetail.getINSTANCE().setData(null);
    }

    @After
    public void tearDownGlide() {
        // Glide holds a process-wide instance that would otherwise carry into the next test.
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds: the requests are answered on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit turns a hang into a failed test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the main looper in 10 ms steps runs callbacks that other threads posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real-time pause gives the worker threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and starts it the way Android does. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different activity fails at once, naming the class that did start.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in through the login screen and returns the dashboard it opens. */
    public static DashboardActivity login(String company, String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editCompanyName, company);
        type(login, R.id.editUserName, user);
        type(login, R.id.editPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, DashboardActivity.class);
    }
}
