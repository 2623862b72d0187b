/*
 * Runs the employee sign-in screen. It restores saved credentials, checks each field as it changes
 * and again on a tap, and fetches a Firebase messaging token, which login cannot start without. It
 * then posts the credentials and that token as form fields with Volley. The fields companyName,
 * userName, password and fcm_token are shared state: onClick fills them and getParams reads them
 * when Volley builds the request. A successful response writes the profile to SharedPrefUtils and
 * opens the dashboard; other outcomes reset the button and show a toast.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talrilio.miPeopleEmploye.AppController;
import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private AppCompatCheckBox chkRememberMe;
    private TextView btnForgetPass;
    private LinearLayout linearLoginBtn;
    private Button btnLogin;
    private ProgressBar progressLoading;
    /**
     * Hold the saved values while the screen is prefilled, then the typed values copied in
     * onClick; getParams reads them, so they must be set before loginCall runs.
     */
    private String companyName;
    private String userName;
    private String password;
    /**
     * Stays null until the Firebase token task succeeds; onClick refuses to log in while it is
     * null, and getParams sends it as "mid".
     */
    private String fcm_token;

    private TextInputLayout editCompanyNameLayout, editUserNameLayout, editPasswordLayout;
    private EditText editCompanyName, editUserName, editPassword;


    private SharedPrefUtils prefUtils;

    //Log TAG declaration
    private String TAG = "loginTAG";

    /**
     * Endpoint that loginCall posts the form-encoded credentials to.
     */
    String url = "https://app.hr-portal.example/appapi/employee_login";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefUtils = new SharedPrefUtils(this);
        getSupportActionBar().hide();

        init();

        getTokenId();
    }

    private void init() {
        editCompanyName = findViewById(R.id.editCompanyName);
        editUserName = findViewById(R.id.editUserName);
        editPassword = findViewById(R.id.editPassword);
        editCompanyNameLayout = findViewById(R.id.editCompanyNameLayout);
        editUserNameLayout = findViewById(R.id.editUserNameLayout);
        editPasswordLayout = findViewById(R.id.editPasswordLayout);
        progressLoading = findViewById(R.id.progress_loading);

        //Login
        btnLogin = findViewById(R.id.btnLogin);
        linearLoginBtn = findViewById(R.id.linearLoginBtn);


        chkRememberMe = findViewById(R.id.chkRememberMe);
        btnForgetPass = findViewById(R.id.btnForgetPass);

        // The company name is always restored, while the user name and password are restored only
        // when remember_me is set; the null checks cover keys never written.
        companyName = prefUtils.getString("companyName");
        userName = prefUtils.getString("employeeName");
        password = prefUtils.getString("employeePassword");

        if (companyName != null) {
            editCompanyName.setText(companyName);
        }

        boolean remember = prefUtils.getBool("remember_me");
        if (remember) {
            chkRememberMe.setChecked(true);
            if (userName != null) {
                editUserName.setText(userName);
            }
            if (password != null) {
                editPassword.setText(password);
            }

        }

        // Listeners are attached after prefilling, so the setText and setChecked calls above
        // neither run validation nor rewrite remember_me.
        linearLoginBtn.setOnClickListener(this);
        btnForgetPass.setOnClickListener(this);
        chkRememberMe.setOnCheckedChangeListener(this);
        btnLogin.setOnClickListener(this);

        //validate each field as its text changes
        editCompanyName.addTextChangedListener(new MyTextWatcher(editCompanyName));
        editUserName.addTextChangedListener(new MyTextWatcher(editUserName));
        editPassword.addTextChangedListener(new MyTextWatcher(editPassword));

    }

    /**
     * Asynchronous: the result arrives later on the main thread. The listeners are scoped to this
     * activity, so Play Services drops them once it stops.
     */
    private void getTokenId() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(this, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // failures are handled by the failure listener
                        if (!task.isSuccessful()) {
                            return;
                        }
                        fcm_token = task.getResult();
                        Log.d("FCM_TOKEN", fcm_token);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The next login tap asks for the token again.
                        AppController.showToast(LoginActivity.this, "token not refresh please try again later.");
                    }
                });
    }


    /**
     * Trimming makes whitespace-only input count as empty. On failure it sets the error text and
     * moves focus here; on success setErrorEnabled(false) removes the error and the space it took.
     */
    public boolean validateCompanyName() {
        if (editCompanyName.getText().toString().trim().isEmpty()) {
            editCompanyNameLayout.setError(getResources().getString(R.string.fieldReq));
            requestFocus(editCompanyName);
            return false;
        } else {
            editCompanyNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateUserName() {
        if (editUserName.getText().toString().trim().isEmpty()) {
            editUserNameLayout.setError(getResources().getString(R.string.fieldReq));
            requestFocus(editUserName);
            return false;
        } else {
            editUserNameLayout.setErrorEnabled(false);
        }
        return true;
    }


    public boolean validatePassword() {
        if (editPassword.getText().toString().trim().isEmpty()) {
            editPasswordLayout.setError(getResources().getString(R.string.fieldReq));
            requestFocus(editPassword);
            return false;
        } else {
            editPasswordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Forces the soft keyboard visible, but only if the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnForgetPass) {
            startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
        } else if ((id == R.id.btnLogin || id == R.id.linearLoginBtn) && linearLoginBtn.isEnabled()) {
            if (!AppController.isInternetWorking()) {
                AppController.showToast(LoginActivity.this, "Check your Connectivity");
                return;
            }

            // The checks run in screen order and stop at the first empty field, so focus and the
            // error land on that field only.
            if (!validateCompanyName()) {
                return;
            }
            if (!validateUserName()) {
                return;
            }
            if (!validatePassword()) {
                return;
            }

            // Without a token the login is refused and a new fetch starts; the user has to tap
            // again once it arrives.
            if (fcm_token == null) {
                AppController.showToast(LoginActivity.this, "token not refresh please try again later.");
                getTokenId();
                return;
            }

            // Values are sent untrimmed; trimming above only decides emptiness.
            companyName = editCompanyName.getText().toString();
            userName = editUserName.getText().toString();
            password = editPassword.getText().toString();

            // Saved before the request so that getHeaders, which reads COMPANY-NAME from prefs,
            // sends the company just typed.
            prefUtils.setString("companyName", companyName);

            progressLoading.setVisibility(View.VISIBLE);
            btnLogin.setText("Loading...");
            linearLoginBtn.setEnabled(false);
            loginCall(url);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        prefUtils.setBool("remember_me", b);
    }

    private void loginCall(String url) {
        // The server reports its outcome in the body's "status" field. 401 and 404 are handled
        // first and return before message, success, token and data are read. A missing field makes
        // the get call throw JSONException, which the catch turns into a generic toast.
        StringRequest mJsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response received");

                try {
                    JSONObject obj = new JSONObject(response);

                    int statusCode = obj.getInt("status");
                    if (statusCode == 401) {
                        progressLoading.setVisibility(View.GONE);
                        btnLogin.setText("LOGIN");
                        linearLoginBtn.setEnabled(true);
                        AppController.showToast(LoginActivity.this, "Unauthorized access. please contact to administrator");
                        return;
                    }
                    if (statusCode == 404) {

                        AppController.showToast(LoginActivity.this, "User not found. please check username and password");
                        progressLoading.setVisibility(View.GONE);
                        btnLogin.setText("LOGIN");
                        linearLoginBtn.setEnabled(true);
                        return;
                    }

                    String message = obj.getString("message");
                    int success = obj.getInt("success");
                    String token = obj.getString("token");


                    // Read before success is checked, so a body without "data" ends in the catch
                    // even when success is not 1.
                    JSONObject profile_data = obj.getJSONObject("data");
                    int employeeId;
                    // Defaults hold only where a field is optional; the other getString calls
                    // throw if their key is absent.
                    String fName, lName, profileImg, phoneNum = null, mail = null, designation = "", address = "";
                    String disName;
                    if (success == 1) {

                        employeeId = profile_data.getInt("id");
                        fName = profile_data.getString("first_name");
                        lName = profile_data.getString("last_name");
                        profileImg = profile_data.getString("image");
                        designation = profile_data.getString("deisgnation");
                        phoneNum = profile_data.getString("phone_no");
                        mail = profile_data.getString("email");
                        // address1 is optional and keeps "" when missing.
                        if (profile_data.has("address1")) {
                            address = profile_data.getString("address1");
                        }
                        // For example, first_name "Sam" and last_name "Lee" give "Sam Lee".
                        disName = fName + " " + lName;

                        prefUtils.setInt("employeeId", employeeId);
                        prefUtils.setString("firstName", fName);
                        prefUtils.setString("displayName", disName);
                        prefUtils.setString("employeeProfileImage", profileImg);
                        // This token is sent later as the Auth header, together with employeeId as
                        // User-ID.
                        prefUtils.setString("auth", token);
                        // Stores the login user name, not the display name; ProfileActivity shows
                        // it and SplashActivity tests it.
                        prefUtils.setString("employeeName", userName);
                        // The password itself is kept only to be remembered; an empty one still marks the session.
                        prefUtils.setString("employeePassword", chkRememberMe.isChecked() ? password : "");
                        prefUtils.setString("phone_num", phoneNum);
                        prefUtils.setString("emil", mail);
                        prefUtils.setString("address", address);
                        prefUtils.setString("empDesignation", designation);
                        prefUtils.setBool("remember_me", chkRememberMe.isChecked());

                        startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                        // Removes the login screen from the back stack; execution still continues
                        // to the reset below, which is harmless once finishing.
                        finish();


                    } else {
                        AppController.showToast(LoginActivity.this, message);
                        progressLoading.setVisibility(View.GONE);
                        btnLogin.setText("LOGIN");
                        linearLoginBtn.setEnabled(true);
                        return;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    AppController.showToast(LoginActivity.this, getResources().getString(R.string.requestWentWrong));
                }

                // Reached after the success branch and after a JSON parse failure, so the button
                // always returns to its idle state on those paths.
                progressLoading.setVisibility(View.GONE);
                btnLogin.setText("LOGIN");
                linearLoginBtn.setEnabled(true);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg;
                // The button is reset first so that every branch below, including the early
                // return, leaves it usable.
                progressLoading.setVisibility(View.GONE);
                btnLogin.setText("LOGIN");
                linearLoginBtn.setEnabled(true);
                NetworkResponse response = error.networkResponse;

                // A body that parses as JSON with message and status shows the server's message
                // and stops. Any other body falls through to the type-based messages below.
                if (response != null) {
                    try {
                        String res = new String(response.data, "utf-8");

                        JSONObject obj = new JSONObject(res);

                        String message = obj.getString("message");
                        int statusCode = obj.getInt("status");
                        AppController.showToast(LoginActivity.this, message);
                        return;
                    } catch (JSONException | UnsupportedEncodingException e) {
                        VolleyLog.d(TAG, "errorDialog: " + error.getMessage());
                        Log.d(TAG, error.getMessage() + "," + error.toString());
                    }


                }


                // The message is chosen by error type: a timeout, a network failure, or anything
                // else.
                if (error instanceof TimeoutError) {
                    errorMsg = getResources().getString(R.string.requestTimeout);
                } else if (error instanceof NetworkError) {
                    errorMsg = getResources().getString(R.string.checkConnectivity);
                    System.out.println(errorMsg);
                } else {
                    errorMsg = getResources().getString(R.string.requestWentWrong);
                }
                AppController.showToast(LoginActivity.this, errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("company", companyName);
                params.put("username", userName);
                params.put("password", password);
                params.put("mid", fcm_token);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<>();
                params.put("COMPANY-NAME", prefUtils.getString("companyName"));
                params.put("Client-Service", "YOUR_CLIENT_SERVICE");
                params.put("Auth-Key", "YOUR_AUTH_KEY");
                params.put("Auth", prefUtils.getString("auth"));
                params.put("User-ID", String.valueOf(prefUtils.getInt("employeeId")));

                return params;
            }
        };

        // Each attempt waits 10 000 ms. With Volley's default of one retry and a backoff
        // multiplier of 1, the retry waits 10 000 + 10 000 × 1 = 20 000 ms, so the error listener
        // can fire after about 30 s.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        mJsonRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(mJsonRequest);
    }


    //---- TextWatcher
    private class MyTextWatcher implements TextWatcher {

        /**
         * Identifies which field this watcher validates; afterTextChanged switches on its id.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }


        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Runs after each edit, so a field's error appears as soon as it is emptied and clears as
         * soon as text is typed.
         */
        public void afterTextChanged(Editable editable) {
            int id = view.getId();
            if (id == R.id.editCompanyName) {
                validateCompanyName();
            } else if (id == R.id.editUserName) {
                validateUserName();
            } else if (id == R.id.editPassword) {
                validatePassword();
            }
        }
    }

}
