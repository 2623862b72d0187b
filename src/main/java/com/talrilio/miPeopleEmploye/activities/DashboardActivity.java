/*
 * Shows the employee's home screen. It fills the header and the drawer with the stored name,
 * designation and profile image, and at creation it requests the employee document list. The
 * parsed result is kept in the shared DocumentDetail instance. onResponse turns the server JSON
 * into FlowDocument and EmployeeOthersDocumentDetail lists, and the document buttons open the
 * scan-document chooser only once that data is stored; before then they show a connectivity toast.
 * Drawer items close the drawer or open messageDialog, which handles both the logout confirmation
 * and the unauthorized notice and can send the user back to LoginActivity after clearing stored
 * credential fields.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.navigation.NavigationView;
import com.talrilio.miPeopleEmploye.AppController;
import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.apiCalls.CommonApiCall;
import com.talrilio.miPeopleEmploye.models.Data;
import com.talrilio.miPeopleEmploye.models.DocumentDetail;
import com.talrilio.miPeopleEmploye.models.EmployeeOthersDocumentDetail;
import com.talrilio.miPeopleEmploye.models.FlowDocument;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;
import com.talrilio.miPeopleEmploye.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own API response handler, click listener and navigation listener, so each callback
 * below tells its cases apart by tag, view id or menu item id.
 */
public class DashboardActivity extends BaseActivity implements CommonApiCall.ResponseHandler, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private String TAG = "dashboard";
    private SharedPrefUtils prefUtils;
    /**
     * Shared holder from DocumentDetail.getINSTANCE(). onResponse writes the message, success flag
     * and parsed data into it, and onClick reads getData() to decide whether the document chooser
     * may open.
     */
    private DocumentDetail docDetailModel;
    /**
     * Both loading indicators are hidden in onResponse and in onError.
     */
    private ProgressBar progressBar;
    private LottieAnimationView loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        progressBar = findViewById(R.id.progressBar);
        loading_view = findViewById(R.id.loading_view);
        // The holder is fetched before the request is issued, so onResponse has a target to write
        // into.
        docDetailModel = DocumentDetail.getINSTANCE();
        prefUtils = new SharedPrefUtils(DashboardActivity.this);
        // The body carries a single field selecting employee documents. The tag getDoc is what
        // onResponse matches before parsing the reply.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("document_type", "employee");
        CommonApiCall apiCalls = new CommonApiCall(this, "https://app.staffportal.example/appapi/employee_documents", jsonParams, "getDoc");
        apiCalls.Call();

        // init runs after the request is issued, so the screen is built while the reply is
        // pending. It reads only preferences, not the fetched data.
        init();
    }

    private void init() {
        drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.main_toolbar);

        LinearLayout squareCont = findViewById(R.id.welcomeCont);

        ImageView imgProfile = findViewById(R.id.imgProfile);
        TextView empName = findViewById(R.id.empName);
        TextView txtDesignation = findViewById(R.id.txtDesignation);
        LinearLayout btnDoc = findViewById(R.id.btnDoc);
        LinearLayout btnProfile = findViewById(R.id.btnProfile);
        CardView cardContainer = findViewById(R.id.cardContainer);

        empName.setText(prefUtils.getString("displayName"));
        // The stored designation can be the literal text null, which is shown as a single space
        // instead.
        txtDesignation.setText(prefUtils.getString("empDesignation").equalsIgnoreCase("null") ? " " : prefUtils.getString("empDesignation"));

        // The image path is built from the stored employee id and image file name. Glide shows
        // default_user as a placeholder until the load finishes.
        String imageLink = "https://app.staffportal.example/assets/employee_doc/" + prefUtils.getInt("employeeId") + "/" + prefUtils.getString("employeeProfileImage");
        RequestBuilder<Drawable> drawableRequestBuilder = Glide
                .with(this)
                .load(imageLink)
                .placeholder(R.drawable.default_user);
        drawableRequestBuilder.into(imgProfile);

        // Recolors the rounded shape drawable to white and uses it as the welcome container
        // background.
        squareCont.setBackground(Utils.changeDrawableColor(this, R.drawable.shape_all_round, this.getResources().getColor(R.color.white)));

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        //Setting the actionbarToggle to drawer layout
        drawer.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // inflateHeaderView adds a new header on every call; here it runs only once, through init
        // from onCreate.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header);
        CircleImageView imgEmp = headerView.findViewById(R.id.imgEmp);
        TextView txtName = headerView.findViewById(R.id.txtName);

        // An empty title stops the activity label from appearing in the toolbar next to the drawer
        // toggle.
        toolbar.setTitle("");

        // A second request for the same link fills the drawer header image.
        RequestBuilder<Drawable> drawableRequestBuilder1 = Glide
                .with(this)
                .load(imageLink)
                .placeholder(R.drawable.default_user);
        drawableRequestBuilder1.into(imgEmp);
        txtName.setText(prefUtils.getString("displayName"));

        navigationView.setNavigationItemSelectedListener(this);

        // btnDoc and cardContainer lead to the same dialog, and btnProfile opens the profile
        // screen; see onClick.
        btnDoc.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        cardContainer.setOnClickListener(this);
    }

    /**
     * Parses the getDoc reply. When success is 1, it builds a FlowDocument for each available link
     * variant of each flow document, appends a fixed proof-of-employment entry, copies the other
     * documents and stores everything in docDetailModel. Otherwise, status 401 opens the
     * unauthorized dialog and any other status shows a generic toast. A JSONException is only
     * printed.
     */
    @Override
    public void onResponse(String response, String tag) {
        progressBar.setVisibility(View.GONE);
        loading_view.setVisibility(View.GONE);
        Log.d(TAG, "Employee Data: " + response);
        if (tag.equalsIgnoreCase("getDoc")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.d("myTag", "Candidate Response : " + jsonObject.toString());

                String message = "";
                // message is optional. When it is absent, the empty string is kept and is what the
                // 401 dialog shows.
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    docDetailModel.setMessage(message);
                }
                int success = jsonObject.getInt("success");
                docDetailModel.setSuccess(success);
                if (success == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Data model = new Data();
                    // The education_level array is a lookup table of id and title, used to rename
                    // flow documents that carry an education level.
                    JSONArray eduLevelArray = data.getJSONArray("education_level");
                    List<FlowDocument> flowDocList = new ArrayList<>();
                    JSONArray flowDocArray = data.getJSONArray("flow_documents");
                    // Each entry can produce up to four rows: Current from url, Front from
                    // front_url, Back from back_url and Old from old_url_link, each with its own
                    // type checks. For example, an entry of type 5 with url and front_url gives
                    // two rows with the same id and name.
                    for (int i = 0; i < flowDocArray.length(); i++) {
                        JSONObject docObject = flowDocArray.getJSONObject(i);
                        String id = docObject.getString("id");
                        String name = docObject.getString("name");
                        int type = docObject.getInt("type");
                        if (docObject.has("url")) {
                            // Types 7 and 13 never get a Current row, even when url exists.
                            if (type != 7 && type != 13) {
                                FlowDocument flowDocument = new FlowDocument();

                                flowDocument.setId(id);
                                flowDocument.setName(name);
                                flowDocument.setType(type);
                                flowDocument.setDocType("Current");

                                String url = docObject.getString("url");
                                // The server may send the text null or 0 for a missing link, and
                                // both become an empty string. The same rule is repeated for the
                                // front, back and old links.
                                if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0")) {
                                    url = "";
                                }
                                flowDocument.setUrl(url);
                                if (docObject.has("education_level")) {
                                    // optInt falls back to 0, which matches only an education
                                    // entry whose id is 0. When nothing matches, the original name
                                    // stays.
                                    int educationLevel = docObject.optInt("education_level", 0);
                                    for (int a = 0; a < eduLevelArray.length(); a++) {
                                        JSONObject eduObject = eduLevelArray.getJSONObject(a);
                                        int eduId = eduObject.optInt("id", 0);

                                        if (educationLevel == eduId) {
                                            flowDocument.setName(eduObject.getString("title"));
                                            break;
                                        }
                                    }
                                }

                                // Types 8 and 9 still get a Current row, but with
                                // setShowDoc(false).
                                if (type == 8 || type == 9) {
                                    flowDocument.setShowDoc(false);
                                }

                                // organisation takes precedence over institution_name. With
                                // neither field, the subtitle is the word Document.
                                if (docObject.has("organisation")) {
                                    String organization = docObject.getString("organisation");
                                    flowDocument.setAdditionalInfo(organization);
                                } else if (docObject.has("institution_name")) {
                                    String organization = docObject.getString("institution_name");
                                    flowDocument.setAdditionalInfo(organization);
                                } else {
                                    flowDocument.setAdditionalInfo("Document");

                                }
                                flowDocList.add(flowDocument);
                            }
                        }
                        // Front and back rows are added for any type, whether or not url was
                        // present.
                        if (docObject.has("front_url")) {
                            FlowDocument flowDocument = new FlowDocument();

                            flowDocument.setId(id);
                            flowDocument.setName(name);
                            flowDocument.setType(type);
                            flowDocument.setDocType("Front");

                            flowDocument.setAdditionalInfo("Front Side");
                            String url = docObject.getString("front_url");
                            if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0")) {
                                url = "";
                            }
                            flowDocument.setFrontUrl(url);

                            flowDocList.add(flowDocument);

                        }
                        if (docObject.has("back_url")) {
                            FlowDocument flowDocument = new FlowDocument();
                            flowDocument.setId(id);
                            flowDocument.setName(name);
                            flowDocument.setType(type);
                            flowDocument.setDocType("Back");

                            flowDocument.setAdditionalInfo("Back Side");
                            String url = docObject.getString("back_url");
                            if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0")) {
                                url = "";
                            }
                            flowDocument.setBackUrl(url);

                            flowDocList.add(flowDocument);

                        }
                        if (docObject.has("old_url_link")) {

                            // Old rows are skipped for types 7, 8, 9 and 11.
                            if (type != 8 && type != 9 && type != 11 && type != 7) {
                                FlowDocument flowDocument = new FlowDocument();
                                flowDocument.setId(id);
                                flowDocument.setName(name);
                                flowDocument.setType(type);
                                flowDocument.setDocType("Old");

                                flowDocument.setAdditionalInfo("Old Document");
                                String url = docObject.getString("old_url_link");
                                if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0")) {
                                    url = "";
                                }
                                flowDocument.setOldUrlLink(url);

                                flowDocList.add(flowDocument);

                            }
                        }
                    }
                    // A synthetic entry with id -1 and type -1 is appended after all server
                    // documents, so on success the list always has at least this row.
                    FlowDocument flowDocument = new FlowDocument();

                    flowDocument.setId("-1");
                    flowDocument.setName("Proof of Employement");
                    flowDocument.setType(-1);
                    flowDocument.setDocType("Current");
                    flowDocument.setAdditionalInfo("Document");
                    flowDocList.add(flowDocument);

                    List<EmployeeOthersDocumentDetail> otherDocList = new ArrayList<>();
                    JSONArray otherDocArray = data.getJSONArray("employee_others_document_detail");
                    // Other documents are copied one to one with type 0 and an empty docType.
                    // Their link is stored as given, without the null-or-0 replacement used above.
                    for (int k = 0; k < otherDocArray.length(); k++) {
                        EmployeeOthersDocumentDetail otherDoc = new EmployeeOthersDocumentDetail();
                        JSONObject otherDocObject = otherDocArray.getJSONObject(k);
                        otherDoc.setId(otherDocObject.getString("id"));
                        otherDoc.setTitle(otherDocObject.getString("title"));
                        otherDoc.setType(0);
                        otherDoc.setDocType("");
                        otherDoc.setDocumentLink(otherDocObject.getString("document_link"));

                        otherDocList.add(otherDoc);
                    }
                    // setData is reached only after both lists are complete. A JSONException
                    // partway through leaves the holder's data unchanged, although message and
                    // success have already been written.
                    model.setFlowDocuments(flowDocList);
                    model.setEmployeeOthersDocumentDetail(otherDocList);
                    docDetailModel.setData(model);
                } else {
                    // On failure the status field is required. Without it, the JSONException is
                    // printed and nothing is shown.
                    int statusCode = jsonObject.getInt("status");
                    if (statusCode == 401) {
                        // The title UnAuthorized is what messageDialog's OK handler checks before
                        // clearing credentials and returning to login.
                        messageDialog("UnAuthorized", message);
                    } else {
                        AppController.showToast(DashboardActivity.this, "Something went wrong. Please try again!");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles failed requests. When the server sent a body, it shows that body's message, or
     * Unauthorized for status 401. If the body is not JSON with message and status, it falls back
     * to a timeout or generic string resource. With no network response at all, a fixed toast is
     * shown.
     */
    @Override
    public void onError(VolleyError error, String tag) {
        progressBar.setVisibility(View.GONE);
        loading_view.setVisibility(View.GONE);
        if (error.networkResponse != null) {
            String responseBody;
            try {
                // The error body bytes are decoded as UTF-8 before JSON parsing.
                responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                int statusCode = jsonObject.getInt("status");
                if (statusCode == 401) {
                    AppController.showToast(this, "Unauthorized");
                } else {
                    AppController.showToast(this, message);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
                String errorMsg = "";
                VolleyLog.d(TAG, "errorDialog: " + error.getMessage());
                Log.d(TAG, error.getMessage() + "," + error.toString());
                if (error instanceof TimeoutError) {
                    errorMsg = getResources().getString(R.string.requestTimeout);
                } else {
                    errorMsg = getResources().getString(R.string.requestWentWrong);
                }
                AppController.showToast(DashboardActivity.this, errorMsg);
            }
        } else {
            AppController.showToast(DashboardActivity.this, "Something Error");
        }

    }

    @Override
    public void onClick(View v) {
        // Both document entries need the data parsed in onResponse. Until it is stored, for
        // example while the request is pending or after parsing failed, a toast asks the user to
        // check connectivity.
        if (v.getId() == R.id.btnDoc) {
            if (docDetailModel.getData() != null) {
                showScanDocListDialog();
            } else {
                AppController.showToast(DashboardActivity.this, "Check internet connectivity or contact to administrator.");
            }
        } else if (v.getId() == R.id.cardContainer) {
            if (docDetailModel.getData() != null) {
                showScanDocListDialog();
            } else {
                AppController.showToast(DashboardActivity.this, "Check internet connectivity or contact to administrator.");
            }
        } else if (v.getId() == R.id.btnProfile) {
            startActivity(new Intent(DashboardActivity.this, ProfileActivity.class));
        }
    }

    /**
     * Home only closes the drawer. Change password shows a placeholder toast, and logout opens the
     * confirmation dialog. Every branch closes the drawer and reports the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        if (id == R.id.nav_home) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_change_password) {
            AppController.showToast(DashboardActivity.this, "Under development.");
        } else if (id == R.id.nav_logout) {
            messageDialog("Logout", "Are you sure you want to logout?");
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a non-cancelable dialog from message_dialog, with behavior chosen by the title,
     * compared ignoring case. Logout shows the yes/cancel pair and hides OK. UnAuthorized makes OK
     * clear the stored name and password and open LoginActivity. Any other title simply dismisses
     * on OK.
     */
    public void messageDialog(String title, final String detail) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogAnimation);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout supply the visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = this.getLayoutInflater().inflate(R.layout.message_dialog, null);
        dialog.setView(view);
        TextView txtTitle = view.findViewById(R.id.dialogTitle);
        TextView txtDetail = view.findViewById(R.id.dialogDetail);
        Button btnOk = view.findViewById(R.id.btnOK);
        LinearLayout yesNoCont = view.findViewById(R.id.yesNoCont);
        Button btnYes = view.findViewById(R.id.btnYes);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        // The yes/no container is hidden first, so only OK shows unless the title is Logout.
        if (yesNoCont.getVisibility() == View.VISIBLE) {
            yesNoCont.setVisibility(View.GONE);
        }
        if (title.equalsIgnoreCase("Logout")) {
            yesNoCont.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
        }

        txtTitle.setText(title);
        txtDetail.setText(detail);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.equalsIgnoreCase("UnAuthorized")) {
                    prefUtils.setString("employeeName", null);
                    prefUtils.setString("employeePassword", null);
                    startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                    // finish removes the dashboard from the back stack, so pressing back on the
                    // login screen does not return here.
                    finish();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.equalsIgnoreCase("Logout")) {
                    // Logout clears only the stored password, while the unauthorized path also
                    // clears the stored name.
                    prefUtils.setString("employeePassword", null);
                    startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                    finish();
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens the chooser between ID documents and other documents. Each option starts
     * DocumentUploadActivity with the extra show set to 1 or 2, then dismisses the dialog. The
     * back icon or a cancel gesture closes it.
     */
    public void showScanDocListDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this, R.style.DialogTheme);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = this.getLayoutInflater().inflate(R.layout.scan_doc_dialog, null);
        dialog.setView(view);

        ImageView btnBack = view.findViewById(R.id.btnBack);
        ImageView imgTitle = view.findViewById(R.id.imgHeaderLogo);
        imgTitle.setVisibility(View.VISIBLE);

        LinearLayout cont = view.findViewById(R.id.welcomeCont);
        cont.setBackground(Utils.changeDrawableColor(DashboardActivity.this, R.drawable.shape_all_round, this.getResources().getColor(R.color.white)));

        CardView idContainer = view.findViewById(R.id.idContainer);
        CardView otherContainer = view.findViewById(R.id.otherContainer);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        idContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, DocumentUploadActivity.class).putExtra("show", 1));
                dialog.dismiss();
            }
        });
        otherContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, DocumentUploadActivity.class).putExtra("show", 2));
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
}
