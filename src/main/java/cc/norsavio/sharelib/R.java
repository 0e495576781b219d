package cc.norsavio.sharelib;

public final class R {

    /**
     * Resource id constants; each value must match the id assigned to the resource in the built
     * package.
     */
    public static final class color {
      public static final int color_transparent = 2131034174;

      public static final int color_transparent_10 = 2131034178;

      private color() {
      }
    }

    /**
     * Drawable resource ids; a value that no longer matches the packaged resource breaks the share
     * menu backgrounds.
     */
    public static final class drawable {
      public static final int btn_share_selector = 2131165356;

      public static final int share_gray_circle_border = 2131165677;

      public static final int white_bottom_dialog_bg = 2131165726;

      private drawable() {
      }
    }

    /**
     * View ids looked up by ShareDocView; renaming one requires the matching change in its layout.
     */
    public static final class id {
      public static final int llShareMenu = 2131231263;

      public static final int tvShareTitle = 2131231855;

      public static final int viewSeize = 2131231944;

      private id() {
      }
    }

    /**
     * Layout resource ids; ShareDocView inflates share_doc_view through getImplLayoutId.
     */
    public static final class layout {
      public static final int share_doc_view = 2131427547;

      public static final int share_link_view = 2131427548;

      private layout() {
      }
    }

    /**
     * Icon ids for share targets; icon_share_more is used directly for the fixed "more" entry appended
     * to every menu.
     */
    public static final class mipmap {
      public static final int icon_share_dingding = 2131624041;

      public static final int icon_share_docs = 2131624042;

      public static final int icon_share_mail = 2131624043;

      public static final int icon_share_mobimail = 2131624044;

      public static final int icon_share_more = 2131624045;

      public static final int icon_share_qq = 2131624046;

      public static final int icon_share_qq_mail = 2131624047;

      public static final int icon_share_tim = 2131624048;

      public static final int icon_share_wework = 2131624049;

      public static final int icon_share_wps = 2131624050;

      public static final int icon_share_wx = 2131624051;

      public static final int icon_share_wxcircle = 2131624052;

      public static final int icon_share_zone = 2131624053;

      private mipmap() {
      }
    }

    /**
     * Id of the file path configuration resource; keep it aligned with the packaged xml.
     */
    public static final class xml {
      public static final int file_paths = 2132017154;

      private xml() {
      }
    }
}
