/*
 * Shows the signed-in employee's profile, read entirely from the values LoginActivity stored in
 * SharedPrefUtils. It makes no network call except Glide's image load. That image URL is built
 * from the stored employee id and image file name, and a placeholder shows until the load
 * completes or if it fails. The toolbar's back icon returns as the system back action does.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public class ProfileActivity extends BaseActivity {

    private SharedPrefUtils prefUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        prefUtils = new SharedPrefUtils(this);
        Objects.requireNonNull(getSupportActionBar()).hide();
        Toolbar toolbar = findViewById(R.id.toolbar);


        CircleImageView imgProfile = findViewById(R.id.imgProfile);
        TextView txtNameTop = findViewById(R.id.txtNameTop);
        TextView txtEmail = findViewById(R.id.txtEmail);
        TextView txtPhNum = findViewById(R.id.txtPhNum);
        TextView txtAddress = findViewById(R.id.txtAddress);
        TextView txtDesignation = findViewById(R.id.txtDesignation);
        TextView txtName = findViewById(R.id.txtName);


        // The path has the form employee_doc/<employeeId>/<image>, so id 42 and image "a.jpg" end
        // in "/42/a.jpg".
        String profileImgUrl = "https://app.hr-portal.example/assets/employee_doc/" + prefUtils.getInt("employeeId") + "/" + prefUtils.getString("employeeProfileImage");
        Log.d("Profile", "Image Url: " + profileImgUrl);


        Glide.with(this)
                .load(profileImgUrl)
                .placeholder(R.drawable.default_user)
                .into(imgProfile);
        txtNameTop.setText(prefUtils.getString("displayName"));
        // employeeName holds the login user name, while displayName holds first and last name.
        txtName.setText(prefUtils.getString("employeeName"));
        txtEmail.setText(prefUtils.getString("emil"));
        txtPhNum.setText(prefUtils.getString("phone_num"));
        txtAddress.setText(prefUtils.getString("address"));
        String designation = prefUtils.getString("empDesignation");
        // A JSON null saved through getString at login arrives as the text "null", so it is shown
        // as blank.
        if (designation.equalsIgnoreCase("null")) {
            designation = "";
        }
        txtDesignation.setText(designation);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("User Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass back handling directly, so the toolbar icon behaves like
                // the system back key.
                ProfileActivity.super.onBackPressed();
            }
        });


    }
}
