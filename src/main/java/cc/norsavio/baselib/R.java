package cc.norsavio.baselib;

public final class R {

    public static final class color {
      public static final int color999 = 2131034170;

      public static final int colorAAA = 2131034171;

      public static final int colorBBB = 2131034172;

      private color() {}
    }

    public static final class dimen {
      public static final int dp_0 = 2131099793;

      /**
       * line sits between dp_0 and the panding family in both name order and id order.
       */
      public static final int line = 2131099809;

      /**
       * String order in practice: panding_1 is 2131100447, panding_10 is 2131100448 and panding_19 is
       * 2131100457, all before panding_2 at 2131100458.
       */
      public static final int panding_1 = 2131100447;

      public static final int panding_10 = 2131100448;

      public static final int panding_11 = 2131100449;

      public static final int panding_12 = 2131100450;

      public static final int panding_13 = 2131100451;

      public static final int panding_14 = 2131100452;

      public static final int panding_15 = 2131100453;

      public static final int panding_16 = 2131100454;

      public static final int panding_17 = 2131100455;

      public static final int panding_18 = 2131100456;

      public static final int panding_19 = 2131100457;

      public static final int panding_2 = 2131100458;

      public static final int panding_20 = 2131100459;

      public static final int panding_21 = 2131100460;

      public static final int panding_22 = 2131100461;

      public static final int panding_23 = 2131100462;

      public static final int panding_24 = 2131100463;

      public static final int panding_25 = 2131100464;

      public static final int panding_26 = 2131100465;

      public static final int panding_27 = 2131100466;

      public static final int panding_28 = 2131100467;

      public static final int panding_3 = 2131100468;

      /**
       * Suffixes are sparse: the name after panding_28 is panding_30, and the family ends at
       * panding_60.
       */
      public static final int panding_30 = 2131100469;

      public static final int panding_32 = 2131100470;

      public static final int panding_33 = 2131100471;

      public static final int panding_34 = 2131100472;

      public static final int panding_35 = 2131100473;

      public static final int panding_37 = 2131100474;

      /**
       * panding_4 sorts after panding_37 and before panding_40, and its id follows that order.
       */
      public static final int panding_4 = 2131100475;

      public static final int panding_40 = 2131100476;

      public static final int panding_41 = 2131100477;

      public static final int panding_42 = 2131100478;

      public static final int panding_43 = 2131100479;

      public static final int panding_45 = 2131100480;

      public static final int panding_46 = 2131100481;

      public static final int panding_47 = 2131100482;

      public static final int panding_48 = 2131100483;

      public static final int panding_5 = 2131100484;

      public static final int panding_50 = 2131100485;

      public static final int panding_55 = 2131100486;

      public static final int panding_6 = 2131100487;

      public static final int panding_60 = 2131100488;

      public static final int panding_7 = 2131100489;

      public static final int panding_8 = 2131100490;

      public static final int panding_9 = 2131100491;

      /**
       * The textsize family runs from 10 through 20, then 28. textsize_9 comes last because "9" sorts
       * after "28".
       */
      public static final int textsize_10 = 2131100495;

      public static final int textsize_11 = 2131100496;

      public static final int textsize_12 = 2131100497;

      public static final int textsize_13 = 2131100498;

      public static final int textsize_14 = 2131100499;

      public static final int textsize_15 = 2131100500;

      public static final int textsize_16 = 2131100501;

      public static final int textsize_17 = 2131100502;

      public static final int textsize_18 = 2131100503;

      public static final int textsize_19 = 2131100504;

      public static final int textsize_20 = 2131100505;

      public static final int textsize_28 = 2131100506;

      public static final int textsize_9 = 2131100507;

      public static final int title_height = 2131100511;

      private dimen() {}
    }

    public static final class drawable {
      public static final int add_pic_border_bg = 2131165303;

      public static final int common_border_bg = 2131165419;

      private drawable() {}
    }

    public static final class id {
      public static final int btnSumbit = 2131230848;

      public static final int etContact = 2131230953;

      public static final int etContactNo = 2131230954;

      public static final int etReportDesc = 2131230965;

      /**
       * The upload image ids sort by name as One, OneClear, Three, ThreeClear, Two, TwoClear.
       */
      public static final int ivUploadImgOne = 2131231176;

      public static final int ivUploadImgOneClear = 2131231177;

      public static final int ivUploadImgThree = 2131231178;

      public static final int ivUploadImgThreeClear = 2131231179;

      public static final int ivUploadImgTwo = 2131231180;

      public static final int ivUploadImgTwoClear = 2131231181;

      public static final int llUploadImages = 2131231279;

      /**
       * BaseActivity.bindLoadingView looks up this id. A layout without it leaves loadingView null, so
       * the reqType 2 loading view does nothing.
       */
      public static final int loadingView = 2131231286;

      public static final int progressBar = 2131231415;

      public static final int rlAddPicture = 2131231459;

      public static final int rlUploadImgOne = 2131231583;

      public static final int rlUploadImgThree = 2131231584;

      public static final int rlUploadImgTwo = 2131231585;

      public static final int rlUploadPicture = 2131231586;

      /**
       * Looked up by BaseActivity.bindTopTitleView; without it, setAppTitle does nothing.
       */
      public static final int topTitleView = 2131231719;

      public static final int tv1 = 2131231732;

      public static final int tv2 = 2131231733;

      public static final int tv3 = 2131231734;

      public static final int tvReportWordNum = 2131231847;

      public static final int webBrowse = 2131231965;

      private id() {}
    }

    public static final class layout {
      public static final int activity_report = 2131427398;

      public static final int activity_web_browse = 2131427408;

      private layout() {}
    }

    public static final class mipmap {
      public static final int icon_add_pic = 2131623943;

      public static final int icon_not_null = 2131624021;

      public static final int icon_upload = 2131624177;

      private mipmap() {}
    }

    public static final class string {
      public static final int my_report = 2131820773;

      private string() {}
    }
}
