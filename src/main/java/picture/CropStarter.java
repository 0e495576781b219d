/*
 * Starts a UCrop crop session from a Fragment when the picture library asks for one, and gives
 * UCrop a Glide-based image engine for loading pictures. Options must be stored through
 * setCropOptions before onStartCrop runs, because onStartCrop reads the shared field at that
 * moment. The thumbnail loader skips its work when its Context belongs to a finishing or destroyed
 * Activity, as decided by checkContextAlive and isActivityDestroyed. The bitmap loader hands the
 * decoded Bitmap, or null when the load is cleared, back through UCrop's listener.
 */
package picture;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

public class CropStarter implements CropFileEngine {

    /**
     * Set through setCropOptions before onStartCrop() runs; it is passed to UCrop.withOptions as is.
     */
    public UCrop.Options callback;

    public CropStarter() {
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri source, Uri dest, ArrayList<String> dataSource, int requestCode) {
        UCrop ucrop = UCrop.of(source, dest, dataSource);
        ucrop.withOptions(callback);
        ucrop.setImageEngine(new UCropImageEngine() {
                    @Override
                    public void loadImage(Context context, String url, ImageView imageView) {
                        if (!checkContextAlive(context)) {
                            return;
                        }
                        // Thumbnails are requested at a fixed 180 by 180 size.
                        Glide.with(context).load(url).override(180, 180).into(imageView);
                    }

                    @Override
                    public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                        Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                if (call != null) {
                                    // A cleared load reports null, so the listener still gets a
                                    // call.
                                    call.onCall(null);
                                }
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                if (call != null) {
                                    call.onCall(resource);
                                }
                            }
                        });
                    }
                }
        );
        // requireActivity throws if the fragment is not attached to an activity.
        ucrop.start(fragment.requireActivity(), fragment, requestCode);
    }

    public void setCropOptions(UCrop.Options resultCallback) {
        this.callback = resultCallback;
    }

    public final boolean checkContextAlive(Context context) {
        if (context instanceof Activity) {
            return !isActivityDestroyed((Activity) context);
        }
        // Only one wrapper level is unwrapped: a wrapper whose base is itself a wrapper falls
        // through to true.
        if (context instanceof ContextWrapper) {
            ContextWrapper cw = (ContextWrapper) context;
            if (cw.getBaseContext() instanceof Activity) {
                Activity activity = (Activity) cw.getBaseContext();
                return !isActivityDestroyed(activity);
            }
        }
        // Contexts not tied to an Activity, such as the application context, count as alive.
        return true;
    }

    public final boolean isActivityDestroyed(Activity act) {
        // A null activity counts as destroyed.
        return act == null || act.isFinishing() || act.isDestroyed();
    }
}
