/*
 * Panel for putting an image into a cell: pick one from the album, take a photo, or delete the
 * current image. The constructor inflates the layout, looks up the three options and the delete
 * row, and registers this view as their click handler. Taps go to the SheetActionListener and are
 * ignored while none is set. setStyles switches the labels between insert and replace wording, and
 * shows the delete row only when the style JSON marks an image as selected.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.norsavio.sheetlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultAddImgView extends SheetBaseView {
    public TextView selectPhotoView, cameraPhotoView, delPhotoView;
    public LinearLayout delPhotoLayout;

    public SheetDefaultAddImgView(Context context) {
        this(context, null);
    }

    public SheetDefaultAddImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_add_img_view, this);
        initViews();
        bindListeners();
    }

    public final void initViews() {
        selectPhotoView = findViewById(R.id.tvSelectPhoto);
        cameraPhotoView = findViewById(R.id.tvCameraPhoto);
        delPhotoLayout = findViewById(R.id.llDelPhoto);
        delPhotoView = findViewById(R.id.tvDelPhoto);
    }

    public final void bindListeners() {
        selectPhotoView.setOnClickListener(this);
        cameraPhotoView.setOnClickListener(this);
        delPhotoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // Select goes to choosePicture, camera to takePhoto and delete to deleteCellImage.
        if (view.getId() == R.id.tvSelectPhoto) {
            listener.choosePicture();
        } else if (view.getId() == R.id.tvCameraPhoto) {
            listener.takePhoto();
        } else if (view.getId() == R.id.tvDelPhoto) {
            listener.deleteCellImage();
        }
    }

    /**
     * The delete row is hidden first, so a null style, a false or missing isSelectEditImg, or a
     * JSON error all leave it hidden. With a null style the two labels keep whatever they last
     * showed. A non-boolean isSelectEditImg throws, and that skips the label update too. Example:
     * {"isSelectEditImg": true} shows the replace labels and the delete row.
     */
    @Override
    public void setStyles(JSONObject styleJson) {
        delPhotoLayout.setVisibility(View.GONE);
        if (styleJson != null) {
            try {
                if (styleJson.has("isSelectEditImg") && styleJson.getBoolean("isSelectEditImg")) {/// 选中图片了
                    selectPhotoView.setText(getContext().getString(R.string.replace_album));
                    cameraPhotoView.setText(getContext().getString(R.string.replace_camera));
                    delPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    selectPhotoView.setText(getContext().getString(R.string.insert_album));
                    cameraPhotoView.setText(getContext().getString(R.string.insert_camera));
                }
            } catch (JSONException ignore) {
            }
        }
    }

}
