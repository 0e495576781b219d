/*
 * Stand-in for uCrop's com.yalantis.ucrop.UCropImageEngine, as in PictureSelector's uCrop build
 * (not served by the Maven registry): how the app lets the cropper load images.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {

    /** Shows the image at url in imageView. */
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads the image at url, no larger than maxWidth x maxHeight, and hands it to call. */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
