/*
 * Renders a tappable grid of fixed color swatches and reports the tapped color to an
 * OnSlideListener, for one of three targets chosen by colorTarget: font color, fill or border/line
 * color. The constructor inflates the layout, fills the two palettes, builds one circle view per
 * color and adds the tree to this view. Callers then supply the element and its attributes; each
 * attribute or target change re-reads the current value and marks the matching swatch as selected.
 * A tap updates the selection and calls the listener only when the color differs from the value
 * already stored.
 */
package cc.norsavio.slidelib.view;

import app.util.ColorUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;

import java.util.ArrayList;
import java.util.List;

import listener.OnSlideListener;

public class ColorToolbarView extends LinearLayout implements View.OnClickListener {

    public View rootView;
    public ScrollView scrollView;

    public OnSlideListener slideListener;
    /**
     * Selects which attribute the palette reads and writes; applyCurrentColor matches it exactly
     * against "font-color:", "bg-color:" or "border-color:", while onClick matches by prefix.
     */
    public String colorTarget = "font-color:";
    public ElementBean element;
    public ElementAttrsBean elementAttrs;

    public LinearLayout commonColorsLayout;
    public LinearLayout standardColorsLayout;

    /**
     * Pixel sizes converted from dp in initColors, so they follow screen density: 23dp circles
     * inside 45dp rows.
     */
    public int circleSize;
    public int rowHeight;

    /**
     * Hex strings that become both the swatch paint and the "color:"-prefixed tag, so each must be
     * accepted by Color.parseColor or building the grid throws.
     */
    public List<String> commonColors;
    public List<String> standardColors;

    /**
     * Circle views kept in palette order, so setColor can clear and mark selection without walking
     * the layout tree.
     */
    public List<CircleShapView> standardColorViews;
    public List<CircleShapView> commonColorViews;

    public ColorToolbarView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: bindViews must find the two row containers and initColors must fill the lists
     * and sizes before buildColorViews adds rows; the finished tree is attached last.
     */
    public ColorToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent, so the root gets no layout params from the XML and explicit
        // MATCH_PARENT params are set just below.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_color_toolbar_view, null);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLayoutParams);

        bindViews();
        initColors();
        buildColorViews();
        addView(rootView);
    }

    /**
     * Fills 14 standard and 35 common colors; calling it again would replace the lists without
     * touching views already built from them.
     */
    public final void initColors() {
        rowHeight = (int) DensityUtils.dp2px(getContext(), 45);
        circleSize = (int) DensityUtils.dp2px(getContext(), 23);

        standardColors = new ArrayList<>();
        standardColors.add("#C21401");
        standardColors.add("#FF7800");
        standardColors.add("#90CF5B");
        standardColors.add("#37D9F0");
        standardColors.add("#7031F8");
        standardColors.add("#800000");
        standardColors.add("#FFFFFF");

        standardColors.add("#FF3300");
        standardColors.add("#FFD900");
        standardColors.add("#00AF50");
        standardColors.add("#0D94FC");
        standardColors.add("#021F61");
        standardColors.add("#808080");
        standardColors.add("#000000");

        commonColors = new ArrayList<>();
        commonColors.add("#FFC5FC");
        commonColors.add("#FFFFCC");
        commonColors.add("#E7F4DB");
        commonColors.add("#C1F9FF");
        commonColors.add("#E5D6EB");
        commonColors.add("#F4DEE7");
        commonColors.add("#FEFEFE");
        commonColors.add("#FF66CC");
        commonColors.add("#FFFF9B");
        commonColors.add("#8FF6CA");
        commonColors.add("#93E8F9");
        commonColors.add("#B185C4");
        commonColors.add("#D66666");
        commonColors.add("#CCCCCC");
        commonColors.add("#FF3399");
        commonColors.add("#FFEF25");
        commonColors.add("#8FD788");
        commonColors.add("#38E8F9");
        commonColors.add("#A878BE");
        commonColors.add("#9A4747");
        commonColors.add("#8A8A8A");
        commonColors.add("#FF4417");
        commonColors.add("#FFAD34");
        commonColors.add("#01C05E");
        commonColors.add("#0EAAF8");
        commonColors.add("#7046F2");
        commonColors.add("#9A3A03");
        commonColors.add("#484848");
        commonColors.add("#C3020A");
        commonColors.add("#FF5D0A");
        commonColors.add("#006640");
        commonColors.add("#0C3ACC");
        commonColors.add("#032C71");
        commonColors.add("#801212");
        commonColors.add("#181818");
    }

    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        commonColorsLayout = rootView.findViewById(R.id.llCommonColors);
        standardColorsLayout = rootView.findViewById(R.id.llStandardColors);
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Does nothing until elementAttrs is set, so the call made during construction selects
     * nothing.
     */
    public final void applyCurrentColor() {
        if (elementAttrs != null) {
            // Starts from the font color, which stays the result when colorTarget matches none of
            // the three known values.
            String currentColor = elementAttrs.getColor();
            if (colorTarget.equals("bg-color:")) {
                currentColor = elementAttrs.getFill();
            } else if (colorTarget.equals("border-color:")) {
                // Line elements keep their stroke in lineColor; every other type is read from
                // borderColor here.
                if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                    currentColor = elementAttrs.getLineColor();
                } else {
                    currentColor = elementAttrs.getBorderColor();
                }
            } else if (colorTarget.equals("font-color:")) {
                currentColor = elementAttrs.getColor();
            }
            setColor(currentColor);
        }
    }

    /**
     * Builds fresh view lists on each call and appends rows to the containers without clearing
     * them.
     */
    public final void buildColorViews() {
        standardColorViews = new ArrayList<>();
        commonColorViews = new ArrayList<>();

        // colors are laid out in rows of seven equally weighted cells
        int cols = 7;
        int standardCount = standardColors.size();
        // Rounds up so a partial row still gets a row: 14 standard colors give 14/7 + 0 = 2 rows,
        // and 35 common colors give 5 rows.
        int standardRows = standardCount / cols + (standardCount % cols > 0 ? 1 : 0);
        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        // Zero width with weight 1 makes the seven cells share the row width equally, whether or
        // not a cell holds a swatch.
        LayoutParams colLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        colLayoutParams.weight = 1;
        for (int i = 0; i < standardRows; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setLayoutParams(rowLayoutParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < cols; j++) {
                RelativeLayout colLayout = new RelativeLayout(getContext());
                colLayout.setLayoutParams(colLayoutParams);
                int index = i * cols + j;
                // Cells past the end of the list are still added as empty spacers, with no
                // background, tag or click listener, so a short last row keeps swatches in the
                // same column widths.
                if (index < standardColors.size()) {
                    colLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    // The tag carries the color into onClick, which strips the "color:" prefix to
                    // recover the hex string.
                    colLayout.setTag("color:" + standardColors.get(index));
                    CircleShapView colorView = new CircleShapView(getContext());
                    RelativeLayout.LayoutParams colorLayoutParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
                    colorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    colorView.setLayoutParams(colorLayoutParams);
                    colorView.setPaintColor(Color.parseColor(standardColors.get(index)));
                    standardColorViews.add(colorView);
                    colLayout.addView(colorView);
                    colLayout.setOnClickListener(this);
                }
                rowLayout.addView(colLayout);
            }
            standardColorsLayout.addView(rowLayout);
        }

        int commonCount = commonColors.size();
        int commonRows = commonCount / cols + (commonCount % cols > 0 ? 1 : 0);
        for (int i = 0; i < commonRows; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setLayoutParams(rowLayoutParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < cols; j++) {
                RelativeLayout colLayout = new RelativeLayout(getContext());
                colLayout.setLayoutParams(colLayoutParams);
                int index = i * cols + j;
                if (index < commonColors.size()) {
                    colLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    colLayout.setTag("color:" + commonColors.get(index));
                    CircleShapView colorView = new CircleShapView(getContext());
                    RelativeLayout.LayoutParams colorLayoutParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
                    colorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    colorView.setLayoutParams(colorLayoutParams);
                    colorView.setPaintColor(Color.parseColor(commonColors.get(index)));
                    commonColorViews.add(colorView);
                    colLayout.addView(colorView);
                    colLayout.setOnClickListener(this);
                }
                rowLayout.addView(colLayout);
            }

            commonColorsLayout.addView(rowLayout);
        }

        // Reflects any color already set for the element once the swatches exist.
        applyCurrentColor();
    }

    /**
     * Clears every swatch and marks each one whose selected paint color equals the parsed input;
     * an empty or null color leaves everything cleared.
     */
    private void setColor(String color) {
        if (commonColorViews == null && standardColorViews == null) {
            return;
        }

        if (!TextUtils.isEmpty(color)) {
            // The stored value is passed through ColorUtils.normalizeColor before parsing, so it
            // is compared in the same form as the swatches.
            color = ColorUtils.normalizeColor(color);
        }

        if (commonColorViews != null) {
            int size = commonColorViews.size();
            for (int i = 0; i < size; i++) {
                commonColorViews.get(i).setSelected(false);
                if (commonColorViews.get(i) != null && !TextUtils.isEmpty(color)
                        && commonColorViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                    commonColorViews.get(i).setSelected(true);
                }
            }
        }

        if (standardColorViews != null) {
            int size = standardColorViews.size();
            for (int i = 0; i < size; i++) {
                standardColorViews.get(i).setSelected(false);
                if (standardColorViews.get(i) != null && !TextUtils.isEmpty(color)
                        && standardColorViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                    standardColorViews.get(i).setSelected(true);
                }
            }
        }
    }

    /**
     * Without a listener the tap is ignored completely, including the selection update.
     */
    @Override
    public void onClick(View v) {
        if (slideListener == null) {
            return;
        }

        if (v.getTag() != null) {
            String tag = v.getTag().toString();
            if (!TextUtils.isEmpty(tag) && tag.startsWith("color:")) {
                // Recovers the hex string, for example "color:#FF7800" becomes "#FF7800".
                String color = tag.replace("color:", "");
                setColor(color);
                if (!TextUtils.isEmpty(color)) {
                    if (colorTarget.startsWith("font-color" + ":")) {
                        // The listener fires when there is no stored value to compare, or when the
                        // tapped color differs ignoring case, so re-tapping the current color
                        // sends nothing.
                        if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getColor())) {
                            slideListener.setFontColor(color);
                        } else if (TextUtils.isEmpty(color) || !color.toLowerCase().equals(elementAttrs.getColor().toLowerCase())) {
                            slideListener.setFontColor(color);
                        }
                    } else if (colorTarget.startsWith("bg-color" + ":")) {
                        if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getFill())) {
                            slideListener.setFill(color);
                        } else if (TextUtils.isEmpty(color) || !color.toLowerCase().equals(elementAttrs.getFill().toLowerCase())) {
                            slideListener.setFill(color);
                        }
                    } else if (colorTarget.startsWith("border-color" + ":")) {
                        // Mirrors applyCurrentColor: line elements compare against lineColor and
                        // other types against borderColor.
                        if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getLineColor())) {
                                slideListener.setLineColor(color);
                            } else if (TextUtils.isEmpty(color) || !color.toLowerCase().equals(elementAttrs.getLineColor().toLowerCase())) {
                                slideListener.setLineColor(color);
                            }
                        } else {
                            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getBorderColor())) {
                                slideListener.setBorderColor(color);
                            } else if (TextUtils.isEmpty(color) || !color.toLowerCase().equals(elementAttrs.getBorderColor().toLowerCase())) {
                                slideListener.setBorderColor(color);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores the element; it takes effect on the next applyCurrentColor, which
     * setElementAttrs and setTAG trigger, so set the element before those.
     */
    public void setElement(ElementBean element) {
        this.element = element;
    }

    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;

        applyCurrentColor();
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Switches the target attribute and re-selects the swatch for that attribute's current value.
     */
    public void setTAG(String TAG) {
        this.colorTarget = TAG;

        applyCurrentColor();
    }
}
