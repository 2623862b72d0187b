/*
 * Collects the reset code and the new password entered twice, and checks locally that no field is
 * blank and that both passwords match. It then POSTs employee_id, code and password, with the
 * company header taken from the fragment's arguments. The server's JSON message is shown as a
 * toast in every case, and the host activity finishes only when success is 1. Failures without a
 * readable JSON body are mapped to a timeout, connectivity or generic message.
 */
package com.talrilio.miPeopleEmploye.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talrilio.miPeopleEmploye.AppController;
import com.talrilio.miPeopleEmploye.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the emailed code, which the server checks, with the new password for "empId" of
 * "companyName"; on success the activity closes, back to the login screen.
 */
public class OtpFragment extends Fragment {

    private EditText editOtp, editNewPassword, editConfirmPassword;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp, container, false);
        editOtp = view.findViewById(R.id.editOtp);
        editNewPassword = view.findViewById(R.id.editNewPassword);
        editConfirmPassword = view.findViewById(R.id.editConfirmPassword);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, but the password is sent exactly as typed, so leading or
                // trailing spaces become part of it.
                String code = editOtp.getText().toString().trim();
                String password = editNewPassword.getText().toString();
                // Because of short-circuiting, only the first blank field from top to bottom gets
                // the error and the focus.
                if (!validate(editOtp) || !validate(editNewPassword) || !validate(editConfirmPassword)) {
                    return;
                }
                // The comparison is untrimmed, so "abc " and "abc" count as different passwords.
                if (!password.equals(editConfirmPassword.getText().toString())) {
                    editConfirmPassword.setError("Passwords do not match");
                    editConfirmPassword.requestFocus();
                    return;
                }
                resetPassword(code, password);
            }
        });
        return view;
    }

    private boolean validate(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(R.string.error_field_require));
            editText.requestFocus();
            return false;
        }
        return true;
    }

    private void resetPassword(final String code, final String password) {
        // Both are taken once before queuing so the callbacks use these references;
        // requireActivity() and requireArguments() throw IllegalStateException if the fragment is
        // detached or has no arguments when the button is pressed.
        final Activity activity = requireActivity();
        final Bundle args = requireArguments();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.staffportal.example/appapi/employee_reset_password",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            AppController.showToast(activity, jsonObject.getString("message"));
                            // The message is toasted before the check, so a refusal with success 0
                            // still shows the server's reason and keeps the screen open.
                            if (jsonObject.getInt("success") == 1) {
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks message or success, is only
                            // logged; the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP error with a JSON body, such as a 400 carrying a message field, shows
                // that message and stops here; a non-JSON body falls through to the generic
                // mapping below.
                if (error.networkResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                        AppController.showToast(activity, jsonObject.getString("message"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int errorMsg;
                // TimeoutError is checked first; NoConnectionError is a kind of NetworkError, so
                // having no connection also leads to checkConnectivity.
                if (error instanceof TimeoutError) {
                    errorMsg = R.string.requestTimeout;
                } else if (error instanceof NetworkError) {
                    errorMsg = R.string.checkConnectivity;
                } else {
                    errorMsg = R.string.requestWentWrong;
                }
                AppController.showToast(activity, activity.getString(errorMsg));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("employee_id", args.getString("empId"));
                params.put("code", code);
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("COMPANY-NAME", args.getString("companyName"));
                return params;
            }
        };

        // A 10-second timeout, one retry and backoff multiplier 1, so the retry is allowed 20
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
