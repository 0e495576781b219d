package cc.norsavio.slideextlib.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cc.norsavio.slideextlib.bean.GenerateDataBean;

/**
 * Rows of the generated outline, one markdown block each ("# " title, "## " chapter, "### " and
 * deeper sections, anything else body text). The heading marks are shown as text size and colour;
 * in edit mode the text of a row can be changed and is written back to its block with the same
 * heading mark, so the outline saved later holds the edits.
 */
public class GenerateAdapter extends RecyclerView.Adapter<GenerateAdapter.ViewHolder> {

    private final Activity activity;
    private final List<GenerateDataBean> generates;
    private final int themeColor;
    private boolean editMode = false;

    public GenerateAdapter(Activity activity, List<GenerateDataBean> generates, String themeColor) {
        this.activity = activity;
        this.generates = generates;
        this.themeColor = Color.parseColor(themeColor);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EditText editText = new EditText(activity);
        editText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setBackground(null);
        return new ViewHolder(editText);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GenerateDataBean bean = generates.get(position);
        String mark = bean.getMark() == null ? "" : bean.getMark();
        String prefix = headingPrefix(mark);
        holder.binding = true;
        holder.prefix = prefix;
        holder.editText.setText(mark.substring(prefix.length()));
        holder.binding = false;

        float density = activity.getResources().getDisplayMetrics().density;
        int padH = (int) (15 * density);
        if (TextUtils.isEmpty(mark)) {
            holder.editText.setVisibility(View.GONE);
        } else {
            holder.editText.setVisibility(View.VISIBLE);
        }
        int level = prefix.trim().length();
        if (level == 1) {
            holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.editText.setTextColor(themeColor);
            holder.editText.getPaint().setFakeBoldText(true);
            holder.editText.setPadding(padH, (int) (12 * density), padH, (int) (8 * density));
        } else if (level == 2) {
            holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            holder.editText.setTextColor(Color.parseColor("#282828"));
            holder.editText.getPaint().setFakeBoldText(true);
            holder.editText.setPadding(padH, (int) (10 * density), padH, (int) (4 * density));
        } else if (level >= 3) {
            holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.editText.setTextColor(Color.parseColor("#383838"));
            holder.editText.getPaint().setFakeBoldText(true);
            holder.editText.setPadding(padH + (int) (10 * density), (int) (6 * density), padH, (int) (2 * density));
        } else {
            holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.editText.setTextColor(Color.parseColor("#666666"));
            holder.editText.getPaint().setFakeBoldText(false);
            holder.editText.setPadding(padH + (int) (10 * density), (int) (2 * density), padH, (int) (2 * density));
        }
        holder.editText.setFocusable(editMode);
        holder.editText.setFocusableInTouchMode(editMode);
        holder.editText.setCursorVisible(editMode);
        holder.editText.setLongClickable(editMode);
    }

    @Override
    public int getItemCount() {
        return generates == null ? 0 : generates.size();
    }

    /**
     * The run of '#' at the start of a block plus the following space, e.g. "## " for "## A";
     * empty for body text.
     */
    private static String headingPrefix(String mark) {
        int i = 0;
        while (i < mark.length() && mark.charAt(i) == '#') {
            i++;
        }
        if (i > 0 && i < mark.length() && mark.charAt(i) == ' ') {
            return mark.substring(0, i + 1);
        }
        return "";
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final EditText editText;
        String prefix = "";
        boolean binding = false;

        ViewHolder(@NonNull EditText editText) {
            super(editText);
            this.editText = editText;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    if (binding || !editMode || position == RecyclerView.NO_POSITION || position >= generates.size()) {
                        return;
                    }
                    generates.get(position).setMark(prefix + s.toString());
                }
            });
        }
    }
}
