/*
 * Lets the user adjust a crop on an image file and writes the result back over that same file. The
 * caller passes the file path in EXTRA_CROPPED_FILE. The bitmap is loaded into the CropImageView,
 * and OK crops it and saves it as JPEG. On success the same path is returned under the same key
 * with RESULT_OK. Cancel, back, a null crop or a failed save all return RESULT_CANCELED.
 */
package com.talrilio.miPeopleEmploye.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilio.miPeopleEmploye.R;
import com.talrilio.miPeopleEmploye.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

public class SmartCroppingActivity extends AppCompatActivity {

    private CropImageView ivCrop;
    private Intent mIntent;
    /**
     * Used both as the input extra holding the source path and as the result extra holding the
     * path of the cropped file.
     */
    public static final String EXTRA_CROPPED_FILE = "extra_cropped_file";
    File mCroppedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_cropping);
        mIntent = getIntent();
        ivCrop = findViewById(R.id.iv_crop);
        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnOk = findViewById(R.id.btn_ok);

        // Both buttons get the same rounded shape tinted with appColor.
        btnCancel.setBackground(Utils.changeDrawableColor(SmartCroppingActivity.this, R.drawable.shape_all_round, getResources().getColor(R.color.appColor)));
        btnOk.setBackground(Utils.changeDrawableColor(SmartCroppingActivity.this, R.drawable.shape_all_round, getResources().getColor(R.color.appColor)));


        // The cropped image overwrites this same file, so the caller's original is replaced.
        mCroppedFile = new File(getIntent().getStringExtra(EXTRA_CROPPED_FILE));
        if (mCroppedFile == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // If loading fails, the stack trace is printed and the screen stays open with an empty
        // crop view.
        try {
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(mCroppedFile));
            ivCrop.setImageToCrop(originalBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the view reports that the current selection cannot be cropped, a toast is
                // shown and the screen stays open so the user can adjust.
                if (ivCrop.canRightCrop()) {
                    Bitmap bitmap = ivCrop.crop();
                    if (bitmap != null && saveImage(bitmap, mCroppedFile)) {
                        // Reuses the launching intent as the result, so its other extras go back
                        // to the caller unchanged.
                        mIntent.putExtra(EXTRA_CROPPED_FILE, mCroppedFile.toString());
                        setResult(RESULT_OK, mIntent);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                } else {
                    Toast.makeText(SmartCroppingActivity.this, "cannot crop correctly", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Returns compress's own result, so a bitmap that fails to encode reports false even though no
     * exception occurred. The try-with-resources block closes the stream on every path.
     */
    private boolean saveImage(Bitmap sourceImage, File imageFile) {
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Quality 50 trades image detail for a smaller file.
            boolean saved = sourceImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
