/*
 * Mutable holder pairing one view with one bitmap through plain getters and setters; nothing here
 * loads or draws the image.
 */
package air.com.bobi.kidstar.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/* 
   用途:保存 imageview 和 bitmap 的对应关系
 */
public class ImageBitmap {

    private ImageView iView;
    private Bitmap bitmap;

    /**
     * Both fields stay null until the setters are called.
     */
    public ImageBitmap() {
        super();
    }

    public ImageBitmap(ImageView iView, Bitmap bitmap) {
        this.iView = iView;
        this.bitmap = bitmap;
    }

    public ImageView getiView() {
        return iView;
    }

    public void setiView(ImageView iView) {
        this.iView = iView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
