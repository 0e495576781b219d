/*
 * Panel for changing the table around the selected cells: insert rows above or below, insert
 * columns left or right, delete rows or columns, and merge or unmerge. The constructor inflates
 * the layout, looks up each option and its row, and registers this view as the click handler. Taps
 * go to the SheetActionListener. setStyles stores the selection's style JSON and resets every
 * label and row to its default. It then uses the row and column counts and the merge flag to
 * relabel, hide or disable options. onClick reads the same stored JSON to choose between merging
 * and unmerging.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultCellSettingView extends SheetBaseView {
    public LinearLayout addRowLayout;
    public TextView addRowAboveView, addRowBelowView;
    public LinearLayout delRowLayout;
    public TextView delRowView;
    public LinearLayout addColLayout;
    public TextView addColLeftView, addColRightView;
    public LinearLayout delColLayout;
    public TextView delColView;
    public LinearLayout mergeLayout;
    public TextView mergeView;

    /**
     * The last JSON passed to setStyles, kept so a merge tap can read its merge flag. It is null
     * until setStyles is called.
     */
    public JSONObject styleJson;

    public SheetDefaultCellSettingView(Context context) {
        this(context, null);
    }

    public SheetDefaultCellSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_cell_setting_view, this);
        initViews();
        bindListeners();
    }

    public final void initViews() {
        addRowLayout = findViewById(R.id.llAddRow);
        addRowAboveView = findViewById(R.id.tvAddRowAbove);
        addRowBelowView = findViewById(R.id.tvAddRowBelow);
        delRowLayout = findViewById(R.id.llDelRow);
        delRowView = findViewById(R.id.tvDelRow);
        addColLayout = findViewById(R.id.llAddCol);
        addColLeftView = findViewById(R.id.tvAddColLeft);
        addColRightView = findViewById(R.id.tvAddColRight);
        delColLayout = findViewById(R.id.llDelCol);
        delColView = findViewById(R.id.tvDelCol);
        mergeLayout = findViewById(R.id.llMerge);
        mergeView = findViewById(R.id.tvMergeCellAndCancel);
    }

    public final void bindListeners() {
        addRowAboveView .setOnClickListener(this);
        addRowBelowView.setOnClickListener(this);
        delRowView.setOnClickListener(this);
        addColLeftView.setOnClickListener(this);
        addColRightView.setOnClickListener(this);
        delColView.setOnClickListener(this);
        mergeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.tvAddRowAbove) {
            // The row and column inserts follow one pattern: the first argument is 0 for the above
            // or left option and 1 for the below or right option, and the second argument is
            // always 1.
            listener.insertRow(0,1);
        } else if (view.getId() == R.id.tvAddRowBelow) {
            listener.insertRow(1,1);
        } else if (view.getId() == R.id.tvDelRow) {
            listener.deleteRow();
        }else if (view.getId() == R.id.tvAddColLeft) {
            listener.insertColumn(0, 1);
        }else if (view.getId() == R.id.tvAddColRight) {
            listener.insertColumn(1, 1);
        }else if (view.getId() == R.id.tvDelCol) {
            listener.deleteColumn();
        }else if (view.getId() == R.id.tvMergeCellAndCancel) {
            try {
                // The label reflects the stored "merge" flag. When it is true the tap cancels the
                // merge through unmergeCells, otherwise it merges through mergeCells.
                if (styleJson != null && styleJson.has("merge") && styleJson.getBoolean("merge")) { // 取消合并
                    listener.unmergeCells();
                } else { // 合并
                    listener.mergeCells();
                }
            } catch (JSONException ignore) {
            }

        }
    }

    /**
     * Defaults are restored before the JSON is read because the same panel serves each new
     * selection, so options hidden for one selection must come back for the next. The merge
     * option's enabled state, icon and colour are set only when the style is non-null. A
     * JSONException, such as a non-numeric count, skips every step after the failing read.
     */
    @Override
    public void setStyles(JSONObject styleJson) {
        this.styleJson = styleJson;

        delRowView.setText(getContext().getString(R.string.delete_row));
        delColView.setText(getContext().getString(R.string.delete_col));
        mergeView.setText(getContext().getString(R.string.merge_cell));
        addRowLayout.setVisibility(View.VISIBLE);
        delRowLayout.setVisibility(View.VISIBLE);
        addColLayout.setVisibility(View.VISIBLE);
        delColLayout.setVisibility(View.VISIBLE);
        mergeLayout.setVisibility(View.VISIBLE);

        if (styleJson != null) {
            try {
                // Both counts default to 1 when absent, which keeps the merge option disabled
                // below. When the selection covers every row (rowNum equals allRowNum), adding
                // rows, deleting rows and merging are hidden. Columns follow the same rule.
                // Example: rowNum 3 with allRowNum 10 puts the count 3 into the delete label and
                // leaves every option visible.
                int rowNum = 1;
                if (styleJson.has("rowNum")) {
                    rowNum = styleJson.getInt("rowNum");
                    delRowView.setText("删除" + rowNum+"行");

                    if (styleJson.has("allRowNum") && styleJson.getInt("allRowNum") == rowNum) {
                        addRowLayout.setVisibility(View.GONE);
                        delRowLayout.setVisibility(View.GONE);
                        mergeLayout.setVisibility(View.GONE);
                    }
                }
                int colNum = 1;
                if (styleJson.has("columnNum")) {
                    colNum = styleJson.getInt("columnNum");
                    delColView.setText("删除" + colNum+"列");

                    if (styleJson.has("allColumnNum") && styleJson.getInt("allColumnNum") == colNum) {
                        addColLayout.setVisibility(View.GONE);
                        delColLayout.setVisibility(View.GONE);
                        mergeLayout.setVisibility(View.GONE);
                    }
                }

                // Merging needs more than one cell. With rowNum and colNum both 1, the option
                // stays disabled with the grey icon and colour. Otherwise it is enabled, and the
                // merge flag picks either the cancel icon and text or the merge icon. Example:
                // rowNum 2, colNum 1 and merge false give the enabled merge icon with the
                // merge_cell text.
                int drawableId = R.mipmap.icon_sheet_tool_merge_cell_no;
                int colorId = R.color.default_tool_un_color;
                int textId = R.string.merge_cell;
                mergeView.setEnabled(false);
                if (rowNum > 1 || colNum > 1) {
                    mergeView.setEnabled(true);
                    colorId = R.color.default_tool_color;
                    if (styleJson.has("merge") && styleJson.getBoolean("merge")) {
                        drawableId = R.mipmap.icon_sheet_tool_merge_cancel;
                        textId = R.string.merge_cell_cancel;
                    } else {
                        drawableId = R.mipmap.icon_sheet_tool_merge_cell;
                    }
                }

                // Bounds are set by hand because setCompoundDrawables, unlike
                // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without
                // bounds.
                Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mergeView.setCompoundDrawables(drawable, null, null,null);
                mergeView.setTextColor(ContextCompat.getColor(getContext(),colorId));
                mergeView.setText(getResources().getString(textId));
            } catch (JSONException ignore) {
            }
        }
    }


}
