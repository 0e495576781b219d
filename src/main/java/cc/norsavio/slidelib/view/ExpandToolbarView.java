/*
 * Shows a scrollable bar with three insert tools, text, image and shape, and sends each tap to the
 * OnSlideListener. The constructor inflates the layout, binds the tool views, wires their clicks
 * to this view and attaches the tree; taps are ignored until a listener is set.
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

public class ExpandToolbarView extends LinearLayout implements View.OnClickListener {

    public View rootView;
    public ScrollView scrollView;

    public OnSlideListener slideListener;

    public RelativeLayout textToolLayout;
    public ImageView textToolIcon;

    public RelativeLayout imageToolLayout;
    public ImageView imageToolIcon;

    public RelativeLayout graphToolLayout;
    public ImageView graphToolIcon;

    public ExpandToolbarView(Context context) {
        this(context, null);
    }

    public ExpandToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent, so the root's layout params are set explicitly to fill this
        // view.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_expand_toolbar_view, null);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLayoutParams);

        // bindViews must run before setClickListeners, which uses the bound layouts.
        bindViews();
        placeholderInit();
        placeholderSetup();
        setClickListeners();
        addView(rootView);
    }

    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        textToolLayout = rootView.findViewById(R.id.rlToolbarText);
        textToolIcon = rootView.findViewById(R.id.ivToolbarText);
        imageToolLayout = rootView.findViewById(R.id.rlToolbarImage);
        imageToolIcon = rootView.findViewById(R.id.ivToolbarImage);
        graphToolLayout = rootView.findViewById(R.id.rlToolbarGraph);
        graphToolIcon = rootView.findViewById(R.id.ivToolbarGraph);
    }

    /**
     * Empty hook with no effect.
     */
    public final void placeholderInit() {

    }

    public final void placeholderSetup() {

    }

    public final void setClickListeners() {
        textToolLayout.setOnClickListener(this);
        imageToolLayout.setOnClickListener(this);
        graphToolLayout.setOnClickListener(this);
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

        if (v.getId() == R.id.rlToolbarText) {
            slideListener.insertText(0);
        } else if (v.getId() == R.id.rlToolbarImage) {
            slideListener.onImageToolbarRequested(false);
        } else if (v.getId() == R.id.rlToolbarGraph) {
            slideListener.onShapeToolbarRequested();
        }
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
