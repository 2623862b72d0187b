/*
 * Collects a company name and a username, checks that both are non-empty, and posts the username,
 * with the company name as a COMPANY-NAME header, to an email verification endpoint. A spinner
 * dialog covers the whole request and is dismissed by either callback. When the server confirms
 * the user, an OtpFragment receiving the company name, username and employee id replaces the
 * fragment container and is pushed on the back stack. Every other outcome ends in a toast.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.talrilio.miPeopleEmploye.AppController;
import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.fragment.OtpFragment;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    EditText etUserName, etCompanyName;
    private String TAG = "forgetPassword";
    /**
     * Holds the spinner from the latest Send click; both request callbacks dismiss whichever
     * instance is stored here.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        ImageView imgBack = findViewById(R.id.imgHeaderLogo);
        TextView btnSend = findViewById(R.id.btnSend);
        etUserName = findViewById(R.id.editUserName);
        etCompanyName = findViewById(R.id.editCompanyName);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = etUserName.getText().toString();
                final String companyName = etCompanyName.getText().toString();
                // The company field is checked first, so when both fields are empty only the
                // company field gets the error and the focus.
                if (!validateCompany(companyName)) {
                    return;
                }
                if (!validateUserName(username)) {
                    return;
                }

                // Non-cancelable, so the user cannot interact until a callback dismisses it.
                alertDialog = new SpotsDialog.Builder()
                        .setContext(ForgetPasswordActivity.this)
                        .setMessage("Generating Otp and send to your registered email.")
                        .setCancelable(false)
                        .build();
                alertDialog.show();
                requestOTP("https://app.staffportal.example/appapi/employee_email_verify", username, companyName);

            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the back handling inherited from BaseActivity.
                ForgetPasswordActivity.super.onBackPressed();
            }
        });
    }


    /**
     * Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
     */
    private boolean validateUserName(String username) {
        if (username.trim().isEmpty()) {
            etUserName.setError(getString(R.string.error_field_require));
            requestFocus(etUserName);
            return false;
        }
        return true;
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateCompany(String companyName) {
        if (companyName.trim().isEmpty()) {
            etCompanyName.setError(getString(R.string.error_field_require));
            requestFocus(etCompanyName);
            return false;
        }
        return true;
    }

    /**
     * Sends a form-encoded POST carrying only the username as a body parameter and the company as
     * a header.
     */
    private void requestOTP(String url, final String username, final String companyName) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alertDialog.dismiss();
                        // The response body is not logged
                        Log.d(TAG, "Success Response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // status is read first. Codes 401 and 404 stop with a toast before
                            // success is checked, and a missing status ends in the generic failure
                            // toast.
                            int statusCode = jsonObject.getInt("status");
                            if (statusCode == 401) {
                                AppController.showToast(ForgetPasswordActivity.this, "Unauthorized access. please contact to administrator");
                                return;
                            } else if (statusCode == 404) {
                                AppController.showToast(ForgetPasswordActivity.this, "User not found. please check username and password");
                                return;
                            }
                            String message = jsonObject.getString("message");
                            int success = jsonObject.getInt("success");
                            // data must be present even when success is not 1; otherwise the
                            // JSONException branch shows the generic failure message.
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            if (success == 1) {
                                // When verify is false, the user is told by toast that no match
                                // was found, and the OTP step is not opened.
                                if (dataObj.getBoolean("verify")) {
                                    String empId = dataObj.getString("employee_id");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("companyName", companyName);
                                    bundle.putString("userName", username);
                                    bundle.putString("empId", empId);
                                    OtpFragment fragment = new OtpFragment();
                                    fragment.setArguments(bundle);

                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.fragmentContainer, fragment)
                                            .addToBackStack(null)
                                            .commitAllowingStateLoss();
                                } else {
                                    AppController.showToast(ForgetPasswordActivity.this, "User not found. please check company Name and username.");
                                }
                            } else {
                                AppController.showToast(ForgetPasswordActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppController.showToast(ForgetPasswordActivity.this, getResources().getString(R.string.requestWentWrong));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
                // A JSON body with message and status shows the server message and returns. An
                // unreadable body falls through to the type-based messages below.
                if (error.networkResponse != null) {
                    String responseBody;
                    try {
                        responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String message = jsonObject.getString("message");
                        int statusCode = jsonObject.getInt("status");
                        AppController.showToast(ForgetPasswordActivity.this, message);
                        return;
                    } catch (JSONException | UnsupportedEncodingException e) {
                        VolleyLog.d(TAG, "errorDialog: " + error.getMessage());
                        Log.d(TAG, error.getMessage() + "," + error.toString());
                    }
                }
                String errorMsg = "";
                // Timeout is checked first, then network failure, then anything else, to pick the
                // string resource shown.
                if (error instanceof TimeoutError) {
                    errorMsg = getResources().getString(R.string.requestTimeout);
                } else if (error instanceof NetworkError) {
                    errorMsg = getResources().getString(R.string.checkConnectivity);
                    System.out.println(errorMsg);
                } else {
                    errorMsg = getResources().getString(R.string.requestWentWrong);
                }
                AppController.showToast(ForgetPasswordActivity.this, errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("COMPANY-NAME", companyName);
                return params;
            }

        };

        // 10000 ms initial timeout and one retry. With multiplier 1, Volley's backoff doubles the
        // timeout for the retry, to 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1f));
        // The request runs on the app-wide Volley queue held by AppController.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
