/*
 * Builds a title bar from the top_title_view layout, with a back area, a title and an optional
 * "more" area that shows either text or an icon. The constructor inflates the layout into itself,
 * finds the child views, applies XML attributes through setDatas and wires the back and more areas
 * to onClick. onClick forwards each click to a TopTitleListener if one is set. The more area
 * starts hidden and becomes visible only through setAppMore or setIconAppMore. The public setters
 * can be called later to change texts, colors, sizes and icons.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

public class TopTitleView extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout titleBar;
    public RelativeLayout backLayout;
    public ImageView backIcon;
    public TextView titleText;
    //更多图标
    public RelativeLayout moreLayout;
    public TextView moreText;
    public ImageView moreIcon;
    //点击监听事件
    public TopTitleListener listener;

    /**
     * A bar created in code gets no attributes, so setDatas returns early and the layout's
     * defaults stay.
     */
    public TopTitleView(Context context) {
        this(context, null);
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching the layout to this bar makes its views children of the bar, which initViews
        // then finds by id.
        LayoutInflater.from(getContext()).inflate(R.layout.top_title_view, this);

        initViews();
        //设置自定义属性值
        setDatas(attrs);
        //添加点击监听事件
        bindListeners();
    }

    private void setDatas(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        //获取参数
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TopTitleView, 0, 0);

        try {
            String title = typedArray.getString(R.styleable.TopTitleView_title);
            String more = typedArray.getString(R.styleable.TopTitleView_more);
            Boolean titleBold = typedArray.getBoolean(R.styleable.TopTitleView_titleBold, false);
            // Colors fall back to titleBlack, or to titleMore for the more text, and the back icon
            // falls back to icon_back. The more icon defaults to -1 and both sizes to 0, and these
            // values mean "not set".
            int bgColor = typedArray.getColor(R.styleable.TopTitleView_bgcolor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            float titleSize = typedArray.getDimension(R.styleable.TopTitleView_titleSize, 0f);
            float moreSize = typedArray.getDimension(R.styleable.TopTitleView_moreSize, 0f);
            int iconColor = typedArray.getColor(R.styleable.TopTitleView_iconColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            int titleColor = typedArray.getColor(R.styleable.TopTitleView_titleColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            int moreColor = typedArray.getColor(R.styleable.TopTitleView_moreColor, ContextCompat.getColor(getContext(), R.color.titleMore));
            int backResId = typedArray.getResourceId(R.styleable.TopTitleView_iconBack, R.mipmap.icon_back);
            int moreResId = typedArray.getResourceId(R.styleable.TopTitleView_iconMore, -1);


            // getDimension returns pixels, but the setters use SP units, so the value is divided
            // by scaledDensity. For example, 18sp at scaledDensity 3 reads as 54px and goes back
            // to 18.
            if (titleSize > 0) {
                titleSize = titleSize / getContext().getResources().getDisplayMetrics().scaledDensity;
            }

            if (moreSize > 0) {
                moreSize = moreSize / getContext().getResources().getDisplayMetrics().scaledDensity;
            }

            if (!TextUtils.isEmpty(title)) {
                setAppTitle(title);
            }
            if (!TextUtils.isEmpty(more)) {
                setAppMore(more);
            }

            if (titleBold) {
                setTitleBold();
            }

            // Background, text colors, icon tint and back icon are applied every time, using the
            // defaults when an attribute is absent.
            setAppTitleBackground(bgColor);
            setAppTitleColor(titleColor);
            setAppMoreColor(moreColor);
            if (titleSize > 0) {
                setAppTitleSize(titleSize);
            }
            setIconColor(iconColor);
            setIconAppBack(backResId);

            // This runs after setAppMore, so when both more text and a more icon are given, the
            // icon shows and the text is hidden.
            if (moreResId > 0) {
                setIconAppMore(moreResId);
            }

            if (moreSize > 0) {
                setAppMoreSize(moreSize);
            }

        } finally {
            typedArray.recycle();
        }
    }

    public final void initViews() {
        titleBar = findViewById(R.id.rlAppTitle);
        backLayout = findViewById(R.id.rlAppBack);
        backIcon = findViewById(R.id.ivAppBack);
        titleText = findViewById(R.id.tvAppTitle);
        moreLayout = findViewById(R.id.rlAppMore);
        moreText = findViewById(R.id.tvAppMore);
        moreIcon = findViewById(R.id.ivAppMore);
        // Hidden with GONE until setAppMore or setIconAppMore shows it, so by default the more
        // area takes no space and gets no clicks.
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
        moreIcon.setVisibility(View.GONE);
    }

    /**
     * Replaces the title's layout params entirely, so earlier rules and margins are lost. position
     * is one RelativeLayout rule verb such as CENTER_IN_PARENT, and left and right are margins in
     * pixels.
     */
    public void setTitleLayout(int position, int left, int right) {
        if (titleText != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(position);
            params.setMargins(left, 0, right, 0);
            titleText.setLayoutParams(params);
        }
    }

    public void setTitleBold() {
        if (titleText != null) {
            titleText.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * 添加监听事件
     */
    public final void bindListeners() {
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks on the back and more areas are ignored.
        if (listener == null) {
            return;
        }

        if (view.getId() == R.id.rlAppBack) {
            listener.onBackClick();
        } else if (view.getId() == R.id.rlAppMore) {
            listener.onMoreClick();
        }
    }

    /**
     * Shows the text in the more area and hides the more icon. Empty or null text changes nothing.
     */
    public void setAppMore(String m) {
        if (TextUtils.isEmpty(m)) {
            return;
        }

        if (moreText != null) {
            moreText.setText(m);
            moreText.setVisibility(View.VISIBLE);
        }

        if (moreIcon != null) {
            moreIcon.setVisibility(View.GONE);
        }

        if (moreLayout != null) {
            moreLayout.setVisibility(View.VISIBLE);
        }
    }


    public void setAppMoreColor(int color) {
        if (moreText != null) {
            moreText.setTextColor(color);
        }
    }

    /**
     * size is in SP. setDatas passes XML dimensions after converting them back from pixels.
     */
    public void setAppMoreSize(float size) {
        if (moreText != null) {
            moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setAppTitle(String t) {
        if (TextUtils.isEmpty(t)) {
            return;
        }

        if (titleText != null) {
            titleText.setText(t);
        }
    }

    public void setAppTitleBackground(int color) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }

    public void setAppTitleColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setAppTitleSize(float size) {
        if (titleText != null) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setIconAppBack(int res) {
        if (backIcon != null) {
            backIcon.setImageResource(res);
        }
    }

    /**
     * Shows the icon and hides the more text, the reverse of setAppMore, so whichever of the two
     * is called last decides what shows.
     */
    public void setIconAppMore(int res) {
        if (moreIcon != null) {
            moreIcon.setImageResource(res);
            moreIcon.setVisibility(View.VISIBLE);
        }

        if (moreText != null) {
            moreText.setVisibility(GONE);
        }

        if (moreLayout != null) {
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setIconColor(int color) {
        if (backIcon != null) {
            backIcon.setColorFilter(color);
        }

        if (moreIcon != null) {
            moreIcon.setColorFilter(color);
        }
    }

    /**
     * 设置点击监听事件
     */
    public void setOnTopTitleListener(TopTitleListener l) {
        listener = l;
    }

    /**
     * 监听器
     */
    public interface TopTitleListener {
        void onBackClick();

        void onMoreClick();
    }
}
