/*
 * Robolectric tests of the document screens reached from the dashboard. They cover splitting
 * documents into identity and other lists, scanning a page through DocumentScannerActivity and
 * SmartCroppingActivity, the upload and its refusals, the proof-of-employment dialog, viewing an
 * image or a PDF, and the section adapter. openList drives the dashboard into a list, while row
 * and titles read rows straight from the adapter. stored tells a row with an uploaded page from
 * one still waiting for a scan, and scanAndCrop plays the camera and crop steps by hand. A
 * shadowed MediaStore decoder and a cleared FileProvider cache make each test's files readable.
 */
package com.talrilio.miPeopleEmploye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrilio.miPeopleEmploye.activities.DashboardActivity;
import com.talrilio.miPeopleEmploye.activities.DocumentUploadActivity;
import com.talrilio.miPeopleEmploye.activities.SmartCroppingActivity;
import com.talrilio.miPeopleEmploye.adapters.DocsParentSectionAdapter;
import com.talrilio.miPeopleEmploye.docScanner.DocumentScannerActivity;
import com.talrilio.miPeopleEmploye.models.Data;
import com.talrilio.miPeopleEmploye.models.DocumentDetail;
import com.talrilio.miPeopleEmploye.models.FlowDocument;
import com.talrilio.miPeopleEmploye.utils.SharedPrefUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Installs DecodingMedia for every test here, so the crop screen sees the real pixels of the JPEG
 * written in scanAndCrop.
 */
@Config(shadows = DocumentsTest.DecodingMedia.class)
public class DocumentsTest extends PortalTestBase {

    /** The crop screen reads the photo through MediaStore, which Robolectric answers with a blank picture; this decodes the file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // Calls the framework method itself through Robolectric's reflector, which decodes the
            // file read from the content resolver.
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    /** FileProvider keeps the first app data folder it saw, and each test has a new one. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static map reached by reflection; a library without that field makes
        // getDeclaredField throw, and every test then fails here.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the identity (idContainer) or other (otherContainer) list from the dashboard's dialog. */
    private static DocumentUploadActivity openList(int container) {
        DashboardActivity dashboard = login("acme", "jdoe", "secret1");
        // Documents must be loaded before btnDoc is pressed; the first test shows that without
        // them the button only shows a toast.
        waitFor(() -> DocumentDetail.getINSTANCE().getData() != null);
        dashboard.findViewById(R.id.btnDoc).performClick();
        // The button opens a chooser dialog, and clicking a container in it opens
        // DocumentUploadActivity.
        ShadowDialog.getLatestDialog().findViewById(container).performClick();
        return next(dashboard, DocumentUploadActivity.class);
    }

    /** The row of the list whose title and second line are given. */
    private static View row(ListView list, String title, String info) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row is inflated for each position with no recycled view, so rows can be read
            // without laying out the ListView.
            View row = list.getAdapter().getView(i, null, list);
            // Section rows lack txtTitle and are skipped; the second line is matched too because
            // titles repeat, for example the two Passport rows told apart by Document and Old
            // Document.
            if (row.findViewById(R.id.txtTitle) != null && title.equals(text(row, R.id.txtTitle)) && info.equals(text(row, R.id.txtAddInfo))) {
                return row;
            }
        }
        // When no row matches, the test fails with the title and line that were sought.
        throw new AssertionError("no row " + title + " / " + info);
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a title are written as #, so a list opening with a section reads
            // "#;Passport;...".
            titles.append(row.findViewById(R.id.txtTitle) == null ? "#" : text(row, R.id.txtTitle)).append(";");
        }
        return titles.toString();
    }

    private static boolean stored(View row) {
        // A stored page shows the view button and hides the scan button; any other combination
        // counts as not stored.
        return row.findViewById(R.id.imgView).getVisibility() == View.VISIBLE && row.findViewById(R.id.imgScan).getVisibility() == View.GONE;
    }

    /** The scanner takes the photo as the camera app does, then the crop screen answers with OK or Cancel. */
    private static void scanAndCrop(DocumentUploadActivity activity, int button) throws IOException {
        // The row's scan click started the scanner for a result, and its intent is taken from the
        // list activity.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup() runs onCreate, which starts the camera app at once.
        DocumentScannerActivity scanner = Robolectric.buildActivity(DocumentScannerActivity.class, scan).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A solid red 64 by 48 JPEG at quality 90 is written to the URI the scanner passed as
        // EXTRA_OUTPUT, as a camera app would write it.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = scanner.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The scanner then finishes with RESULT_OK and the photo's path in "file"; that result is
        // handed to the list activity, which starts the crop screen.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SmartCroppingActivity crop = Robolectric.buildActivity(SmartCroppingActivity.class, cropIntent).setup().get();
        crop.findViewById(button).performClick();
        // The crop screen's result code and intent go back to the list, which reacts to OK or
        // cancel.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void listsSplitIdentityFromOtherDocuments() {
        SharedPrefUtils prefs = new SharedPrefUtils(RuntimeEnvironment.getApplication());
        prefs.setString("empDesignation", "Software Engineer");
        prefs.setString("auth", "expired");
        // With the token refused, btnDoc is expected to show the connectivity toast instead of the
        // chooser.
        DashboardActivity refused = Robolectric.setupActivity(DashboardActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        refused.findViewById(R.id.btnDoc).performClick();
        assertEquals("Check internet connectivity or contact to administrator.", ShadowToast.getTextOfLatestToast());

        // The identity list holds the passport, national ID card, driving licence and residence
        // permit, one row per page, so the two-sided card and the two-page passport each appear
        // twice.
        ListView identity = openList(R.id.idContainer).findViewById(R.id.listView);
        assertEquals("Passport;Passport;National ID card;National ID card;Driving licence;Residence permit;", titles(identity));
        // The old passport page has a link and shows as stored, while the current page still waits
        // for a scan.
        assertTrue(stored(row(identity, "Passport", "Old Document")));
        assertTrue(!stored(row(identity, "Passport", "Document")));

        ListView other = openList(R.id.otherContainer).findViewById(R.id.listView);
        // Only three other documents are expected; the hidden salary slip and appointment letter
        // are left out.
        assertEquals("Bachelor's Degree;Experience letter;Proof of Employement;", titles(other));
    }

    @Test
    public void aScannedPageIsCroppedUploadedAndShownStored() throws IOException {
        DocumentUploadActivity activity = openList(R.id.idContainer);
        ListView list = activity.findViewById(R.id.listView);
        // Scans the back side of the ID card.
        row(list, "National ID card", "Back Side").findViewById(R.id.imgScan).performClick();
        scanAndCrop(activity, R.id.btn_ok);
        // Right after the crop's OK, the loader shows while the upload runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loaderContainer).getVisibility());
        waitFor(() -> activity.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        // After the upload, the list is expected to begin with a section row, shown as #.
        assertEquals("#;Passport;Passport;National ID card;National ID card;Driving licence;Residence permit;", titles(list));
        // Only the scanned side changes: the front stays unstored and the back now shows as
        // stored.
        assertTrue(!stored(row(list, "National ID card", "Front Side")));
        View back = row(list, "National ID card", "Back Side");
        assertTrue(stored(back));
        back.findViewById(R.id.imgView).performClick();
        ImageView stored = ShadowDialog.getLatestDialog().findViewById(R.id.imgDocument);
        // The stored page loads asynchronously into the dialog's image view.
        waitFor(() -> stored.getDrawable() instanceof BitmapDrawable);
        Bitmap uploaded = ((BitmapDrawable) stored.getDrawable()).getBitmap();
        // Thresholds are used instead of exact values because JPEG coding shifts the red slightly;
        // red above 200 with green below 50 shows that the scanned picture came back.
        assertTrue(Color.red(uploaded.getPixel(1, 1)) > 200 && Color.green(uploaded.getPixel(1, 1)) < 50);
    }

    @Test
    public void cancelledCropUploadsNothingAndARefusedUploadIsTold() throws IOException {
        DocumentUploadActivity activity = openList(R.id.idContainer);
        ListView list = activity.findViewById(R.id.listView);
        row(list, "Driving licence", "Document").findViewById(R.id.imgScan).performClick();
        scanAndCrop(activity, R.id.btn_cancel);
        // Cancelling the crop starts no upload, so the loader never shows.
        assertEquals(View.GONE, activity.findViewById(R.id.loaderContainer).getVisibility());

        // A refused token makes the upload fail with an Unauthorized toast, and the row stays
        // unstored.
        new SharedPrefUtils(activity).setString("auth", "expired");
        row(list, "Driving licence", "Document").findViewById(R.id.imgScan).performClick();
        scanAndCrop(activity, R.id.btn_ok);
        waitFor(() -> activity.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertTrue(!stored(row(list, "Driving licence", "Document")));

        // A document that the portal no longer has is refused with success 0.
        login("acme", "jdoe", "secret1");
        ((FlowDocument) activity.docList.get(0)).setId("999");
        // After the new login, the upload is refused for the changed id rather than for auth, so
        // the server answers success 0 with its message.
        row(list, "Passport", "Document").findViewById(R.id.imgScan).performClick();
        scanAndCrop(activity, R.id.btn_ok);
        waitFor(() -> activity.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        assertEquals("Document not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proofOfEmploymentOpensTheHiddenTypesAndShowsThemAgainAfterUpload() throws IOException {
        DocumentUploadActivity activity = openList(R.id.otherContainer);
        row(activity.findViewById(R.id.listView), "Proof of Employement", "Document").findViewById(R.id.imgScan).performClick();
        Dialog proof = ShadowDialog.getLatestDialog();
        ListView proofList = proof.findViewById(R.id.proofListView);
        // Scanning Proof of Employement opens a dialog listing the two hidden document types.
        assertEquals("Salary slip;Appointment letter;", titles(proofList));
        row(proofList, "Salary slip", "Document").findViewById(R.id.imgScan).performClick();
        // Choosing a type dismisses the dialog before the scan starts.
        assertTrue(!proof.isShowing());
        scanAndCrop(activity, R.id.btn_ok);
        // After the upload, a new proof dialog, not the dismissed one, must be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != proof && ShadowDialog.getLatestDialog().isShowing());
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.proofListView);
        // Only the scanned salary slip shows as stored in the fresh list.
        assertTrue(stored(row(again, "Salary slip", "Document")));
        assertTrue(!stored(row(again, "Appointment letter", "Document")));
    }

    @Test
    public void viewShowsAnImageFromThePortalAndHandsAPdfToAViewer() {
        DocumentUploadActivity identity = openList(R.id.idContainer);
        row(identity.findViewById(R.id.listView), "Passport", "Old Document").findViewById(R.id.imgView).performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        ImageView document = image.findViewById(R.id.imgDocument);
        // The image loads asynchronously, and the loading view hides when it is done.
        waitFor(() -> image.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertTrue(document.getDrawable() instanceof BitmapDrawable);

        DocumentUploadActivity other = openList(R.id.otherContainer);
        row(other.findViewById(R.id.listView), "Experience letter", "Harbor Logistics Ltd").findViewById(R.id.imgView).performClick();
        // A PDF is not shown inside the app: the row starts an ACTION_VIEW intent with the PDF
        // type and the document's portal address.
        Intent viewer = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("https://hr-portal.example/assets//employee_doc/1/experience_letter.pdf", viewer.getDataString());
    }

    @Test
    public void cropScreenWithoutAPictureCannotCropAndBackOrCancelCancel() {
        // The file extra names a path that does not exist, so there is no picture to crop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartCroppingActivity.class)
                .putExtra(SmartCroppingActivity.EXTRA_CROPPED_FILE, "/nonexistent/scan.jpg");
        SmartCroppingActivity crop = Robolectric.buildActivity(SmartCroppingActivity.class, intent).setup().get();
        crop.findViewById(R.id.btn_ok).performClick();
        // OK without a picture only shows a toast and keeps the screen open.
        assertEquals("cannot crop correctly", ShadowToast.getTextOfLatestToast());
        assertTrue(!crop.isFinishing());
        // Back and Cancel both finish with RESULT_CANCELED.
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());

        SmartCroppingActivity cancelled = Robolectric.buildActivity(SmartCroppingActivity.class, intent).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void parentSectionsListFlowDocumentNamesThenOtherDocumentTitles() {
        openList(R.id.idContainer);
        Data data = DocumentDetail.getINSTANCE().getData();
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The adapter is built directly on the loaded data, with one parent row per title.
        DocsParentSectionAdapter adapter = new DocsParentSectionAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("Flow Documents", "Other Documents")), data);
        parent.setAdapter(adapter);
        String[] first = {"Passport", "Non-disclosure agreement"};
        // Each parent row's child list should hold the whole matching list, flow documents first
        // and other documents second.
        int[] counts = {data.getFlowDocuments().size(), data.getEmployeeOthersDocumentDetail().size()};
        for (int position = 0; position < 2; position++) {
            // View type 0 and manual binding are used so that no layout pass is needed.
            DocsParentSectionAdapter.ViewHolder holder = (DocsParentSectionAdapter.ViewHolder) adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, position);
            RecyclerView.Adapter<RecyclerView.ViewHolder> child = holder.rcv_child.getAdapter();
            assertEquals(counts[position], child.getItemCount());
            RecyclerView.ViewHolder row = child.createViewHolder(holder.rcv_child, 0);
            child.bindViewHolder(row, 0);
            // The first child row shows a flow document's name in the first section and an other
            // document's title in the second.
            assertEquals(first[position], text(row.itemView, R.id.txtTitle));
        }
    }
}
