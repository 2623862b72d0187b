// Stand-in for SmartCropper's CropImageView, which isn't served: the real view finds the document's
// edges in native code; this one shows the picture and crops to the whole of it.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * Any set picture passes here; SmartCropper also checks the crop points.
     */
    public boolean canRightCrop() {
        return bitmap != null;
    }

    public Bitmap crop() {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
