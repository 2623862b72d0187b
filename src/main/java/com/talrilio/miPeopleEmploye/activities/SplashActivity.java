/*
 * Shows a zoom-in splash, then after 2700 ms routes to DashboardActivity if a company name, user
 * name and password are all stored, or to LoginActivity if any is missing. The prefs are read once
 * when the activity is created. Either path calls finish, so back from the next screen does not
 * return to the splash.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

public class SplashActivity extends Activity {
    private SharedPrefUtils prefUtils;

    String companyName;
    String userName;
    String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final ImageView splashImg = findViewById(R.id.splashIcon);

        prefUtils = new SharedPrefUtils(this);

        Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_zoom_in);
        splashImg.startAnimation(zoomInAnimation);


        // A password saved as an empty string is non-null and passes the check below; only a key
        // that was never written sends the user to login.
        companyName = prefUtils.getString("companyName");
        userName = prefUtils.getString("employeeName");
        password = prefUtils.getString("employeePassword");

        // This Handler uses the main thread's looper, so the navigation runs on the UI thread 2700
        // ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (companyName != null && userName != null && password != null) {
                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2700);
    }
}
