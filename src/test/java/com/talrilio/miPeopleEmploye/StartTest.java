/*
 * Checks where the launcher intent leads. launch confirms it names SplashActivity, starts it,
 * checks that the splash icon has an animation and that nothing is started after 1000 ms of looper
 * time. next then keeps idling until the splash starts LoginActivity when no session is stored, or
 * DashboardActivity showing the user's name after an earlier login.
 */
package com.talrilio.miPeopleEmploye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talrilio.miPeopleEmploye.activities.DashboardActivity;
import com.talrilio.miPeopleEmploye.activities.LoginActivity;
import com.talrilio.miPeopleEmploye.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends PortalTestBase {

    private Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talrilio.miPeopleEmploye");
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertNotNull(splash.findViewById(R.id.splashIcon).getAnimation());
        // 1000 ms is short of the splash delay, so nothing may be started yet; next keeps
        // advancing the looper until it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        return splash;
    }

    @Test
    public void splashOpensLoginAfterItsDelay() {
        LoginActivity login = next(launch(), LoginActivity.class);
        assertEquals("LOGIN", text(login.getWindow().getDecorView(), R.id.btnLogin));
        assertEquals("", text(login.getWindow().getDecorView(), R.id.editCompanyName));
    }

    @Test
    public void splashWithSavedSessionOpensDashboard() {
        // The login stores the session; finishing the dashboard leaves only that stored session
        // for the new splash to find.
        login("acme", "jdoe", "secret1").finish();
        DashboardActivity dashboard = next(launch(), DashboardActivity.class);
        assertEquals("John Doe", text(dashboard.getWindow().getDecorView(), R.id.empName));
    }
}
