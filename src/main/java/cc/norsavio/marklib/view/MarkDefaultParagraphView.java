/*
 * Paragraph formatting panel whose buttons send alignment, indent, list, quote and line commands
 * to markListener, and whose icons are tinted with defaultColor to reflect the styles reported
 * through setStyles. Highlight state lives in alignment and listType; applyAlignTint and
 * applyListTint repaint their icon groups from these fields, and applyToolTints resets the indent,
 * outdent and block-quote icons before reapplying both groups. The constructor must look up views
 * before any tint or listener call, and findViews already paints the initial state, so a fresh
 * panel shows left alignment highlighted and no list type.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.marklib.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkDefaultParagraphView extends MarkBaseView {

    /**
     * Alignment name matched case-insensitively by applyAlignTint; defaults to "left" so that icon
     * is highlighted from the start.
     */
    public String alignment = "left";
    /**
     * List style matched after trimming but case-sensitively by applyListTint: "orderedlist",
     * "bulletlist" or "task". It is null at first, which highlights no list icon.
     */
    public String listType;

    public RelativeLayout alignLeftLayout;
    public ImageView alignLeftIcon;
    public RelativeLayout alignCenterLayout;
    public ImageView alignCenterIcon;
    public RelativeLayout alignRightLayout;
    public ImageView alignRightIcon;
    public RelativeLayout indentLayout;
    public ImageView indentIcon;
    public RelativeLayout outdentLayout;
    public ImageView outdentIcon;
    public RelativeLayout orderedListLayout;
    public ImageView orderedListIcon;
    public RelativeLayout unorderedListLayout;
    public ImageView unorderedListIcon;
    public RelativeLayout blockQuoteLayout;
    public ImageView blockQuoteIcon;
    public RelativeLayout taskListLayout;
    public ImageView taskListIcon;
    public RelativeLayout lineLayout;
    public ImageView lineIcon;

    public MarkDefaultParagraphView(Context context) {
        this(context, null);
    }

    public MarkDefaultParagraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_paragraph_view, this);

        findViews();

        setupPlaceholder();

        setClickListeners();
    }

    public final void setupPlaceholder() {
    }

    /**
     * Resets the indent, outdent and block-quote icons to the plain color, then repaints the
     * alignment and list groups from the current fields. The line icon is never tinted here.
     */
    public final void applyToolTints() {
        indentIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        outdentIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        blockQuoteIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        applyAlignTint();
        applyListTint();
    }

    public final void findViews() {
        alignLeftLayout = findViewById(R.id.rlToolLeft);
        alignLeftIcon = findViewById(R.id.ivToolLeft);
        alignCenterLayout = findViewById(R.id.rlToolCenter);
        alignCenterIcon = findViewById(R.id.ivToolCenter);
        alignRightLayout = findViewById(R.id.rlToolRight);
        alignRightIcon = findViewById(R.id.ivToolRight);
        indentLayout = findViewById(R.id.rlToolIndent);
        indentIcon = findViewById(R.id.ivToolIndent);
        outdentLayout = findViewById(R.id.rlToolOutdent);
        outdentIcon = findViewById(R.id.ivToolOutdent);
        orderedListLayout = findViewById(R.id.rlToolOrderedList);
        orderedListIcon = findViewById(R.id.ivToolOrderedList);
        unorderedListLayout = findViewById(R.id.rlToolUnorderedList);
        unorderedListIcon = findViewById(R.id.ivToolUnorderedList);
        blockQuoteLayout = findViewById(R.id.rlToolBlockQuote);
        blockQuoteIcon = findViewById(R.id.ivToolBlockQuote);
        taskListLayout = findViewById(R.id.rlToolTaskList);
        taskListIcon = findViewById(R.id.ivToolTaskList);
        lineLayout = findViewById(R.id.rlToolLine);
        lineIcon = findViewById(R.id.ivToolLine);

        // Runs after every icon has been looked up, since the tint methods dereference them.
        applyToolTints();
    }

    public final void setClickListeners() {
        alignLeftLayout.setOnClickListener(this);
        alignCenterLayout.setOnClickListener(this);
        alignRightLayout.setOnClickListener(this);
        indentLayout.setOnClickListener(this);
        outdentLayout.setOnClickListener(this);
        orderedListLayout.setOnClickListener(this);
        unorderedListLayout.setOnClickListener(this);
        blockQuoteLayout.setOnClickListener(this);
        taskListLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);
    }

    /**
     * All three icons are reset first, so only one can stay highlighted. Matching lowercases
     * alignment, so "Center" highlights the center icon; unknown values such as "justify" leave
     * all three plain.
     */
    public final void applyAlignTint() {
        alignLeftIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        alignCenterIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        alignRightIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        if (!TextUtils.isEmpty(alignment)) {
            if (alignment.toLowerCase().equals("left")) {
                alignLeftIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (alignment.toLowerCase().equals("center")) {
                alignCenterIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (alignment.toLowerCase().equals("right")) {
                alignRightIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            }
        }
    }

    /**
     * Same reset-then-highlight scheme as applyAlignTint, but the value is only trimmed, not
     * lowercased, so " task " matches while "Task" does not.
     */
    public final void applyListTint() {
        orderedListIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        unorderedListIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        taskListIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        if (!TextUtils.isEmpty(listType)) {
            if (listType.trim().equals("orderedlist")) {
                orderedListIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (listType.trim().equals("bulletlist")) {
                unorderedListIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (listType.trim().equals("task")) {
                taskListIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            }
        }
    }

    /**
     * The strings sent to setJustify are the same ones applyAlignTint recognises. Clicks are
     * ignored until a listener is set, and ids other than the ten tool layouts do nothing.
     */
    @Override
    public void onClick(View v) {
        if (markListener == null)
            return;
        if (v.getId() == R.id.rlToolLeft) {
            markListener.setJustify("left");
        } else if (v.getId() == R.id.rlToolCenter) {
            markListener.setJustify("center");
        } else if (v.getId() == R.id.rlToolRight) {
            markListener.setJustify("right");
        } else if (v.getId() == R.id.rlToolIndent) {
            markListener.setIndent();
        } else if (v.getId() == R.id.rlToolOutdent) {
            markListener.setOutdent();
        } else if (v.getId() == R.id.rlToolOrderedList) {
            markListener.setOrderedList();
        } else if (v.getId() == R.id.rlToolUnorderedList) {
            markListener.setUnorderedList();
        } else if (v.getId() == R.id.rlToolBlockQuote) {
            markListener.setBlockQuote();
        } else if (v.getId() == R.id.rlToolTaskList) {
            markListener.setTaskList();
        } else if (v.getId() == R.id.rlToolLine) {
            markListener.setLine();
        }
    }

    @Override
    public void setStyles(JSONArray styles) {
        // A null array returns before the reset; an empty one clears the previous highlights.
        if (styles == null) {
            return;
        }
        // Resetting to "left" and an empty list type before the loop means styles absent from the
        // array lose their highlight, and left alignment is shown when no align entry is present.
        int size = styles.length();
        alignment = "left";
        listType = "";

        applyToolTints();

        for (int i = 0; i < size; i++) {
            try {
                // getJSONObject throws for an entry that is not an object; the catch then breaks
                // out, so entries before it stay applied and all later ones are skipped.
                JSONObject styleObject = styles.getJSONObject(i);
                if (styleObject == null || !styleObject.has("name")) {
                    continue;
                }
                String style = styleObject.getString("name");
                String styleValue = "";
                // value is optional; without it styleValue stays "", which an align or listitem
                // entry then ignores.
                if (styleObject.has("value")) {
                    styleValue = styleObject.getString("value");
                }
                if (TextUtils.isEmpty(style)) {
                    continue;
                }

                // Later entries override earlier ones of the same kind. For
                // [{"name":"align","value":"center"},{"name":"align","value":"right"}], alignment
                // ends as "right", and applyAlignTint clears center before tinting right.
                if (style.toLowerCase().equals("align")) {
                    if (!TextUtils.isEmpty(styleValue)) {
                        alignment = styleValue;
                        applyAlignTint();
                    }
                } else if (style.toLowerCase().equals("orderedlist") ||
                        style.toLowerCase().equals("bulletlist")) {
                    // The name is stored lowercased, so a mixed-case name such as "OrderedList"
                    // still matches in applyListTint.
                    listType = style.toLowerCase();
                    applyListTint();
                } else if (style.toLowerCase().equals("indent")) {
                    // Indent has no field of its own; its tint is cleared only by the
                    // applyToolTints call at the start of the next setStyles.
                    indentIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                } else if (style.toLowerCase().equals("blockquote")) {
                    blockQuoteIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                } else if (style.toLowerCase().equals("listitem")) {
                    // A listitem entry counts only when its value is "task" in any case. It and
                    // the orderedlist and bulletlist entries all write listType, so whichever
                    // comes last in the array wins.
                    if (!TextUtils.isEmpty(styleValue) && styleValue.toLowerCase().equals("task")) {
                        listType = styleValue.toLowerCase();
                        applyListTint();
                    }
                }


            } catch (Exception e) {
                break;
            }
        }
    }
}
