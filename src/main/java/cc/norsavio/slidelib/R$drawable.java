package cc.norsavio.slidelib;

/**
 * Drawable resource ids, grouped by name prefix into arrow, common, line, other and rect shape
 * sets plus toolbar backgrounds.
 */
public final class R$drawable {
   /**
    * The numbered arrow shapes run from 001 to 024 with consecutive ids; code that steps through
    * them by arithmetic on the id would depend on that run staying unbroken.
    */
   public static final int arrow_shape_001 = 2131165310;
   public static final int arrow_shape_002 = 2131165311;
   public static final int arrow_shape_003 = 2131165312;
   public static final int arrow_shape_004 = 2131165313;
   public static final int arrow_shape_005 = 2131165314;
   public static final int arrow_shape_006 = 2131165315;
   public static final int arrow_shape_007 = 2131165316;
   public static final int arrow_shape_008 = 2131165317;
   public static final int arrow_shape_009 = 2131165318;
   public static final int arrow_shape_010 = 2131165319;
   public static final int arrow_shape_011 = 2131165320;
   public static final int arrow_shape_012 = 2131165321;
   public static final int arrow_shape_013 = 2131165322;
   public static final int arrow_shape_014 = 2131165323;
   public static final int arrow_shape_015 = 2131165324;
   public static final int arrow_shape_016 = 2131165325;
   public static final int arrow_shape_017 = 2131165326;
   public static final int arrow_shape_018 = 2131165327;
   public static final int arrow_shape_019 = 2131165328;
   public static final int arrow_shape_020 = 2131165329;
   public static final int arrow_shape_021 = 2131165330;
   public static final int arrow_shape_022 = 2131165331;
   public static final int arrow_shape_023 = 2131165332;
   public static final int arrow_shape_024 = 2131165333;
   public static final int btn_touch_selector = 2131165367;
   /**
    * The common shapes 001 to 050 also have consecutive ids, but the ids jump between groups, so
    * no single offset spans more than one set.
    */
   public static final int comm_shape_001 = 2131165369;
   public static final int comm_shape_002 = 2131165370;
   public static final int comm_shape_003 = 2131165371;
   public static final int comm_shape_004 = 2131165372;
   public static final int comm_shape_005 = 2131165373;
   public static final int comm_shape_006 = 2131165374;
   public static final int comm_shape_007 = 2131165375;
   public static final int comm_shape_008 = 2131165376;
   public static final int comm_shape_009 = 2131165377;
   public static final int comm_shape_010 = 2131165378;
   public static final int comm_shape_011 = 2131165379;
   public static final int comm_shape_012 = 2131165380;
   public static final int comm_shape_013 = 2131165381;
   public static final int comm_shape_014 = 2131165382;
   public static final int comm_shape_015 = 2131165383;
   public static final int comm_shape_016 = 2131165384;
   public static final int comm_shape_017 = 2131165385;
   public static final int comm_shape_018 = 2131165386;
   public static final int comm_shape_019 = 2131165387;
   public static final int comm_shape_020 = 2131165388;
   public static final int comm_shape_021 = 2131165389;
   public static final int comm_shape_022 = 2131165390;
   public static final int comm_shape_023 = 2131165391;
   public static final int comm_shape_024 = 2131165392;
   public static final int comm_shape_025 = 2131165393;
   public static final int comm_shape_026 = 2131165394;
   public static final int comm_shape_027 = 2131165395;
   public static final int comm_shape_028 = 2131165396;
   public static final int comm_shape_029 = 2131165397;
   public static final int comm_shape_030 = 2131165398;
   public static final int comm_shape_031 = 2131165399;
   public static final int comm_shape_032 = 2131165400;
   public static final int comm_shape_033 = 2131165401;
   public static final int comm_shape_034 = 2131165402;
   public static final int comm_shape_035 = 2131165403;
   public static final int comm_shape_036 = 2131165404;
   public static final int comm_shape_037 = 2131165405;
   public static final int comm_shape_038 = 2131165406;
   public static final int comm_shape_039 = 2131165407;
   public static final int comm_shape_040 = 2131165408;
   public static final int comm_shape_041 = 2131165409;
   public static final int comm_shape_042 = 2131165410;
   public static final int comm_shape_043 = 2131165411;
   public static final int comm_shape_044 = 2131165412;
   public static final int comm_shape_045 = 2131165413;
   public static final int comm_shape_046 = 2131165414;
   public static final int comm_shape_047 = 2131165415;
   public static final int comm_shape_048 = 2131165416;
   public static final int comm_shape_049 = 2131165417;
   public static final int comm_shape_050 = 2131165418;
   public static final int line_dashed = 2131165502;
   public static final int line_dashed_arrow_graph = 2131165503;
   public static final int line_dashed_graph = 2131165504;
   /**
    * The line shapes go 001 to 008 and then straight to 015, so a loop over the numbers 001 to 015
    * would hit names that are not defined here.
    */
   public static final int line_shape_001 = 2131165505;
   public static final int line_shape_002 = 2131165506;
   public static final int line_shape_003 = 2131165507;
   public static final int line_shape_004 = 2131165508;
   public static final int line_shape_005 = 2131165509;
   public static final int line_shape_006 = 2131165510;
   public static final int line_shape_007 = 2131165511;
   public static final int line_shape_008 = 2131165512;
   public static final int line_shape_015 = 2131165513;
   public static final int line_solid = 2131165514;
   public static final int line_solid_arrow_graph = 2131165515;
   public static final int line_solid_graph = 2131165516;
   /**
    * The other shapes skip 002, so numbering in this set is not contiguous either.
    */
   public static final int other_shape_001 = 2131165597;
   public static final int other_shape_003 = 2131165598;
   public static final int other_shape_004 = 2131165599;
   public static final int other_shape_005 = 2131165600;
   public static final int rect_shape_001 = 2131165666;
   public static final int rect_shape_002 = 2131165667;
   public static final int rect_shape_003 = 2131165668;
   public static final int rect_shape_004 = 2131165669;
   public static final int rect_shape_005 = 2131165670;
   public static final int rect_shape_006 = 2131165671;
   public static final int rect_shape_007 = 2131165672;
   public static final int rect_shape_008 = 2131165673;
   public static final int rect_shape_009 = 2131165674;
   public static final int rect_shape_010 = 2131165675;
   public static final int slide_toolbar_bg = 2131165685;

   /**
    * Private constructor keeps this constants holder from being instantiated.
    */
   private R$drawable() {
   }
}
