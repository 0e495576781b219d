package cc.norsavio.doc.base;

/**
 * Icon resource ids. The loading frames are numbered 001 to 017 and have consecutive ids, and each
 * document type has its own icon, with unknown as the fallback.
 */
public final class R$mipmap {
    public static final int icon_norsavio_docx = 2131624140;
    public static final int icon_norsavio_empty = 2131624141;
    public static final int icon_norsavio_loading_001 = 2131624142;
    public static final int icon_norsavio_loading_002 = 2131624143;
    public static final int icon_norsavio_loading_003 = 2131624144;
    public static final int icon_norsavio_loading_004 = 2131624145;
    public static final int icon_norsavio_loading_005 = 2131624146;
    public static final int icon_norsavio_loading_006 = 2131624147;
    public static final int icon_norsavio_loading_007 = 2131624148;
    public static final int icon_norsavio_loading_008 = 2131624149;
    public static final int icon_norsavio_loading_009 = 2131624150;
    public static final int icon_norsavio_loading_010 = 2131624151;
    public static final int icon_norsavio_loading_011 = 2131624152;
    public static final int icon_norsavio_loading_012 = 2131624153;
    public static final int icon_norsavio_loading_013 = 2131624154;
    public static final int icon_norsavio_loading_014 = 2131624155;
    public static final int icon_norsavio_loading_015 = 2131624156;
    public static final int icon_norsavio_loading_016 = 2131624157;
    public static final int icon_norsavio_loading_017 = 2131624158;
    public static final int icon_norsavio_markdown = 2131624159;
    public static final int icon_norsavio_outline = 2131624160;
    public static final int icon_norsavio_pdf = 2131624161;
    public static final int icon_norsavio_pic = 2131624162;
    public static final int icon_norsavio_pptx = 2131624163;
    public static final int icon_norsavio_txt = 2131624164;
    public static final int icon_norsavio_unknown = 2131624165;
    public static final int icon_norsavio_xlsx = 2131624166;

    private R$mipmap() {
    }
}
