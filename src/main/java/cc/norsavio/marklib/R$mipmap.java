package cc.norsavio.marklib;

/**
 * Icon ids for editor tools. Most match an rlTool id in R$id, such as bold, italic, album and
 * camera. Others serve top bar actions (ai, undo, redo, more) or panels (paragraph, typeface,
 * addimage, keyboard, edit). Values come from resource generation.
 */
public final class R$mipmap {
    public static final int icon_mark_tool_addimage = 2131623988;
    public static final int icon_mark_tool_ai = 2131623989;
    public static final int icon_mark_tool_album = 2131623990;
    public static final int icon_mark_tool_background = 2131623991;
    public static final int icon_mark_tool_blockquote = 2131623992;
    public static final int icon_mark_tool_bold = 2131623993;
    public static final int icon_mark_tool_camera = 2131623994;
    public static final int icon_mark_tool_center = 2131623995;
    public static final int icon_mark_tool_draw = 2131623996;
    public static final int icon_mark_tool_edit = 2131623997;
    public static final int icon_mark_tool_indent = 2131623998;
    public static final int icon_mark_tool_italic = 2131623999;
    public static final int icon_mark_tool_keyboard = 2131624000;
    public static final int icon_mark_tool_left = 2131624001;
    public static final int icon_mark_tool_line = 2131624002;
    public static final int icon_mark_tool_more = 2131624003;
    public static final int icon_mark_tool_orderedlist = 2131624004;
    public static final int icon_mark_tool_outdent = 2131624005;
    public static final int icon_mark_tool_paragraph = 2131624006;
    public static final int icon_mark_tool_redo = 2131624007;
    public static final int icon_mark_tool_right = 2131624008;
    public static final int icon_mark_tool_scan = 2131624009;
    public static final int icon_mark_tool_strike = 2131624010;
    public static final int icon_mark_tool_tasklist = 2131624011;
    public static final int icon_mark_tool_typeface = 2131624012;
    public static final int icon_mark_tool_underline = 2131624013;
    public static final int icon_mark_tool_undo = 2131624014;
    public static final int icon_mark_tool_unorderedlist = 2131624015;

    private R$mipmap() {}
}
