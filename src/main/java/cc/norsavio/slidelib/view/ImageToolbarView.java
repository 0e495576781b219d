/*
 * Offers two image sources, album and camera, and forwards each tap to the OnSlideListener. The
 * constructor inflates the layout, binds the two tool rows, wires their clicks to this view and
 * attaches the tree; taps do nothing until a listener is set.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import cc.norsavio.slidelib.R;

import listener.OnSlideListener;

public class ImageToolbarView extends LinearLayout implements View.OnClickListener {

    public View rootView;
    public ScrollView scrollView;
    public OnSlideListener slideListener;

    public RelativeLayout albumToolLayout;
    public ImageView albumToolIcon;

    public RelativeLayout cameraToolLayout;
    public ImageView cameraToolIcon;

    public ImageToolbarView(Context context) {
        this(context, null);
    }

    public ImageToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // With no parent given, the root's fill-parent layout params are set explicitly below.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_image_toolbar_view, null);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLayoutParams);

        // Binding runs before setClickListeners, which needs the album and camera layouts.
        bindViews();
        placeholderInit();
        placeholderSetup();
        setClickListeners();
        addView(rootView);
    }

    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        albumToolLayout = rootView.findViewById(R.id.rlToolAlbum);
        albumToolIcon = rootView.findViewById(R.id.ivToolAlbum);
        cameraToolLayout = rootView.findViewById(R.id.rlToolCamera);
        cameraToolIcon = rootView.findViewById(R.id.ivToolCamera);
    }

    public final void placeholderInit() {

    }

    public final void placeholderSetup() {

    }

    public final void setClickListeners() {
        albumToolLayout.setOnClickListener(this);
        cameraToolLayout.setOnClickListener(this);
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (slideListener == null) {
            return;
        }

        // Dispatches by layout id: album calls onAlbumClick, camera calls takePhoto, and other ids
        // are ignored.
        if (v.getId() == R.id.rlToolAlbum) {
            slideListener.onAlbumClick();
        } else if (v.getId() == R.id.rlToolCamera) {
            slideListener.takePhoto();
        }
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
