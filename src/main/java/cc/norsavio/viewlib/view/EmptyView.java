/*
 * Shows a placeholder icon and message for an empty screen. Both constructors inflate
 * R.layout.empty_view into this layout, bind its icon and text views, and then apply any XML
 * attributes from the EmptyView styleable. The public setters change the icon, text, size and
 * color at runtime, and each setter does nothing if its view was not found.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

public class EmptyView extends RelativeLayout {
    public ImageView iconView;
    public TextView textView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this attaches the children first, so bindViews can then find them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this);
        bindViews();
        setDatas(attrs);
    }

    private void setDatas(AttributeSet attrs) {
        // A view built from code has no attributes and keeps the layout's own defaults.
        if (attrs == null) return;
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
        try {
            String txt = typedArray.getString(R.styleable.EmptyView_text);
            // Zero means the attribute is absent and the layout's text size is kept.
            float txtSize = typedArray.getDimension(R.styleable.EmptyView_textSize, 0);
            // The emptyText color is applied even when no textColor attribute is given.
            int txtColor = typedArray.getColor(R.styleable.EmptyView_textColor, ContextCompat.getColor(getContext(), R.color.emptyText));
            int iconRes = typedArray.getResourceId(R.styleable.EmptyView_iconEmpty, 0);
            float iconWidth = typedArray.getDimension(R.styleable.EmptyView_iconWidth, 0);
            float iconHeight = typedArray.getDimension(R.styleable.EmptyView_iconHeight, 0);
            if (txtSize>0) {
                // getDimension returns pixels, but setEmptyTextSize takes sp, so the value is
                // divided back: 14sp at scaledDensity 3 reads as 42 px and becomes 14 again.
                txtSize=txtSize/getContext().getResources().getDisplayMetrics().scaledDensity;
            }
            setEmptyText(txt);
            if (txtSize>0){
                setEmptyTextSize(txtSize);
            }
            setEmptyTextColor(txtColor);
            // A resource id of 0 means no iconEmpty attribute was set, and the layout's icon
            // stays.
            if (iconRes>0){
                setIcon(iconRes,(int)iconWidth,(int)iconHeight);
            }
        } finally {
            typedArray.recycle();
        }
    }

    public final void bindViews() {
        iconView = findViewById(R.id.ivEmptyIcon);
        textView = findViewById(R.id.tvEmptyTxt);
    }

    public void setIcon(@DrawableRes int resId, int width, int height) {
        if (iconView != null) {
            iconView.setImageResource(resId);
            // A missing or zero size from the attributes falls back to WRAP_CONTENT.
            width = width <= 0 ? LayoutParams.WRAP_CONTENT : width;
            height = height <= 0 ? LayoutParams.WRAP_CONTENT : height;
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width,height);
            // The bottom margin is about 10 dp computed from xdpi; at 480 xdpi it is 10 * 480 /
            // 160 = 30 px.
            layoutParams.setMargins(0,0,0,(int) (10*getResources().getDisplayMetrics().xdpi/160.0f));
            iconView.setLayoutParams(layoutParams);
        }
    }

    public void setEmptyText(String txt) {
        // Null or empty text keeps whatever message the view already shows.
        if (TextUtils.isEmpty(txt)) return;
        if (textView != null) {
            textView.setText(txt);
        }
    }

    public void setEmptyTextColor(@ColorInt int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setEmptyTextSize(float textSize) {
        if (textView!=null){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        }
    }
}
