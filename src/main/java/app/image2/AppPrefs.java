/*
 * Stores app configuration and user state as key/value pairs in one private SharedPreferences
 * file, with a static setter and getter for each setting. Each accessor first calls getPrefs,
 * which opens the file once and keeps it in the shared static field, so every later call works on
 * that same instance. Setters write one key and call commit, so the value is on disk before they
 * return. Getters supply a fixed default when the key is absent. A few entries hold JSON text that
 * getters parse with Gson into maps, lists or LlmBean, and the LLM and token entries build their
 * key from a caller-supplied type string.
 */
package app.image2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.VipBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.AppConstants;
import common.DateFormats;
import app.common.LlmDefaults;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AppPrefs {

    /**
     * Shared by every accessor in the class. It stays null until the first getPrefs call, and it
     * is public, so assigning it from elsewhere changes which file all later calls read and write.
     */
    public static SharedPreferences prefs;

    /**
     * The instance is cached in a static field on first call, so later calls reuse the "NORSAVIO"
     * file no matter which Context they pass.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // MODE_PRIVATE limits the file to the calling app. Because of the cache above, this
            // line runs at most once per process unless the field is reset to null.
            prefs = context.getSharedPreferences("NORSAVIO", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * 微信支付商户
     * @param context
     * @param data
     */
    public static void setWxMerchant(Context context, String data) {
        // This stores the cached instance back into the same field, so it leaves the field
        // unchanged. Every accessor below opens with this same assignment.
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("wxMerchant", data);
        // commit blocks until the value is written, unlike apply, so a caller on the main thread
        // waits for the disk write. Every setter below uses this edit, put, commit sequence and
        // ignores commit's boolean result.
        editor.commit();
    }

    public static String getWxMerchant(Context context) {
        prefs = getPrefs(context);
        // Until a value is stored, the WeChat and Alipay merchant getters both fall back to the
        // same fixed name.
        return prefs.getString("wxMerchant", "qumi");
    }

    /**
     * 支付宝支付商户
     * @param context
     * @param data
     */
    public static void setAliMerchant(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("aliMerchant", data);
        editor.commit();
    }

    public static String getAliMerchant(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("aliMerchant", "qumi");
    }

    /**
     * 分享Url
     * @param context
     * @param data
     */
    public static void setShareUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("shareUrl", data);
        editor.commit();
    }

    public static String getShareUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("shareUrl", "share.app.example");
    }

    public static Boolean isCloud(Context context) {
        prefs = getPrefs(context);
        // Defaults to true when the key has never been written. getBoolean yields a primitive, so
        // the boxed Boolean returned is never null.
        return prefs.getBoolean("isCloud", true);
    }

    /**
     * 用户信息
     * @param context
     * @param data
     */
    public static void setUserInfo(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("userInfo", data);
        editor.commit();
    }
    /**
     * 获取用户信息
     * @param context
     * @return
     */
    public static String getUserInfo(Context context) {
        prefs = getPrefs(context);
        // The default is null rather than an empty string. Callers can therefore tell "never
        // stored" apart from a stored empty value, and they must null-check the result.
        return prefs.getString("userInfo", null);
    }

    /**
     * 是否隐私政策
     * @param context
     * @param data
     */
    public static void setAgreed(Context context, boolean data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The value is stored under isPrivacy, which isAgreed reads. A fresh install therefore
        // reports false until this setter runs.
        editor.putBoolean("isPrivacy", data);
        editor.commit();
    }

    public static boolean isAgreed(Context context) {
        prefs = getPrefs(context);
        return prefs.getBoolean("isPrivacy", false);
    }

    /**
     * 是否支付跳转Http
     * @param context
     * @param data
     */
    public static void setPayWap(Context context, int data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // Only the int 1 becomes true; 0, 2 or -1 all store false. isPayWap returns this boolean,
        // not the original int.
        editor.putBoolean("payWap", data == 1);
        editor.commit();
    }

    public static Boolean isPayWap(Context context) {
        prefs = getPrefs(context);
        return prefs.getBoolean("payWap", false);
    }

    /**
     * 模板地址
     * @param context
     * @param data
     */
    public static void setShareTemplateUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The value is stored under templateUrl, the key getTemplateUrl reads, even though the
        // method names differ.
        editor.putString("templateUrl", data);
        editor.commit();
    }

    public static String getTemplateUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("templateUrl", "http://m.app.example/template/details");
    }

    /**
     * 小程序模板地址
     * @param context
     * @param data
     */
    public static void setShareTemplateMpPath(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("templateMpPath", data);
        editor.commit();
    }

    public static String getTemplateMpPath(Context context) {
        prefs = getPrefs(context);
        // The default is an empty string rather than null, so detecting an unset path needs an
        // isEmpty check. mpId, userMobile and codeId follow the same rule.
        return prefs.getString("templateMpPath", "");
    }

    /**
     * 设置AppIcp
     * @param context
     * @param data
     */
    public static void setPartnerIcp(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The value is written to appIcp, which getAppIcp reads. The setter and getter have
        // different names but share this key.
        editor.putString("appIcp", data);
        editor.commit();
    }

    public static String getAppIcp(Context context) {
        prefs = getPrefs(context);
        // This default stands until the server-supplied value is saved through setPartnerIcp.
        return prefs.getString("appIcp", "ICP备00000000号");
    }

    /**
     * 商户号
     * @param context
     * @param data
     */
    public static void setMpId(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("mpId", data);
        editor.commit();
    }

    public static String getMpId(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("mpId", "");
    }

    /**
     * 小程序AppId
     * @param context
     * @param data
     */
    public static void setMpAppId(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // This uses the key mpAppId, which is separate from the mpId key above, so the two values
        // never overwrite each other.
        editor.putString("mpAppId", data);
        editor.commit();
    }

    /**
     * 应用logo地址
     * @param context
     * @param data
     */
    public static void setLogoUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The key applogoUrl is what links this setter to getApplogoUrl.
        editor.putString("applogoUrl", data);
        editor.commit();
    }

    public static String getApplogoUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("applogoUrl", "https://img.app.example/app_logo.png");
    }

    /**
     * 生成图片示例地址
     * @param context
     * @param data
     */
    public static void setAipptGenerateImgUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("aipptGenerateImgUrl", data);
        editor.commit();
    }

    public static String getAipptGenerateImgUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("aipptGenerateImgUrl", "https://img.app.example/aippt_generate.png");
    }

    /**
     * VIP广告图地址
     * @param context
     * @param data
     */
    public static void setVipInterImgUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("vipInterImgUrl", data);
        editor.commit();
    }

    public static String getVipInterImgUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("vipInterImgUrl", "https://img.app.example/vip_inter.png");
    }

    /**
     * VipId Types
     * @param context
     * @param data
     */
    public static void setVipTypes(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // getVipTypes expects a JSON object whose keys are VIP type ids and whose values are int
        // arrays. The text is stored as-is, so malformed input is not caught here and only fails
        // when it is read back.
        editor.putString("vipTypes", data);
        editor.commit();
    }

    public static Map<Integer, List<Integer>>  getVipTypes(Context context) {
        prefs = getPrefs(context);
        String vipTypeDesc = prefs.getString("vipTypes", "");
        // A missing key and a stored empty string both fall through to the built-in
        // defaultVipTypes map.
        if (!TextUtils.isEmpty(vipTypeDesc)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<Integer, List<Integer> >>(){}.getType();
            // Gson turns the object's string keys into Integer, so {"3":[1,2]} yields a map from 3
            // to [1, 2]. Malformed text throws JsonSyntaxException. The literal null yields null,
            // which findActiveVip treats as no match.
            return gson.fromJson(vipTypeDesc, type);
        }
        // When nothing is stored, every call returns the same defaultVipTypes object rather than a
        // new map.
        return DateFormats.defaultVipTypes;
    }

    /**
     * VIP列表
     * @param context
     * @param data
     */
    public static void setVips(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("vips", data);
        editor.commit();
    }

    public static List<VipBean> getVips(Context context) {
        prefs = getPrefs(context);
        String vipData = prefs.getString("vips", "");
        if (!TextUtils.isEmpty(vipData)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<VipBean>>(){}.getType();
            // A new Gson and a newly parsed list are created on every call, so repeated reads
            // parse the JSON again and return distinct lists.
            return gson.fromJson(vipData, type);
        }
        // Null, not an empty list, signals that no VIP list has been stored, so callers must check
        // for null before iterating.
        return null;
    }

    /**
     * 应用分类
     * @param context
     * @param data
     */
    public static void setCategorys(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("categorys", data);
        editor.commit();
    }

    public static List<CategoryBean> getCategorys(Context context) {
        prefs = getPrefs(context);
        String categoryData = prefs.getString("categorys", "");
        if (!TextUtils.isEmpty(categoryData)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CategoryBean>>(){}.getType();
            // Same parse-on-every-read behaviour as getVips. A JSON array of category objects
            // becomes a fresh List of CategoryBean on each call.
            return gson.fromJson(categoryData, type);
        }
        // A missing key or an empty string gives null, not an empty list.
        return null;
    }

    /**
     * Base接口地址
     * @param context
     * @param data
     */
    public static void setPartnerBaseUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The value is written to baseUrl, the key getBaseUrl reads. The setter is named
        // differently from its getter.
        editor.putString("baseUrl", data);
        editor.commit();
    }

    public static String getBaseUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("baseUrl", "https://api.app.example/");
    }

    /**
     * 微信支付接口地址
     * @param context
     * @param data
     */
    public static void setBaseWxPayUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("baseWxPayUrl", data);
        editor.commit();
    }

    public static String getBaseWxPayUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("baseWxPayUrl", "http://pay.app.example/m/wxpay.html");
    }

    /**
     * 用户Mobile
     * @param context
     * @param data
     */
    public static void setUserMobile(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("userMobile", data);
        editor.commit();
    }

    /**
     * 获取用户Mobile
     * @param context
     * @return
     */
    public static String getUserMobile(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("userMobile", "");
    }

    /**
     * 存储版本
     */
    public static void setVersionOp(Context context, int data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The value is stored under verCode. Before anything is stored, getVerCode reports
        // AppConstants.versionCode, so a stored code can be compared against that constant.
        editor.putInt("verCode", data);
        editor.commit();
    }

    /**
     * 获取存储版本
     * @param context
     * @return
     */
    public static int getVerCode(Context context) {
        prefs = getPrefs(context);
        return prefs.getInt("verCode", AppConstants.versionCode);
    }

    /**
     * ImgBaseUrl
     * @param context
     * @param data
     */
    public static void setImgBaseUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgBaseUrl", data);
        editor.commit();
    }

    public static String getImgBaseUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgBaseUrl", "http://img.app.example/");
    }

    /**
     * ObsBaseUrl
     * @param context
     * @param data
     */
    public static void setObsServerBaseUrl(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The key obsBaseUrl pairs setObsServerBaseUrl with getObsBaseUrl.
        editor.putString("obsBaseUrl", data);
        editor.commit();
    }

    public static String getObsBaseUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("obsBaseUrl", "https://data.app.example/");
    }

    /**
     * imgAliFullCoverSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixFullCover(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The setImgSuffix setters write the imgAli suffix keys, and the setQnImgSuffix setters
        // write the imgQiniu suffix keys. Each setter pairs with the getter whose key matches, not
        // with a getter of the same name.
        editor.putString("imgAliFullCoverSuffix", data);
        editor.commit();
    }

    public static String getImgAliFullCoverSuffix(Context context) {
        prefs = getPrefs(context);
        // The default chains slash-separated steps: resize to width 900, crop to 900 by 507,
        // sharpen, then convert to webp.
        return prefs.getString("imgAliFullCoverSuffix", "x-oss-process=image/resize,w_900/crop,w_900,h_507/sharpen,100/format,webp");
    }

    /**
     * imgAliFullSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixFull(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgAliFullSuffix", data);
        editor.commit();
    }

    public static String getImgAliFullSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgAliFullSuffix", "x-oss-process=image/resize,w_850/sharpen,100/format,webp");
    }

    /**
     * imgAliHalfCoverSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixHalfCover(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgAliHalfCoverSuffix", data);
        editor.commit();
    }

    public static String getImgAliHalfCoverSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgAliHalfCoverSuffix", "x-oss-process=image/resize,w_480/crop,w_480,h_270/sharpen,100/format,webp");
    }

    /**
     * imgAliHalfSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixHalf(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgAliHalfSuffix", data);
        editor.commit();
    }

    public static String getImgAliHalfSuffix(Context context) {
        prefs = getPrefs(context);
        // Unlike the half-cover default, this one only resizes to width 480 and has no crop step,
        // so the image height follows the source aspect ratio.
        return prefs.getString("imgAliHalfSuffix", "x-oss-process=image/resize,w_480/sharpen,100/format,webp");
    }

    /**
     * imgAliListSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixList(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgAliListSuffix", data);
        editor.commit();
    }

    public static String getImgAliListSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgAliListSuffix", "x-oss-process=image/resize,w_480/crop,w_480,h_576/sharpen,100/format,webp");
    }

    /**
     * imgAliMpShareSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixMpShare(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgAliMpShareSuffix", data);
        editor.commit();
    }

    public static String getImgAliMpShareSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgAliMpShareSuffix", "x-oss-process=image/resize,w_650/crop,w_650,h_520/sharpen,100/format,webp");
    }

    /**
     * imgAliShareSuffix
     * @param context
     * @param data
     */
    public static void setImgSuffixShare(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgAliShareSuffix", data);
        editor.commit();
    }

    public static String getImgAliShareSuffix(Context context) {
        prefs = getPrefs(context);
        // This default resizes to width 432 and then crops a 243 by 243 square starting at x
        // offset 94. It is the only default here that crops with an offset.
        return prefs.getString("imgAliShareSuffix", "x-oss-process=image/resize,w_432/crop,x_94,w_243,h_243/sharpen,100/format,webp");
    }

    /**
     * imgQiniuFullCoverSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixFullCover(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // Stored under imgQiniuFullCoverSuffix. The imgQiniu defaults use the imageMogr2 path
        // form, in which each step is a name/value pair of path segments rather than a comma list.
        editor.putString("imgQiniuFullCoverSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuFullCoverSuffix(Context context) {
        prefs = getPrefs(context);
        // A thumbnail of width 800 is cropped to 800 by 452 from the top (gravity North), then
        // converted to webp.
        return prefs.getString("imgQiniuFullCoverSuffix", "imageMogr2/thumbnail/800x/gravity/North/crop/800x452/format/webp");
    }

    /**
     * imgQiniuFullSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixFull(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgQiniuFullSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuFullSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgQiniuFullSuffix", "imageMogr2/thumbnail/800x/format/webp");
    }

    /**
     * imgQiniuHalfCoverSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixHalfCover(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgQiniuHalfCoverSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuHalfCoverSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgQiniuHalfCoverSuffix", "imageMogr2/thumbnail/400x/gravity/North/crop/400x227/format/webp");
    }

    /**
     * imgQiniuHalfSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixHalf(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgQiniuHalfSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuHalfSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgQiniuHalfSuffix", "imageMogr2/thumbnail/400x/format/webp");
    }

    /**
     * imgQiniuListSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixList(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgQiniuListSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuListSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgQiniuListSuffix", "imageMogr2/thumbnail/450x/gravity/North/crop/450x540/format/webp");
    }

    /**
     * imgQiniuMpShareSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixMpShare(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgQiniuMpShareSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuMpShareSuffix(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("imgQiniuMpShareSuffix", "imageMogr2/thumbnail/650x/gravity/North/crop/650x520/format/webp");
    }

    /**
     * imgQiniuShareSuffix
     * @param context
     * @param data
     */
    public static void setQnImgSuffixShare(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("imgQiniuShareSuffix", data);
        editor.commit();
    }

    public static String getImgQiniuShareSuffix(Context context) {
        prefs = getPrefs(context);
        // The thumbnail width is 368 and the crop is a 207 by 207 square anchored at the top.
        return prefs.getString("imgQiniuShareSuffix", "imageMogr2/thumbnail/368x/gravity/North/crop/207x207/format/webp");
    }

    /**
     * isLongVip
     * @param context
     * @param data
     */
    public static void setLongVip(Context context, boolean data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putBoolean("isLongVip", data);
        editor.commit();
    }

    public static Boolean isLongVip(Context context) {
        prefs = getPrefs(context);
        // Defaults to false when the key is unset. The boxed Boolean returned is never null.
        return prefs.getBoolean("isLongVip", false);
    }

    /**
     * 自定义短信模板
     * @param context
     * @param data
     */
    public static void setSmsTemplate(Context context, int data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putInt("smsTemplate", data);
        editor.commit();
    }

    public static int getSmsTemplate(Context context) {
        prefs = getPrefs(context);
        // 0 is returned until a template value has been stored.
        return prefs.getInt("smsTemplate", 0);
    }

    /**
     * 短信平台
     * @param context
     * @param data
     */
    public static void setSmsPlatform(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("smsPlatform", data);
        editor.commit();
    }

    public static String getSmsPlatform(Context context) {
        prefs = getPrefs(context);
        // When nothing is stored, the platform name and the signature each have a fixed string
        // default.
        return prefs.getString("smsPlatform", "aliyun");
    }

    /**
     * 短信签名
     * @param context
     * @param data
     */
    public static void setSmsSign(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("smsSign", data);
        editor.commit();
    }

    public static String getSmsSign(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("smsSign", "demosign");
    }

    /**
     * 设置CodeId
     * @param context
     * @param data
     */
    public static void setCodeId(Context context, String data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString("codeId", data);
        editor.commit();
    }

    public static String getCodeId(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("codeId", "");
    }

    /**
     * isDeclaration
     * @param context
     * @param data
     */
    public static void setDeclarationShown(Context context, boolean data) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // Stored under isDeclaration, the key isDeclarationShown reads. It stays false until it is
        // set explicitly.
        editor.putBoolean("isDeclaration", data);
        editor.commit();
    }

    public static boolean isDeclarationShown(Context context) {
        prefs = getPrefs(context);
        return prefs.getBoolean("isDeclaration", false);
    }

    /**
     * 各个模型接口信息
     * @param context
     * @param data
     * @param type  outline/text/subject
     */
    public static void setLlmConfig(Context context, String data, String type) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The key is the type followed by LlmInfo; for example, type outline writes
        // outlineLlmInfo, which getLlmInfo reads for the same type. data should be JSON that Gson
        // can map onto LlmBean.
        editor.putString(type + "LlmInfo", data);
        editor.commit();
    }

    public static LlmBean getLlmInfo(Context context, String type) {
        prefs = getPrefs(context);
        // Chooses a built-in JSON default for outline, text or subject, and defaultLlm for any
        // other string. A null type throws NullPointerException here because equals is called on
        // it.
        String defValue = type.equals("outline") ? LlmDefaults.outlineLlm :
                type.equals("text") ? LlmDefaults.textLlm :
                        type.equals("subject") ? LlmDefaults.subjectLlm : LlmDefaults.defaultLlm;
        // The default is used only when the key is absent. Once a value is stored it replaces the
        // default entirely, and missing fields are not filled in from it.
        String llmInfo = prefs.getString(type + "LlmInfo", defValue);
        Gson gson = new Gson();
        // The JSON is parsed on each call, so every call returns a new LlmBean. Malformed stored
        // JSON throws JsonSyntaxException.
        return gson.fromJson(llmInfo, LlmBean.class);
    }

    /**
     * 各个模型消耗token总量
     * @param context
     * @param data
     * @param type  outline/text/subject
     */
    public static void setTotalTokens(Context context, long data, String type) {
        prefs = getPrefs(context);
        Editor editor = prefs.edit();
        // The key joins the type and _totalTokens, for example text_totalTokens, using an
        // underscore unlike the LlmInfo keys. The value replaces any stored total, so to
        // accumulate a caller must read getTotalTokens, add, and then write.
        editor.putLong(type + "_totalTokens", data);
        editor.commit();
    }

    public static long getTotalTokens(Context context, String type) {
        prefs = getPrefs(context);
        // 0 is returned for a type that has never been written, including any unknown type string.
        return prefs.getLong(type + "_totalTokens", 0);
    }
}
