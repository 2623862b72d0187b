package com.talrilio.miPeopleEmploye.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * A copy of the drawable tinted with the color; the shared drawable itself is left as it is.
     */
    public static Drawable changeDrawableColor(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colour, so the shape stays and only
        // the colour changes.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /**
     * The context is not used. Uri.getLastPathSegment() returns null when the path has no
     * segments.
     */
    public static String getImageName(Uri uri, Context context) {
        return uri.getLastPathSegment();
    }

    /**
     * The image file's bytes as they are stored, for the upload. Empty when it can't be read.
     */
    public static byte[] convertImageToByte(Uri uri, Context context) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copied in 8 KB chunks until read() returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.d("Utils", "Image not read: " + e.getMessage());
        }
        return bytes.toByteArray();
    }
}
