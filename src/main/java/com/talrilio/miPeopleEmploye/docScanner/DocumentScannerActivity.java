/*
 * Starts the camera app as soon as it is created, asking it to write the photo to a new file in
 * the cache's scans folder through a FileProvider URI. When the camera returns, it finishes with
 * that file's path or with a cancel code.
 */
package com.talrilio.miPeopleEmploye.docScanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes the document's photo through the device's camera app and returns the path of the JPEG as
 * the extra "file"; RESULT_CANCELED when the photo is cancelled.
 */
public class DocumentScannerActivity extends AppCompatActivity {

    private static final int TAKE_PHOTO = 1;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getCacheDir(), "scans");
        dir.mkdirs();
        // The millisecond timestamp gives each scan its own file name, for example
        // scan_1700000000000.jpg.
        photoFile = new File(dir, "scan_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        // The write grant lets the camera app write into the app's own cache file through the
        // content URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("file", photoFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
