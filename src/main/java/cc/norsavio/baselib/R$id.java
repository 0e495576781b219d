/*
 * Named int ids for views in baselib layouts; ids rise in the string order of the names.
 */
package cc.norsavio.baselib;

public final class R$id {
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
   * Looked up by BaseActivity.bindTopTitleView; without it, setAppTitle2 does nothing.
   */
  public static final int topTitleView = 2131231719;

  public static final int tv1 = 2131231732;

  public static final int tv2 = 2131231733;

  public static final int tv3 = 2131231734;

  public static final int tvReportWordNum = 2131231847;

  public static final int webBrowse = 2131231965;

  private R$id() {}
}
