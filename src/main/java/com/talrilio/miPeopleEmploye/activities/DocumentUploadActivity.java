/*
 * Lists an employee's documents on one of two screens, lets the user scan and crop a page for a
 * chosen entry, uploads it, and then refreshes the list from the server. onCreate splits the flow
 * documents already held by the DocumentDetail singleton into docList and proofDocList by type.
 * onClickScanItem records which row was tapped and opens the scanner, and onActivityResult routes
 * the scanned file through SmartCroppingActivity before uploadDocument posts it as multipart data.
 * A successful upload starts a "getDoc" CommonApiCall whose reply arrives in onResponse, which
 * rebuilds the shared model and both lists and redraws the adapters. clickPosition and type link
 * these steps, so they must be set before the scanner starts and stay unchanged until the crop
 * result returns.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.util.ArrayUtils;
import com.talrilio.miPeopleEmploye.AppController;
import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.adapters.DocsAdapter;
import com.talrilio.miPeopleEmploye.adapters.ProofDocsAdapter;
import com.talrilio.miPeopleEmploye.apiCalls.CommonApiCall;
import com.talrilio.miPeopleEmploye.apiCalls.VolleyMultipartRequest;
import com.talrilio.miPeopleEmploye.apiCalls.VolleySingleton;
import com.talrilio.miPeopleEmploye.docScanner.DocumentScannerActivity;
import com.talrilio.miPeopleEmploye.interfaces.IDocsClick;
import com.talrilio.miPeopleEmploye.interfaces.Item;
import com.talrilio.miPeopleEmploye.models.Data;
import com.talrilio.miPeopleEmploye.models.DocSectionTitle;
import com.talrilio.miPeopleEmploye.models.DocumentDetail;
import com.talrilio.miPeopleEmploye.models.EmployeeOthersDocumentDetail;
import com.talrilio.miPeopleEmploye.models.FlowDocument;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;
import com.talrilio.miPeopleEmploye.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click target for both adapters (IDocsClick) and as the receiver of CommonApiCall
 * results, so row taps and the refresh call all report back into this one instance.
 */
public class DocumentUploadActivity extends BaseActivity implements IDocsClick, CommonApiCall.ResponseHandler {

    /**
     * Progress overlay. It is shown before network work and hidden in the upload error paths, or
     * by onResponse or onError once the follow-up refresh answers.
     */
    private FrameLayout loaderContainer;
    private String TAG = "mainTAG";
    /**
     * File Uri of the last scanned image, set in onActivityResult before cropping; the upload
     * itself uses the cropped file's Uri passed in as an argument.
     */
    private Uri uri;
    private SharedPrefUtils prefUtils;
    private DocsAdapter mAdapter;
    /**
     * Instance from DocumentDetail.getINSTANCE(). onCreate reads its flow documents, and
     * onResponse replaces its data, message and success flag.
     */
    private DocumentDetail docDetailModel;
    /**
     * Content type attached to the multipart document part in getByteData.
     */
    private String mimeType = "image/jpeg";
    /**
     * Holds the request code of the last scanner result; it is set just before cropping starts.
     */
    private int CURRENT_SCAN_CODE = 0;
    /**
     * Request code for SmartCroppingActivity. onActivityResult treats any other code as a scanner
     * result, so SCAN_DOC must differ from it.
     */
    private int REQUEST_CROP = 1;
    /**
     * Rows of the main list, bound to mAdapter. After a refresh, row 0 is a DocSectionTitle header
     * and FlowDocument rows follow.
     */
    public ArrayList<Item> docList = new ArrayList<>();
    /**
     * Entries held back from the main list, such as those with showDoc false; they are shown in
     * the proof dialog through proofDocsAdapter.
     */
    public ArrayList<Item> proofDocList = new ArrayList<>();
    /**
     * Rebuilt on each proofDialog() call; onClickScanItem dismisses it when a proof row is tapped.
     */
    private AlertDialog proofDialog;
    private int SCAN_DOC = 9999;
    /**
     * Position of the last tapped scan row inside the list selected by type.
     */
    private int clickPosition = 0;
    private ProofDocsAdapter proofDocsAdapter;
    /**
     * 0 means the tap came from docList and any other value means proofDocList. onActivityResult
     * uses it to find the item to upload, and onResponse uses it to decide whether to reopen the
     * proof dialog.
     */
    private int type;
    /**
     * Flow document types that belong to the identity screen (show == 1). The other-documents
     * screen takes every type not in this array, so the two filters are exact opposites.
     */
    int[] idArr = {1, 2, 5, 10};

    /**
     * Screen mode taken from the "show" extra; it defaults to 1 (identity) when the extra is
     * absent.
     */
    int showList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_upload);
        getSupportActionBar().hide();
        docDetailModel = DocumentDetail.getINSTANCE();
        prefUtils = new SharedPrefUtils(this);

        showList = getIntent().getIntExtra("show", 1);
        ListView listView = findViewById(R.id.listView);
        loaderContainer = findViewById(R.id.loaderContainer);
        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView imgHeaderLogo = findViewById(R.id.imgHeaderLogo);
        ImageView imgHeaderIcon = findViewById(R.id.imgHeaderIcon);
        LinearLayout welcomeCont = findViewById(R.id.welcomeCont);

        welcomeCont.setBackground(Utils.changeDrawableColor(this, R.drawable.shape_all_round, getResources().getColor(R.color.white)));
        imgHeaderLogo.setVisibility(View.VISIBLE);

        // Without data in the shared model, both lists stay empty and the adapter starts with no
        // rows.
        if (docDetailModel.getData() != null) {


            if (showList == 1) {
                //identity

                imgHeaderIcon.setImageResource(R.drawable.ic_id_verify);

                // Keeps entries whose type is in idArr and whose id is not the text "null", and
                // ignores showDoc. Unlike the refresh in onResponse, this mode puts nothing into
                // proofDocList here.
                List<FlowDocument> flowDocumentList = docDetailModel.getData().getFlowDocuments();
                for (int i = 0; i < flowDocumentList.size(); i++) {
                    if (ArrayUtils.contains(idArr, flowDocumentList.get(i).getType())) {
                        if (!flowDocumentList.get(i).getId().equalsIgnoreCase("null"))
                            docList.add(flowDocumentList.get(i));
                    }
                }

            } else {
                // other documents
                imgHeaderIcon.setImageResource(R.drawable.ic_doc);
                // Entries whose type is outside idArr go to the main list only when they have a
                // real id and showDoc is true. The rest, such as the Current rows that onResponse
                // builds for types 8 and 9, go to proofDocList.
                List<FlowDocument> flowDocumentList = docDetailModel.getData().getFlowDocuments();
                for (int i = 0; i < flowDocumentList.size(); i++) {
                    if (!ArrayUtils.contains(idArr, flowDocumentList.get(i).getType())) {
                        if (!flowDocumentList.get(i).getId().equalsIgnoreCase("null") && flowDocumentList.get(i).isShowDoc())
                            docList.add(flowDocumentList.get(i));
                        else
                            proofDocList.add(flowDocumentList.get(i));
                    }
                }
            }

        }

        // onResponse refills docList in place and calls notifyDataSetChanged on this adapter
        // rather than creating a new one.
        mAdapter = new DocsAdapter(this, docList);
        listView.setAdapter(mAdapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the inherited back handling directly, which closes this screen.
                DocumentUploadActivity.super.onBackPressed();
            }
        });

        // swallow clicks while the loader is shown
        loaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two-step flow: a scanner result (any request code except REQUEST_CROP) is forwarded to
        // the cropper, and the cropper's result (REQUEST_CROP) is uploaded. Results other than
        // RESULT_OK are ignored at both steps.
        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // The cropper returns the cropped file's path in the same extra it was given, and
                // that path is turned into a file Uri for the upload.
                Uri resultUri = Uri.fromFile(new File(Objects.requireNonNull(data.getStringExtra(SmartCroppingActivity.EXTRA_CROPPED_FILE))));
                Item item;
                // The item comes from whichever list the tap came from, at the position
                // onClickScanItem recorded.
                if (type == 0) {
                    item = docList.get(clickPosition);
                } else {
                    item = proofDocList.get(clickPosition);
                }

                String docType = "";
                String doc_id = "";
                String page = "";

                // docFlowType() 1 marks a FlowDocument, which also supplies its side (Current,
                // Front, Back or Old) as the page. Any other item is read as an
                // EmployeeOthersDocumentDetail and sends an empty page. For example, a
                // FlowDocument with type 3, id "42" and docType "Front" gives doc_type "3",
                // document_id "42" and page "Front".
                if (item.docFlowType() == 1) {
                    docType = String.valueOf(((FlowDocument) item).getType());
                    page = ((FlowDocument) item).getDocType();
                    doc_id = ((FlowDocument) item).getId();
                } else {
                    docType = String.valueOf(((EmployeeOthersDocumentDetail) item).getDocType());
                    doc_id = ((EmployeeOthersDocumentDetail) item).getId();
                }

                // These form fields are returned by the request's getParams override and are sent
                // alongside the image part.
                Map<String, String> params = new HashMap<>();
                params.put("doc_type", docType);
                params.put("document_id", doc_id);
                params.put("docuemnt_page", page);

                uploadDocument(params, resultUri);
            }
        } else {
            // Any non-crop request code lands here, including SCAN_DOC. The scanner's image path
            // comes back in the "file" extra.
            if (resultCode == Activity.RESULT_OK) {
                CURRENT_SCAN_CODE = requestCode;
                String imagePath = data.getStringExtra("file");
                Log.d(TAG, "Capture Image : " + imagePath);
                uri = Uri.fromFile(new File(imagePath));
                // The scanned path is passed in as EXTRA_CROPPED_FILE, and the cropper's result
                // returns under REQUEST_CROP to the branch above.
                startActivityForResult(new Intent(this, SmartCroppingActivity.class)
                        .putExtra(SmartCroppingActivity.EXTRA_CROPPED_FILE, imagePath), REQUEST_CROP);
            }
        }
    }

    /**
     * Returns a file Uri for images/image.jpeg under the app's external cache dir, creating the
     * folder first if it is missing. The same path is returned on every call.
     */
    private Uri outputUri() {
        File imgFile = new File(getExternalCacheDir(), "images");
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
        return Uri.fromFile(new File(imgFile, "image.jpeg"));
    }

    /**
     * Posts one image plus the form fields as multipart data with session headers. The loader
     * shown here is cleared only when the upload fails or the follow-up refresh answers.
     */
    private void uploadDocument(Map<String, String> params, Uri uri) {
        loaderContainer.setVisibility(View.VISIBLE);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://hr-portal.example/appapi/insert_employee_documents",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The response bytes are decoded with the platform default charset.
                        String resultResponse = new String(response.data);
                        Log.d("docUpload", "Upload message: " + resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            String message = "";
                            if (result.has("message")) {
                                message = result.getString("message");
                            }
                            // getInt throws when "success" is missing, which the catch reports.
                            int success = result.getInt("success");
                            // On success the loader stays up, and a "getDoc" CommonApiCall reloads
                            // the employee documents. Its reply comes back to onResponse or
                            // onError below, and both hide the loader.
                            if (success == 1) {
                                loaderContainer.setVisibility(View.VISIBLE);
                                Map<String, String> params2 = new HashMap<>();
                                params2.put("document_type", "employee");
                                CommonApiCall apiCall = new CommonApiCall(DocumentUploadActivity.this, "https://hr-portal.example/appapi/employee_documents", params2, "getDoc");
                                apiCall.Call();

                            } else {
                                // A failed upload shows the server's message, which is an empty
                                // string when the reply carried none.
                                loaderContainer.setVisibility(View.GONE);
                                AppController.showToast(DocumentUploadActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loaderContainer.setVisibility(View.GONE);
                            AppController.showToast(DocumentUploadActivity.this, getResources().getString(R.string.requestWentWrong));
                        }
                        Log.d("myTag", resultResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loader is hidden first, so every branch below leaves the screen usable.
                loaderContainer.setVisibility(View.GONE);
                // A server reply is parsed for message and status. Status 401 shows a fixed text,
                // any other status shows the server message, and the return skips the trailing log
                // line. Missing fields or a non-JSON body fall into the catch, which picks a
                // timeout or a generic text.
                if (error.networkResponse != null) {
                    try {
                        String errorNew = new String(error.networkResponse.data, "utf-8");
                        Log.d(TAG, "Upload Image Uri: " + errorNew);
                        JSONObject jsonObj = new JSONObject(errorNew);
                        String message = jsonObj.getString("message");
                        int status = jsonObj.getInt("status");

                        if (status == 401) {
                            Toast.makeText(getApplicationContext(), "Unauthorized", Toast.LENGTH_SHORT).show();
                        } else {
                            AppController.showToast(DocumentUploadActivity.this, message);
                        }
                        return;

                    } catch (JSONException | UnsupportedEncodingException e) {
                        VolleyLog.d(TAG, "errorDialog: " + error.getMessage());
                        Log.d(TAG, error.getMessage() + "," + error.toString());

                        String errString;
                        if (error instanceof TimeoutError) {
                            errString = getResources().getString(R.string.requestTimeout);
                        } else {
                            errString = getResources().getString(R.string.requestWentWrong);
                        }

                        AppController.showToast(DocumentUploadActivity.this, errString);
                    }
                } else {
                    // No response at all: a TimeoutError reports a timeout, and anything else
                    // reports a connectivity problem.
                    AppController.showToast(DocumentUploadActivity.this, getResources().getString(
                            error instanceof TimeoutError ? R.string.requestTimeout : R.string.checkConnectivity));
                }
                Log.d("myTag", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the fields built from the cropped item: doc_type, document_id and
                // docuemnt_page.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Company name, auth token and employee id are read from SharedPrefUtils on each
                // call, plus two fixed client headers. This local map shadows the outer params.
                Map<String, String> params = new HashMap<>();
                params.put("COMPANY-NAME", prefUtils.getString("companyName"));
                params.put("Client-Service", "YOUR_CLIENT_SERVICE");
                params.put("Auth-Key", "YOUR_AUTH_KEY");
                params.put("Auth", prefUtils.getString("auth"));
                // The employee id is stored as an int and sent as its decimal string.
                params.put("EMPLOYEE-ID", String.valueOf(prefUtils.getInt("employeeId")));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Reads the image through Utils from uploadDocument's uri argument, which shadows
                // the uri field, and sends it as the single "document" part named after the file.
                String imagename = Utils.getImageName(uri, DocumentUploadActivity.this);
                byte[] img = Utils.convertImageToByte(uri, DocumentUploadActivity.this);
                params.put("document", new DataPart(imagename, img, mimeType));
                return params;
            }
        };
        // Each attempt waits up to 15000 ms (15 s); the retry count and backoff multiplier stay at
        // Volley's defaults.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the listener calls on the main thread, so they can touch views directly.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Handles the "getDoc" refresh: it rebuilds the FlowDocument list from the reply, stores it in
     * the shared model, and re-splits it into docList and proofDocList. Other tags only hide the
     * loader.
     */
    @Override
    public void onResponse(String response, String tag) {
        loaderContainer.setVisibility(View.GONE);
        Log.d(TAG, "Employee Data: " + response);
        if (tag.equalsIgnoreCase("getDoc")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.d("myTag", "Candidate Response : " + jsonObject.toString());
                String message = "";
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    docDetailModel.setMessage(message);
                }

                // success is required. A reply without it, or one with success 1 but without data,
                // education_level, flow_documents or employee_others_document_detail, ends in the
                // catch and leaves the lists and stored data as they were.
                int success = jsonObject.getInt("success");
                docDetailModel.setSuccess(success);

                if (success == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Data documentData = new Data();

                    // Lookup table of education levels, used below to replace an entry's name with
                    // the matching level title.
                    JSONArray education_level = data.getJSONArray("education_level");

                    List<FlowDocument> flowDocuments = new ArrayList<>();
                    JSONArray jsonArr = data.getJSONArray("flow_documents");
                    // Each server entry can yield up to four rows, one per side: Current from url,
                    // Front from front_url, Back from back_url and Old from old_url_link. All of
                    // them share the entry's id, name and type.
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonDoc = jsonArr.getJSONObject(i);
                        String id = jsonDoc.getString("id");
                        String name = jsonDoc.getString("name");
                        int type = jsonDoc.getInt("type");

                        // A Current row is built only for types other than 7 and 13. A url of
                        // "null" or "0" is stored as empty, and the same rule applies to the other
                        // three sides.
                        if (jsonDoc.has("url") && type != 7 && type != 13) {
                            FlowDocument flowDocument = new FlowDocument();
                            flowDocument.setId(id);
                            flowDocument.setName(name);
                            flowDocument.setType(type);
                            flowDocument.setDocType("Current");
                            String url = jsonDoc.getString("url");
                            if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0"))
                                url = "";
                            flowDocument.setUrl(url);

                            if (jsonDoc.has("education_level")) {
                                // optInt falls back to 0 for a missing or non-numeric value, and
                                // each level's id also defaults to 0, so such an entry takes the
                                // title of a level with id 0 or no id. For example,
                                // education_level 3 matches the level whose id is 3, and the row's
                                // name becomes that level's title.
                                int education_level_id = jsonDoc.optInt("education_level", 0);
                                for (int j = 0; j < education_level.length(); j++) {
                                    JSONObject eJson = education_level.getJSONObject(j);
                                    int eduId = eJson.optInt("id", 0);
                                    if (education_level_id == eduId) {
                                        String title = eJson.getString("title");
                                        flowDocument.setName(title);
                                        break;
                                    }
                                }
                            }
                            // Current rows of types 8 and 9 are marked hidden, which sends them to
                            // proofDocList in the other-documents split below.
                            if (type == 8 || type == 9)
                                flowDocument.setShowDoc(false);
                            // The subtitle prefers organisation, then institution_name, and
                            // otherwise uses the word Document.
                            if (jsonDoc.has("organisation")) {
                                String organisation = jsonDoc.getString("organisation");
                                flowDocument.setAdditionalInfo(organisation);
                            } else if (jsonDoc.has("institution_name")) {
                                String organisation = jsonDoc.getString("institution_name");
                                flowDocument.setAdditionalInfo(organisation);
                            } else {
                                flowDocument.setAdditionalInfo("Document");
                            }
                            flowDocuments.add(flowDocument);
                        }

                        // Front and Back rows skip the type filters used for Current and Old rows,
                        // and they name the side in additionalInfo.
                        if (jsonDoc.has("front_url")) {
                            FlowDocument flowDocument = new FlowDocument();
                            flowDocument.setId(id);
                            flowDocument.setName(name);
                            flowDocument.setType(type);
                            flowDocument.setDocType("Front");
                            flowDocument.setAdditionalInfo("Front Side");
                            String url = jsonDoc.getString("front_url");
                            if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0"))
                                url = "";
                            flowDocument.setFrontUrl(url);
                            flowDocuments.add(flowDocument);
                        }

                        if (jsonDoc.has("back_url")) {
                            FlowDocument flowDocument = new FlowDocument();
                            flowDocument.setId(id);
                            flowDocument.setName(name);
                            flowDocument.setType(type);
                            flowDocument.setDocType("Back");
                            flowDocument.setAdditionalInfo("Back Side");
                            String url = jsonDoc.getString("back_url");
                            if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0"))
                                url = "";
                            flowDocument.setBackUrl(url);
                            flowDocuments.add(flowDocument);
                        }

                        // Old rows are skipped for types 7, 8, 9 and 11.
                        if (jsonDoc.has("old_url_link") && type != 8 && type != 9 && type != 11 && type != 7) {
                            FlowDocument flowDocument = new FlowDocument();
                            flowDocument.setId(id);
                            flowDocument.setName(name);
                            flowDocument.setType(type);
                            flowDocument.setDocType("Old");
                            flowDocument.setAdditionalInfo("Old Document");
                            String url = jsonDoc.getString("old_url_link");
                            if (url.equalsIgnoreCase("null") || url.equalsIgnoreCase("0"))
                                url = "";
                            flowDocument.setOldUrlLink(url);
                            flowDocuments.add(flowDocument);
                        }


                    }

                    // A synthetic "Proof of Employement" row with id "-1" and type -1 ends the
                    // list. onClickScanItem recognises that id and opens the proof dialog instead
                    // of the scanner. Type -1 is not in idArr, so this row can only reach the
                    // other-documents screen.
                    FlowDocument flowDocument = new FlowDocument();
                    flowDocument.setId("-1");
                    flowDocument.setName("Proof of Employement");
                    flowDocument.setType(-1);
                    flowDocument.setDocType("Current");
                    flowDocument.setAdditionalInfo("Document");
                    flowDocuments.add(flowDocument);

                    // Other documents get type 0 and an empty docType and are stored on the shared
                    // Data; this method does not add them to docList or proofDocList.
                    List<EmployeeOthersDocumentDetail> employeeOthersDocumentDetailListNew = new ArrayList<>();
                    JSONArray employee_others_document_detail = data.getJSONArray("employee_others_document_detail");
                    for (int j = 0; j < employee_others_document_detail.length(); j++) {
                        EmployeeOthersDocumentDetail documentNew = new EmployeeOthersDocumentDetail();
                        JSONObject empOtherJson = employee_others_document_detail.getJSONObject(j);
                        documentNew.setId(empOtherJson.getString("id"));
                        documentNew.setTitle(empOtherJson.getString("title"));
                        documentNew.setType(0);
                        documentNew.setDocType("");
                        documentNew.setDocumentLink(empOtherJson.getString("document_link"));
                        employeeOthersDocumentDetailListNew.add(documentNew);
                    }

                    documentData.setEmployeeOthersDocumentDetail(employeeOthersDocumentDetailListNew);

                    documentData.setFlowDocuments(flowDocuments);

                    // The shared data is replaced only after every field has parsed, so a parse
                    // failure above keeps the previous data.
                    docDetailModel.setData(documentData);

                    // Both lists are cleared in place because mAdapter and proofDocsAdapter were
                    // given these same list objects.
                    docList.clear();
                    proofDocList.clear();

                    DocSectionTitle flowDoc = new DocSectionTitle();
                    flowDoc.setTitle("Flow Document");
                    docList.add(flowDoc);


                    // Unlike onCreate, the identity split here also checks showDoc and sends
                    // rejected identity entries to proofDocList.
                    if (showList == 1) {
                        List<FlowDocument> flowDocumentList = docDetailModel.getData().getFlowDocuments();
                        for (int i = 0; i < flowDocumentList.size(); i++) {
                            if (ArrayUtils.contains(idArr, flowDocumentList.get(i).getType())) {
                                if (!flowDocumentList.get(i).getId().equalsIgnoreCase("null") && flowDocumentList.get(i).isShowDoc())
                                    docList.add(flowDocumentList.get(i));
                                else
                                    proofDocList.add(flowDocumentList.get(i));
                            }
                        }
                    } else {
                        // Applies the same rule as the other-documents branch of onCreate.
                        List<FlowDocument> flowDocumentList = docDetailModel.getData().getFlowDocuments();
                        for (int i = 0; i < flowDocumentList.size(); i++) {
                            if (!ArrayUtils.contains(idArr, flowDocumentList.get(i).getType())) {
                                if (!flowDocumentList.get(i).getId().equalsIgnoreCase("null") && flowDocumentList.get(i).isShowDoc())
                                    docList.add(flowDocumentList.get(i));
                                else
                                    proofDocList.add(flowDocumentList.get(i));
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // The proof dialog is rebuilt and shown again only if it was opened before and
                    // the upload came from a proof row (type not 0). That way the user returns to
                    // the refreshed proof list that onClickScanItem had closed.
                    if (proofDocsAdapter != null)
                        if (type != 0) {
                            proofDocsAdapter.notifyDataSetChanged();
                            proofDialog();
                        }

                } else {
                    // When success is not 1, status is read for a 401 check. A missing status
                    // throws into the catch, and no toast is shown.
                    if (jsonObject.getInt("status") == 401) {
                        AppController.showToast(this, "UnAuthorized Access. Please login Again!");
                    } else {
                        AppController.showToast(this, "Something went wrong. Please try again!");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onError(VolleyError error, String tag) {
        // Error callback for the refresh call; unlike onResponse, it does not check the tag. A
        // JSON body's message is shown (or a fixed text for 401), an unreadable body falls back to
        // timeout or generic text, and no response gives a short generic toast.
        loaderContainer.setVisibility(View.GONE);
        if (error.networkResponse != null) {
            try {
                String errorNew = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObj = new JSONObject(errorNew);
                String message = jsonObj.getString("message");
                int status = jsonObj.getInt("status");
                if (status == 401) {
                    AppController.showToast(this, "Unauthorized");
                } else {
                    AppController.showToast(this, message);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
                VolleyLog.d(TAG, "errorDialog: " + error.getMessage());
                Log.d(TAG, error.getMessage() + "," + error.toString());

                String errString;
                if (error instanceof TimeoutError) {
                    errString = getResources().getString(R.string.requestTimeout);
                } else {
                    errString = getResources().getString(R.string.requestWentWrong);
                }

                AppController.showToast(this, errString);
            }
        } else {
            AppController.showToast(this, "Something Error");
        }
    }

    @Override
    public void onClickScanItem(int position, int type) {
        // Position and list are recorded first because onActivityResult and onResponse read these
        // fields later.
        clickPosition = position;
        this.type = type;
        if (type == 0) {
            // A main-list row is cast to FlowDocument and its id parsed as a number. Id -1 marks
            // the synthetic proof row and opens the proof dialog; any other id starts the scanner.
            if (Integer.parseInt(((FlowDocument) docList.get(position)).getId()) == -1) {
                proofDialog();
            } else {
                startActivityForResult(new Intent(this, DocumentScannerActivity.class), SCAN_DOC);
            }
        } else {
            // A proof-row tap can only come from the open dialog, since ProofDocsAdapter is
            // created together with it in proofDialog(). The dialog is closed before scanning.
            proofDialog.dismiss();
            startActivityForResult(new Intent(this, DocumentScannerActivity.class), SCAN_DOC);
        }

    }

    @Override
    public void onClickViewItem(String docName, int position) {
        // Picks the viewer from the text after the last dot. "scan.pdf" gives ".pdf" and opens the
        // PDF viewer, while "scan.pdf.jpg" gives ".jpg" and opens the image dialog.
        String ext = docName.substring(docName.lastIndexOf("."));
        if (ext.contains(".pdf")) {
            showPdf(docName);
        } else {
            showImage(docName);
        }

    }

    private void showImage(String docName) {
        // Dialog that shows one stored document image fetched by Glide; the Lottie spinner hides
        // when the image arrives.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.document_image, null);
        dialog.setView(viewDialog);

        final ImageView btnBack = viewDialog.findViewById(R.id.imgBack);
        final ImageView imgDocument = viewDialog.findViewById(R.id.imgDocument);
        final LottieAnimationView loading_view = viewDialog.findViewById(R.id.loading_view);

        // The URL is built from the employee id stored in preferences plus the file name, the same
        // pattern showPdf uses.
        String imgUrl = "https://hr-portal.example/assets//employee_doc/" + prefUtils.getInt("employeeId") + "/" + docName;
        Glide.with(this).load(imgUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(DocumentUploadActivity.this, "Loading Error Please try again.", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loading_view.setVisibility(View.GONE);
                return false;
            }
        }).into(imgDocument);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }


    private void showPdf(String docName) {
        String imgUrl = "https://hr-portal.example/assets//employee_doc/" + prefUtils.getInt("employeeId") + "/" + docName;
        // Hands the PDF URL to whichever app handles ACTION_VIEW for application/pdf.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(imgUrl), "application/pdf");
        startActivity(intent);
    }

    public void proofDialog() {
        // Builds and shows a new dialog on every call, replacing both proofDialog and
        // proofDocsAdapter. onResponse calls this again after a proof upload to show the refreshed
        // list.
        proofDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
        proofDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.proof_dialog, null);
        proofDialog.setView(viewDialog);

        final ImageView btnBack = viewDialog.findViewById(R.id.btnBack);
        ImageView imgHeaderLogo = viewDialog.findViewById(R.id.imgHeaderLogo);
        ListView proofListView = viewDialog.findViewById(R.id.proofListView);

        imgHeaderLogo.setVisibility(View.VISIBLE);

        LinearLayout welcomeCont = viewDialog.findViewById(R.id.welcomeCont);

        welcomeCont.setBackground(Utils.changeDrawableColor(this, R.drawable.shape_all_round, getResources().getColor(R.color.white)));


        // The adapter is given proofDocList itself, so the in-place refill in onResponse shows up
        // after notifyDataSetChanged.
        proofDocsAdapter = new ProofDocsAdapter(this, proofDocList);
        proofListView.setAdapter(proofDocsAdapter);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proofDialog.dismiss();
            }
        });
        // Cancelable, so the back key also closes it, just like the header's back icon.
        proofDialog.setCancelable(true);
        proofDialog.show();


    }
}
