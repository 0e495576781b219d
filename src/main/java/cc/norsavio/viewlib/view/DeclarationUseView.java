/*
 * Shows a centered popup with a title, a description and a confirm button that dismisses it.
 * onCreate finds the views, bolds the title and builds a rounded button background for the normal
 * and pressed states from the theme's colorPrimary. It then applies the title, description and
 * button resource that the setters stored before the popup was created. After onCreate the setters
 * update the views directly.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class DeclarationUseView extends CenterPopupView implements View.OnClickListener {

    public TextView titleView, descView;

    public Button confirmButton;

    public String title, desc;

    public int btnBackgroundRes;

    public DeclarationUseView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        titleView = findViewById(R.id.tvDeclarationTitle);
        descView = findViewById(R.id.tvDeclarationDesc);
        confirmButton = findViewById(R.id.btnComply);

        confirmButton.setOnClickListener(this);

        titleView.getPaint().setFakeBoldText(true);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
        // Drops the alpha byte and formats the RGB as "#RRGGBB", so 0xFF336699 gives "#336699".
        int hexColor = (typedValue.data & 0x00FFFFFF);
        String hexColorString = String.format("#%06X", hexColor);
        if (!TextUtils.isEmpty(hexColorString)) {
            StateListDrawable drawable = new StateListDrawable();
            // 按钮默认的背景
            GradientDrawable gdNormal = new GradientDrawable();
            gdNormal.setColor(Color.parseColor(hexColorString));
            gdNormal.setCornerRadius(XPopupUtils.dp2px(getContext(), 25f));//设置按钮的那个角
            // The unpressed and pressed entries match disjoint states, so the order they are added
            // in does not matter.
            drawable.addState(new int[]{-android.R.attr.state_pressed}, gdNormal);
            // 按钮点击后的背景
            GradientDrawable gdPress = new GradientDrawable();
            // Inserting "b5" after "#" makes the pressed color "#b5336699": the same RGB at alpha
            // 0xb5 (181 of 255).
            gdPress.setColor(Color.parseColor(hexColorString.replace("#", "#b5")));
            gdPress.setCornerRadius(XPopupUtils.dp2px(getContext(), 25f));//设置按钮的那个角
            drawable.addState(new int[]{android.R.attr.state_pressed}, gdPress);
            confirmButton.setBackground(drawable);
        }

        // These are applied after the theme background, so a positive button resource set
        // beforehand replaces it.
        setDeclarationTitle(title);
        setDeclarationDesc(desc);
        setDeclarationBtn(btnBackgroundRes);

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.declaration_use_view;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button dismisses; clicks from other views are ignored.
        if (view.getId() == R.id.btnComply) {
            dismiss();
        }
    }

    public void setDeclarationBtn(int res) {
        // Zero or negative ids are ignored, which keeps the theme-colored background.
        if (res > 0) {
            btnBackgroundRes = res;
            if (null != confirmButton) {
                confirmButton.setBackgroundResource(res);
            }
        }
    }

    public void setDeclarationDesc(String desc) {
        // Empty text is ignored and the previous value is kept; before onCreate the value is only
        // stored.
        if (!TextUtils.isEmpty(desc)) {
            this.desc = desc;
            if (null != descView) {
                descView.setText(desc);
            }
        }
    }

    public void setDeclarationTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            if (null != titleView) {
                titleView.setText(title);
            }
        }
    }
}
