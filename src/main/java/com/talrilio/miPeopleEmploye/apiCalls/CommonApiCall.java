/*
 * Sends one form-encoded POST through the app-wide Volley queue and routes the outcome back to the
 * calling screen, tagged so one screen can tell several calls apart. Construction only stores the
 * inputs. Call() reads the session from preferences, builds the request and queues it, and the
 * response or error later reaches the ResponseHandler on Volley's main-thread delivery.
 */
package com.talrilio.miPeopleEmploye.apiCalls;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talrilio.miPeopleEmploye.AppController;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the params as form fields with the session headers and hands the answer, or the error, with
 * its tag to the context, which must be a ResponseHandler.
 */
public class CommonApiCall {

    private Context context;
    private String url;
    private Map<String, String> params;
    private String tag;
    private ResponseHandler handler;

    public CommonApiCall(Context context, String url, Map<String, String> params, String tag) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.tag = tag;
        // The cast happens here, so a context that does not implement ResponseHandler fails with
        // ClassCastException at construction rather than when the answer arrives.
        handler = (ResponseHandler) context;
    }

    public void Call() {
        final SharedPrefUtils prefUtils = new SharedPrefUtils(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onResponse(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onError(error, tag);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley asks for them, so session values saved before
                // sending are the ones used; a missing string reads as null from SharedPrefUtils
                // and a missing employeeId as 0, sent as "0".
                Map<String, String> headers = new HashMap<>();
                headers.put("COMPANY-NAME", prefUtils.getString("companyName"));
                headers.put("Client-Service", "YOUR_CLIENT_SERVICE");
                headers.put("Auth-Key", "YOUR_AUTH_KEY");
                headers.put("Auth", prefUtils.getString("auth"));
                headers.put("EMPLOYEE-ID", String.valueOf(prefUtils.getInt("employeeId")));
                return headers;
            }
        };
        // A 10-second timeout with Volley's default single retry and backoff multiplier of 1, so
        // the retry is allowed 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    public interface ResponseHandler {
        void onResponse(String response, String tag);

        void onError(VolleyError error, String tag);
    }
}
