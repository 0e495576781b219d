/*
 * Builds a toolbar for styling cell text. It has toggle buttons for bold, italic, underline and
 * strike-through, a background highlight button, six alignment buttons, and font-size and
 * font-color choices generated from DefaultFontOptions. Construction inflates the layout, binds
 * the buttons, builds the size and color views, and routes every click to onClick. setStyles
 * stores the selected cell's style JSON in styleObject and highlights the controls that match it.
 * onClick reads that same object so that alignment, size and color clicks reach the listener only
 * when they differ from the current style, while the text toggles and the background button always
 * call it.
 */
package cc.norsavio.sheetlib.view;

import options.DefaultFontOptions;
import app.util.ColorUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultFontStyleView extends SheetBaseView {

    public ImageButton boldButton;
    public ImageButton italicButton;
    public ImageButton underlineButton;
    public ImageButton strikeButton;
    public LinearLayout fontSizeContainer;
    public LinearLayout fontColorContainer;
    public ImageButton backgroundButton;
    public ImageButton alignLeftButton;
    public ImageButton alignCenterButton;
    public ImageButton alignRightButton;
    public ImageButton alignTopButton;
    public ImageButton alignMiddleButton;
    public ImageButton alignBottomButton;

    /**
     * Hold only the clickable choices, in list order, and none of the divider views. Sizes are
     * TextViews whose text is the bare number, and colors are RelativeLayout cells. setStyles
     * walks these lists to highlight the current value.
     */
    public List<View> fontSizeViews;
    public List<View> fontColorViews;

    /**
     * Last style passed to setStyles, possibly null; onClick reads justifyType, verticalType,
     * backgroundColor, fontSize and fontColor from it.
     */
    public JSONObject styleObject;
    /**
     * Highlight color the background button sends when the stored background counts as absent.
     */
    public String defaultBackgroundColor = "#fcf1b4";
    
    public SheetDefaultFontStyleView(Context context) {
        this(context, null);
    }

    public SheetDefaultFontStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Passing this as root attaches the inflated children to this view, which must happen
        // before bindViews can look them up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_font_style_view, this);

        bindViews();
        setupClickListeners();

    }

    public final void bindViews(){
        boldButton = findViewById(R.id.ibtnBold);
        italicButton = findViewById(R.id.ibtnItalic);
        underlineButton = findViewById(R.id.ibtnUnderline);
        strikeButton = findViewById(R.id.ibtnStrike);
        backgroundButton = findViewById(R.id.ibtnBackground);
        alignLeftButton = findViewById(R.id.ibtnLeft);
        alignCenterButton = findViewById(R.id.ibtnCenter);
        alignRightButton = findViewById(R.id.ibtnRight);
        alignTopButton = findViewById(R.id.ibtnTop);
        alignMiddleButton = findViewById(R.id.ibtnMidden);
        alignBottomButton = findViewById(R.id.ibtnBottom);
        fontSizeContainer = findViewById(R.id.llFontSizes);
        fontColorContainer = findViewById(R.id.llFontColors);

        // Runs after both containers are bound, since the populate methods add children to them.
        populateFontSizes(DefaultFontOptions.fontSizes);
        populateFontColors(DefaultFontOptions.fontColors);
    }

    /**
     * The generated size and color views get their click listener as they are created, so only the
     * fixed buttons are wired here.
     */
    public final void setupClickListeners(){
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikeButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignTopButton.setOnClickListener(this);
        alignMiddleButton.setOnClickListener(this);
        alignBottomButton.setOnClickListener(this);
    }

    public void populateFontColors(List<String> colors){

        // A null or empty list returns before anything is cleared, so earlier cells and
        // fontColorViews stay as they were.
        if (colors == null || colors.size() == 0){
            return;
        }

        // Clearing the container and replacing the list lets a second call rebuild the grid
        // instead of appending to it.
        fontColorContainer.removeAllViews();

        fontColorViews = new ArrayList<>();

        int count = colors.size();
        int maxCount = 8;
        int rows = 0;
        // Ceiling division into rows of eight. For example, 10 colors give 10 / 8 = 1 plus 1 for
        // the remainder of 2, so two rows, the second holding two cells.
        rows = count / maxCount + ((count % maxCount) > 0 ? 1 : 0);

        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(getContext(), 40));
        rowLayoutParams.setMargins(0, (int) DensityUtils.dp2px(getContext(), 14), 0, 0);

        // Each cell takes weight 1 of the row width, so the cells in a full row share it equally.
        LinearLayout.LayoutParams defaultColLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);


        LinearLayout.LayoutParams colLayoutParams = new LinearLayout.LayoutParams((int) DensityUtils.dp2px(getContext(), 0.7f), LinearLayout.LayoutParams.MATCH_PARENT);


        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams((int) DensityUtils.dp2px(getContext(), 15), (int) DensityUtils.dp2px(getContext(), 15));
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams((int) DensityUtils.dp2px(getContext(), 11), (int) DensityUtils.dp2px(getContext(), 11));
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        for (int i = 0 ; i < rows ; i ++){

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(rowLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundResource(R.drawable.sheet_border);

            for (int j = 0 ; j < maxCount ; j ++){

                // Index into colors in row-major order; in the last row, columns at or past count
                // are skipped.
                int index = i * maxCount + j;
                if (index < count){

                    RelativeLayout relativeLayout = new RelativeLayout(getContext());
                    relativeLayout.setLayoutParams(defaultColLayoutParams);
                    relativeLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);

                    View colorView = new View(getContext());
                    // Each entry must be a string Color.parseColor accepts, such as #rrggbb, or
                    // this throws IllegalArgumentException.
                    colorView.setBackgroundColor(Color.parseColor(colors.get(index)));
                    colorView.setLayoutParams(contentLayoutParams);
                    relativeLayout.addView(colorView);

                    // The checkmark must be added after the swatch, because setStyles treats child
                    // 1 as this icon and toggles its visibility.
                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(iconLayoutParams);
                    imageView.setImageResource(R.mipmap.icon_sheet_tool_selected);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setVisibility(View.GONE);
                    relativeLayout.addView(imageView);
                    // onClick and setStyles identify the cell by the tag "fontColor:<value>" and
                    // recover its color by splitting on ':'.
                    relativeLayout.setTag("fontColor:" + colors.get(index));

                    relativeLayout.setOnClickListener(this);

                    linearLayout.addView(relativeLayout);

                    // A divider follows every cell outside the eighth column, including the last
                    // cell of a partial row.
                    if (j < (maxCount - 1)){
                        View view = new View(getContext());
                        view.setLayoutParams(colLayoutParams);
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_0B));
                        linearLayout.addView(view);
                    }

                    fontColorViews.add(relativeLayout);
                }

            }

            fontColorContainer.addView(linearLayout);

        }
    }

    /**
     * Builds one horizontal strip of 46dp size labels, with dividers between them.
     */
    public void populateFontSizes(List<Integer> sizes){

        if (sizes == null || sizes.size() == 0){
            return;
        }

        fontSizeContainer.removeAllViews();

        fontSizeViews = new ArrayList<>();

        LinearLayout.LayoutParams sizeLayoutParams = new LinearLayout.LayoutParams((int) DensityUtils.dp2px(getContext(), 46), LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams((int) DensityUtils.dp2px(getContext(), 0.7f), LinearLayout.LayoutParams.MATCH_PARENT);

        int count = sizes.size();

        for (int i = 0 ; i < count ; i ++){

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(sizeLayoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_color));
            textView.setTextSize(13);
            textView.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
            // The label text is the bare number, and setStyles parses it back with
            // Integer.valueOf, so it must stay numeric.
            textView.setText("" + String.valueOf(sizes.get(i)));
            textView.setTag("fontSize:" + String.valueOf(sizes.get(i)));

            textView.setOnClickListener(this);

            fontSizeContainer.addView(textView);

            fontSizeViews.add(textView);

            // The divider goes between labels only, never after the last one.
            if (i < (count - 1)){
                View view = new View(getContext());
                view.setLayoutParams(dividerLayoutParams);
                view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_transparent_0B));

                fontSizeContainer.addView(view);

            }

        }


    }

    /**
     * Current values are read first, with defaults justifyType 1, verticalType 0, font size 10 and
     * empty colors. The clicked view's id then picks the listener call. A JSONException stops the
     * remaining reads, leaving their defaults, and is otherwise ignored.
     */
    @Override
    public void onClick(View view) {

        if (listener == null){
            return;
        }

        String bgColor = "";
        int justifyType = 1;
        int verticalType = 0;
        int fontSize = 10;
        String fontColor = "";

        try{

            if (styleObject != null && styleObject.has("justifyType")){
                justifyType = styleObject.getInt("justifyType");
            }

            if (styleObject != null && styleObject.has("verticalType")){
                verticalType = styleObject.getInt("verticalType");
            }

            if (styleObject != null && styleObject.has("backgroundColor")){
                bgColor = styleObject.getString("backgroundColor");
            }

            if (styleObject != null && styleObject.has("fontSize")){
                fontSize = styleObject.getInt("fontSize");
            }

            if (styleObject != null && styleObject.has("fontColor")){
                fontColor = styleObject.getString("fontColor");
            }

        }catch (JSONException e){

        }


        // Bold, italic, underline and strike-through call the listener whatever the current style
        // is.
        if (view.getId() == R.id.ibtnBold){

            listener.setBold();

        }else if (view.getId() == R.id.ibtnItalic){

            listener.setItalic();

        }else if (view.getId() == R.id.ibtnUnderline){

            listener.setUnderline();

        }else if (view.getId() == R.id.ibtnStrike){

            listener.setStrikeThrough();

        }else if (view.getId() == R.id.ibtnBackground){

            // A non-empty value is normalized, then trimmed and lowercased, so the comparisons
            // below ignore case.
            if (!TextUtils.isEmpty(bgColor)){
                bgColor = ColorUtils.normalizeColor(bgColor);

            }

            if (!TextUtils.isEmpty(bgColor)){
                bgColor = bgColor.trim().toLowerCase();

            }

            // A background counts as absent when it is empty, white (#ffffff or #ffffffff), or a
            // 9-character value starting with #00. In that case defaultBackgroundColor is sent;
            // otherwise the empty string is sent. For example, #00ff0000 at this check sends
            // #fcf1b4, while #fcf1b4 sends "".
            listener.setCellBackgroundColor(TextUtils.isEmpty(bgColor) || bgColor.equals("#ffffff") || bgColor.equals("#ffffffff") || (bgColor.length() == 9 && bgColor.startsWith("#00"))? defaultBackgroundColor : "");

        }else if (view.getId() == R.id.ibtnLeft){

            // As in setStyles, justifyType 1 is left, 0 center and 2 right, and a click on the
            // alignment already set is skipped. Because the default is 1, a style without
            // justifyType never sends left.
            if (justifyType != 1){
                listener.setJustifyLeft();
            }

        }else if (view.getId() == R.id.ibtnCenter){

            if (justifyType != 0){
                listener.setJustifyCenter();
            }

        }else if (view.getId() == R.id.ibtnRight){

            if (justifyType != 2){
                listener.setJustifyRight();
            }

        }else if (view.getId() == R.id.ibtnTop){

            // As in setStyles, verticalType 1 is top, 0 middle and 2 bottom. With no verticalType,
            // the default 0 makes a middle click send nothing.
            if (verticalType != 1){
                listener.setVerticalTop();
            }

        }else if (view.getId() == R.id.ibtnMidden){

            if (verticalType != 0){
                listener.setVerticalCenter();
            }

        }else if (view.getId() == R.id.ibtnBottom){

            if (verticalType != 2){
                listener.setVerticalBottom();
            }

        }else{

            // Any other view is a generated size or color choice, recognised only by its
            // "kind:value" tag.
            String tag = "";
            if (view.getTag() != null){
                tag = view.getTag().toString();
            }

            if (!TextUtils.isEmpty(tag)) {

                String[] strings = tag.split(":");

                // A tag must split into exactly two non-empty parts, so a value containing ':' is
                // ignored.
                if (strings != null && strings.length == 2 && !TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[1])){
                    //fontColor
                    if (strings[0].equals("fontColor") ){
                        //选项
                        if (TextUtils.isEmpty(fontColor) || !fontColor.toLowerCase().trim().equals(strings[1].toLowerCase().trim())){

                            // Sent when no font color is stored, or when the stored one differs
                            // ignoring case and outer spaces. For example, a stored "#FF0000" and
                            // a tag "#ff0000" count as equal and send nothing.
                            listener.setFontColor(strings[1]);

                        }
                    }else if (strings[0].equals("fontSize")){
                        //选项

                        if (fontSize != Integer.valueOf(strings[1])){
                            // Integer.valueOf throws NumberFormatException for a non-numeric
                            // value. With no stored fontSize, the default 10 suppresses a click on
                            // 10.
                            listener.setFontSize(Integer.valueOf(strings[1]));
                        }

                    }
                }
            }

        }

    }

    /**
     * Each toggle and alignment button is first reset to default_tool_color and then given
     * defaultColor when the style turns it on. A JSONException, such as a non-boolean bold, stops
     * the method at that point and leaves later controls as they were drawn before.
     */
    @Override
    public void setStyles(JSONObject styleObject) {

        try {

            this.styleObject = styleObject;

            boldButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (styleObject != null && styleObject.has("bold")){
                boolean bold = styleObject.getBoolean("bold");
                if (bold){
                    boldButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }
            }

            italicButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (styleObject != null && styleObject.has("italic")){
                boolean italic = styleObject.getBoolean("italic");
                if (italic){
                    italicButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }
            }

            underlineButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (styleObject != null && styleObject.has("underline")){
                boolean underline = styleObject.getBoolean("underline");
                if (underline){
                    underlineButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }
            }

            strikeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (styleObject != null && styleObject.has("strikeThrough")){
                boolean strikeThrough = styleObject.getBoolean("strikeThrough");
                if (strikeThrough){
                    strikeButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }
            }

            alignLeftButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignCenterButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignRightButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            // A justifyType other than 0, 1 or 2 leaves all three alignment buttons untinted.
            if (styleObject != null && styleObject.has("justifyType")){
                int justifyType = styleObject.getInt("justifyType");
                if (justifyType == 1){
                    alignLeftButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }else{
                    if (justifyType == 0){
                        alignCenterButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                    }else{
                        if (justifyType == 2){
                            alignRightButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                        }
                    }
                }
            }

            alignTopButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignMiddleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignBottomButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (styleObject != null && styleObject.has("verticalType")){
                int verticalType = styleObject.getInt("verticalType");
                if (verticalType == 1){
                    alignTopButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }else{
                    if (verticalType == 0){
                        alignMiddleButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                    }else{
                        if (verticalType == 2){
                            alignBottomButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                        }
                    }
                }
            }

            // With no fontSize in the style, the default 10 highlights the label "10" if one
            // exists.
            int fontSize = 10;
            if (styleObject != null && styleObject.has("fontSize")){
                fontSize = styleObject.getInt("fontSize");
            }

            if (fontSizeViews != null && fontSizeViews.size() > 0){

                for (View f : fontSizeViews){

                    if (f == null){
                        continue;
                    }

                    TextView fontSizeTextView = (TextView) f;

                    fontSizeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_color));

                    // The label text is parsed back to an int for the comparison, relying on
                    // populateFontSizes having set plain numbers.
                    if (!TextUtils.isEmpty(fontSizeTextView.getText()) && Integer.valueOf(fontSizeTextView.getText().toString()) == fontSize){
                        fontSizeTextView.setTextColor(defaultColor);
                    }

                }

            }

            String fontColor = "";
            if (styleObject != null && styleObject.has("fontColor")){
                fontColor = styleObject.getString("fontColor");
            }

            if (fontColorViews != null && fontColorViews.size() > 0){

                for (View f : fontColorViews){
                    if (f == null){
                        continue;
                    }

                    RelativeLayout colorLayout = (RelativeLayout) f;

                    // Cells without a second child are skipped; child 1 is the checkmark added in
                    // populateFontColors.
                    if (colorLayout.getChildCount() < 2){
                        continue;
                    }

                    View iconView = colorLayout.getChildAt(1);

                    // Every checkmark is hidden first, so only a cell whose color matches,
                    // ignoring case and outer spaces, ends up visible.
                    iconView.setVisibility(View.GONE);

                    String tag = "";
                    if (colorLayout.getTag() != null){
                        tag = colorLayout.getTag().toString();
                    }

                    if (!TextUtils.isEmpty(tag)) {

                        String[] strings = tag.split(":");

                        if (strings != null && strings.length == 2 && !TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[1])){

                            if (strings[1].toLowerCase().trim().equals(fontColor.toLowerCase().trim())){

                                iconView.setVisibility(View.VISIBLE);

                            }

                        }
                    }

                }

            }

        }catch (JSONException e){

        }

    }


}
