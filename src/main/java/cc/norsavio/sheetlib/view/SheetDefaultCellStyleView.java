/*
 * A border-settings panel for sheet cells: buttons pick which edges get a border, three labels
 * pick the line style, and a grid of swatches picks the color. The constructor inflates the
 * layout, looks up the controls, builds the color grid from DefaultFontOptions.defaultBorderColors
 * and routes every click to onClick. setStyles stores the current cell style JSON and highlights
 * the matching line label and swatch. onClick reads that stored JSON and calls
 * listener.onBorderChanged only when the clicked choice differs from it. With no stored style, the
 * defaults are "border-none", style 0 and an empty color.
 */
package cc.norsavio.sheetlib.view;

import app.util.DensityUtils;
import options.DefaultFontOptions;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class SheetDefaultCellStyleView extends SheetBaseView {

    // 边框样式操作按钮
    public ImageButton btnBorderAll,btnBorderOutline,
            btnBorderInside,btnBorderNone,
            btnBorderLeft,btnBorderRight,
            btnBorderTop,btnBorderBottom;

    // 边框线型
    public TextView thinLineView,thickLineView,dottedLineView;

    // 边框颜色
    public LinearLayout cellBorderColorsLayout;

    /**
     * Holds the list last passed to populateBorderColors; a null or empty argument leaves it
     * unchanged.
     */
    public List<String> borderColors;
    /**
     * One RelativeLayout per color, in list order: child 0 is the swatch, child 1 the check icon,
     * and the tag is "borderColor:<color>". setStyles depends on this layout.
     */
    public List<View> cellBorderColorViews;

    /**
     * Last value given to setStyles, possibly null; onClick compares clicks against it.
     */
    public JSONObject styleJson;
    public SheetDefaultCellStyleView(Context context) {
        this(context,null);
    }

    /**
     * Inflation must come first because initViews looks the controls up by id. initViews builds
     * the color grid before bindClickListeners runs.
     */
    public SheetDefaultCellStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_cell_style_view,this);
        initViews();
        bindClickListeners();
    }

    /**
     * Lays the colors out in rows of up to 8 cells, each cell with weight 1, so cells in a short
     * last row share the row width.
     */
    public void populateBorderColors(List<String> borderColors){
        // Null or empty input returns early and keeps the previous grid and lists.
        if(borderColors == null || borderColors.size() == 0){ return; }
        this.borderColors = borderColors;

        // Clears the old cells and replaces the list, so setStyles only sees cells from this call.
        cellBorderColorsLayout.removeAllViews();
        cellBorderColorViews = new ArrayList<>();
        int borderColorCount = borderColors.size();
        // Ceiling division; for example, 18 colors gives 2 + 1 = 3 rows, and the last row holds 2
        // cells.
        int trCount = (borderColorCount / 8) + ((borderColorCount % 8) > 0 ? 1 : 0);
        // Each of these LayoutParams objects is shared by every row, cell, separator or icon built
        // in the loops below.
        LinearLayout.LayoutParams trLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dp2px(getContext(), 40));
        trLayoutParams.setMargins(0,(int) DensityUtils.dp2px(getContext(), 14),0,0);
        LinearLayout.LayoutParams cellBorderColorLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,1);
        LinearLayout.LayoutParams trLayoutLineColorParams = new LinearLayout.LayoutParams(
                (int) DensityUtils.dp2px(getContext(),0.7f),
                LinearLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams cellBorderColorViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) DensityUtils.dp2px(getContext(), 15),
                (int) DensityUtils.dp2px(getContext(),15));
        cellBorderColorViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams selectedIconLayoutParams = new RelativeLayout.LayoutParams(
                (int) DensityUtils.dp2px(getContext(), 11),
                (int) DensityUtils.dp2px(getContext(), 11));
        selectedIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        for(int trIdx = 0;trIdx < trCount;trIdx++){
            LinearLayout trLayout = new LinearLayout(getContext());
            trLayout.setLayoutParams(trLayoutParams);
            trLayout.setOrientation(LinearLayout.HORIZONTAL);
            trLayout.setBackgroundResource(R.drawable.sheet_border);

            for(int tdIdx = 0;tdIdx < 8;tdIdx++){
                int dataIndex = trIdx * 8 + tdIdx;
                // Stops filling the last row once the colors run out.
                if(dataIndex >= borderColorCount){ break; }

                RelativeLayout borderColorParentLayout = new RelativeLayout(getContext());
                borderColorParentLayout.setLayoutParams(cellBorderColorLayoutParams);
                borderColorParentLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);

                View borderColorView = new View(getContext());
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // each entry must be a valid color string.
                borderColorView.setBackgroundColor(Color.parseColor(borderColors.get(dataIndex)));
                borderColorView.setLayoutParams(cellBorderColorViewLayoutParams);
                borderColorParentLayout.addView(borderColorView);

                ImageView selectedIconView = new ImageView(getContext());
                selectedIconView.setLayoutParams(selectedIconLayoutParams);
                selectedIconView.setImageResource(R.mipmap.icon_sheet_tool_selected);
                selectedIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Hidden here; setStyles shows it for the color that matches the stored style.
                selectedIconView.setVisibility(View.GONE);
                borderColorParentLayout.addView(selectedIconView);

                // onClick and setStyles split this tag on ":" and ignore it unless exactly two
                // non-empty parts result.
                borderColorParentLayout.setTag("borderColor:" + borderColors.get(dataIndex));
                borderColorParentLayout.setOnClickListener(this);

                trLayout.addView(borderColorParentLayout);
                // A separator follows column positions 0 to 6, so none is added after the eighth
                // column.
                if(tdIdx < 7){ // 分隔线
                    View trLayoutLine = new View(getContext());
                    trLayoutLine.setLayoutParams(trLayoutLineColorParams);
                    trLayoutLine.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_transparent_0B));
                    trLayout.addView(trLayoutLine);
                }
                cellBorderColorViews.add(borderColorParentLayout);
            }

            cellBorderColorsLayout.addView(trLayout);
        }

    }

    public final void initViews() {
        btnBorderAll = (ImageButton) findViewById(R.id.ibtnBorderAll);
        btnBorderOutline = (ImageButton) findViewById(R.id.ibtnBorderOutline);
        btnBorderInside = (ImageButton) findViewById(R.id.ibtnBorderInside);
        btnBorderNone = (ImageButton) findViewById(R.id.ibtnBorderNone);
        btnBorderLeft = (ImageButton) findViewById(R.id.ibtnBorderLeft);
        btnBorderRight = (ImageButton) findViewById(R.id.ibtnBorderRight);
        btnBorderTop = (ImageButton) findViewById(R.id.ibtnBorderTop);
        btnBorderBottom = (ImageButton) findViewById(R.id.ibtnBorderBottom);

        thinLineView = (TextView) findViewById(R.id.tvThinLine);
        thickLineView = (TextView) findViewById(R.id.tvThickLine);
        dottedLineView = (TextView) findViewById(R.id.tvDottedLine);

        cellBorderColorsLayout = (LinearLayout) findViewById(R.id.llCellBorderColors);
        // Fills the grid once at construction; calling populateBorderColors again replaces it.
        populateBorderColors(DefaultFontOptions.defaultBorderColors);
    }

    /**
     * Covers the eleven fixed controls; each color cell gets its listener in populateBorderColors.
     */
    public final void bindClickListeners(){
        btnBorderAll.setOnClickListener(this);
        btnBorderOutline.setOnClickListener(this);
        btnBorderInside.setOnClickListener(this);
        btnBorderNone.setOnClickListener(this);
        btnBorderLeft.setOnClickListener(this);
        btnBorderRight.setOnClickListener(this);
        btnBorderTop.setOnClickListener(this);
        btnBorderBottom.setOnClickListener(this);
        thinLineView.setOnClickListener(this);
        thickLineView.setOnClickListener(this);
        dottedLineView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks have no effect.
        if(listener == null){ return; }

        // Defaults used when styleJson is null or lacks a key.
        int borderStyle = 0;
        String borderType = "border-none";
        String borderColor = "";
        try{
            if(styleJson != null){
                // The type is lowercased and trimmed, so the equals checks below against
                // "border-all" and the other types ignore case and surrounding spaces.
                if(styleJson.has("borderType") && !TextUtils.isEmpty(styleJson.getString("borderType"))){
                    borderType = styleJson.getString("borderType").toLowerCase().trim();
                }

                if(styleJson.has("borderStyle")){
                    borderStyle = styleJson.getInt("borderStyle");
                }

                if(styleJson.has("borderColor") && !TextUtils.isEmpty(styleJson.getString("borderColor"))){
                    borderColor = styleJson.getString("borderColor").toLowerCase().trim();
                }

            }
        }catch (JSONException e){ }

        // Each edge button reports only a change of type. A style of 0 becomes 0x01 and an empty
        // color becomes "#41464b". For example, with stored type "border-top", tapping Top sends
        // nothing, and tapping All sends ("border-all", 0x01, "#41464b").
        if(v.getId() == R.id.ibtnBorderAll){ // 全部边框
            if(!borderType.equals("border-all")) {
                listener.onBorderChanged("border-all",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderOutline){ // 外边框
            if(!borderType.equals("border-outside")) {
                listener.onBorderChanged("border-outside",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderInside){ // 内边框
            if(!borderType.equals("border-inside")) {
                listener.onBorderChanged("border-inside",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderNone){ // 无边框
            // Choosing no border still passes the current, defaulted style and color.
            if(!borderType.equals("border-none")) {
                listener.onBorderChanged("border-none",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderLeft){ // 左边框
            if(!borderType.equals("border-left")) {
                listener.onBorderChanged("border-left",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderRight){ // 右边框
            if(!borderType.equals("border-right")) {
                listener.onBorderChanged("border-right",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderTop){ // 上边框
            if(!borderType.equals("border-top")) {
                listener.onBorderChanged("border-top",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.ibtnBorderBottom) { // 下边框
            if(!borderType.equals("border-bottom")) {
                listener.onBorderChanged("border-bottom",borderStyle == 0 ? 0x01 : borderStyle,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.tvThinLine){ // 细线
            if(borderStyle != 0x01){
                listener.onBorderChanged(borderType.equals("border-none") ? "border-all" : borderType,0x01,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.tvThickLine){ // 粗线
            if(borderStyle != 0x0D){
                listener.onBorderChanged(borderType.equals("border-none") ? "border-all" : borderType,0x0D,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else if(v.getId() == R.id.tvDottedLine){ // 虚线
            if(borderStyle != 0x04){
                listener.onBorderChanged(borderType.equals("border-none") ? "border-all" : borderType,0x04,TextUtils.isEmpty(borderColor) ? "#41464b" : borderColor);
            }
        }else{
            // Any other clicked view is treated as a color cell and read through its tag.
            String tagInfo = v.getTag() != null ? v.getTag().toString() : "";
            if(!TextUtils.isEmpty(tagInfo)){ // borderColor:#XXXXXX
                String[] pps = tagInfo.split(":");
                if(pps == null || pps.length != 2 || TextUtils.isEmpty(pps[0]) || TextUtils.isEmpty(pps[1])){ return; }

                // The tag color is lowercased for the comparison, but pps[1] is sent with its
                // original case. For example, a stored "#FF0000" becomes "#ff0000", so tapping the
                // "#ff0000" cell sends nothing.
                if(pps[0].equals("borderColor") && (TextUtils.isEmpty(borderColor) || !borderColor.equals(pps[1].toLowerCase().trim()))){ // 边框颜色
                    listener.onBorderChanged(borderType.equals("border-none") ? "border-all" : borderType,borderStyle == 0 ? 0x01 : borderStyle,pps[1]);
                }
            }
        }
    }

    /**
     * Refreshes the highlights from the given style and stores it for onClick. A null style clears
     * every highlight.
     */
    @Override
    public void setStyles(JSONObject style) {
        this.styleJson = style;

        try {
            // All three labels are reset first, and then at most one is recolored. A borderStyle
            // other than 0x01, 0x04 or 0x0D leaves none highlighted.
            thinLineView.setTextColor(ContextCompat.getColor(getContext(),R.color.default_tool_color));
            thickLineView.setTextColor(ContextCompat.getColor(getContext(),R.color.default_tool_color));
            dottedLineView.setTextColor(ContextCompat.getColor(getContext(),R.color.default_tool_color));

            if(style != null && style.has("borderStyle")){
                int borderStyle = style.getInt("borderStyle");
                if(borderStyle == 0x01){ // 细线
                    thinLineView.setTextColor(defaultColor);
                }else if(borderStyle == 0x04){ // 虚线
                    dottedLineView.setTextColor(defaultColor);
                }else if(borderStyle == 0x0D){ // 粗线
                    thickLineView.setTextColor(defaultColor);
                }
            }

            // A missing color becomes "", which matches no cell because tags with an empty color
            // part are skipped.
            String borderColor = (style != null && style.has("borderColor")) ? style.getString("borderColor") : "";
            if(cellBorderColorViews != null && cellBorderColorViews.size() > 0){

                for(View view : cellBorderColorViews){
                    if(view == null){ continue; }
                    // The cast and the child index rely on the cell structure built in
                    // populateBorderColors.
                    RelativeLayout borderColorParentLayout = (RelativeLayout) view;
                    if(borderColorParentLayout.getChildCount() >= 2){
                        // Every icon is hidden before the test, so only cells equal to the stored
                        // color (ignoring case) show one. A color listed twice would show two.
                        borderColorParentLayout.getChildAt(1).setVisibility(View.GONE);
                        String tagInfo = borderColorParentLayout.getTag() != null ? borderColorParentLayout.getTag().toString() : "";
                        if(!TextUtils.isEmpty(tagInfo)){ // borderColor:#XXXXXX
                            String[] pps = tagInfo.split(":");
                            if(pps == null || pps.length != 2 || TextUtils.isEmpty(pps[0]) || TextUtils.isEmpty(pps[1])){ continue; }
                            if(pps[1].toUpperCase().trim().equals(borderColor.toUpperCase().trim())){
                                borderColorParentLayout.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) { }
    }
}
