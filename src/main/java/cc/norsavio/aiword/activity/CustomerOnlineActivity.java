/*
 * Fills in the fields the inherited online customer service screen reads: user identity, avatar,
 * app logo, a list of account and membership rows, app info and the ICP record. It also turns
 * store links into market intents. setupSubclassUi first loads cached vip definitions into
 * UserSession when they are missing. Whether they are present then decides how membership rows are
 * built. The two open methods share identical link checks and build the same market URI.
 */
package cc.norsavio.aiword.activity;

import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.StringEncryptor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.norsavio.aiword.R;
import cc.norsavio.customerlib.activity.BaseCustomerOnlineActivity;
import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.bean.VipBean;

import common.AppConstants;
import common.DateFormats;
import common.UserSession;

import app.image2.AppPrefs;
import app.image2.VipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 在线客服
 */
public class CustomerOnlineActivity extends BaseCustomerOnlineActivity {
    @Override
    public void openAiPptPage(String playStoreUrl) {
        if (!TextUtils.isEmpty(playStoreUrl) // 非空
                && !playStoreUrl.toLowerCase().endsWith("package") // 不以 package 结尾
                && !playStoreUrl.toLowerCase().endsWith(getPackageName()) // 不是本应用自身
                && playStoreUrl.indexOf("id=") >= 0 // 包含 id=
                && !playStoreUrl.endsWith("id=") // 不以 id= 结尾
        ) {
            // Everything after the last "id=" becomes the package. For "…id=a&hl=en", that
            // includes the trailing "&hl=en".
            startActivity(
                    // 前往应用商店
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            // 取其应用 id
                            + playStoreUrl.substring(playStoreUrl.lastIndexOf("id=") + "id=".length())))
            );
        }
    }

    @Override
    public void openAiToolsPage(String playStoreUrl) {
        // Same checks and URI building as openAiPptPage.
        if (!TextUtils.isEmpty(playStoreUrl) // 非空
                && !playStoreUrl.toLowerCase().endsWith("package") // 不以 package 结尾
                && !playStoreUrl.toLowerCase().endsWith(getPackageName()) // 不是本应用自身
                && playStoreUrl.indexOf("id=") >= 0 // 包含 id=
                && !playStoreUrl.endsWith("id=") // 不以 id= 结尾
        ) {
            startActivity(
                    // 前往应用商店
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            // 取其应用 id
                            + playStoreUrl.substring(playStoreUrl.lastIndexOf("id=") + "id=".length())))
            );
        }
    }

    @Override
    public void setupSubclassUi() {
        // Load vip definitions only once per session. The null test at the membership branch below
        // depends on this result.
        if (UserSession.vips == null) {
            UserSession.vips = AppPrefs.getVips(this);
        }

        setProgressColors(Color.WHITE, ContextCompat.getColor(this, R.color.theme_blue));

        titleView.setTitleBold();
        titleView.setAppTitleSize(19.0F);
        // 62dp is converted to pixels once, and that one size is passed for both of the last two
        // arguments.
        int wh = (int) DensityUtils.dp2px(this, 62.0F);
        titleView.setTitleLayout(15, wh, wh);

        if (UserSession.user != null) {
            userName = UserSession.user.getNickname();
            // Logged-in users get an encrypted value built from the package name plus union id.
            // Guests fall back to the stored code id.
            userId = StringEncryptor.encrypt(getPackageName() + UserSession.user.getUnionid());
            // The avatar is replaced only when the user has a non-empty image URL. Otherwise the
            // inherited value stays.
            if (UserSession.user.getInfo() != null && !TextUtils.isEmpty(UserSession.user.getInfo().getImgUrl())) {
                avatarUrl = UserSession.user.getInfo().getImgUrl();
            }
        } else {
            userId = AppPrefs.getCodeId(this);
        }
        pictureUrl = AppPrefs.getApplogoUrl(this);

        appName = getString(R.string.app_name) + "OP";

        // The info rows are built only for logged-in users. Each row is a map with a "key" label
        // and a "val" value, added in this order: nickname, phone, membership rows, then recharge
        // count.
        if (UserSession.user != null) {
            userInfoList = new ArrayList<>();
            Map<String, String> map;
            map = new HashMap<>();
            map.put("key", "昵称");
            map.put("val", UserSession.user.getNickname());
            userInfoList.add(map);
            map = new HashMap<>();
            map.put("key", "手机号");
            // A missing binding or an empty mobile gives an empty string, not null.
            map.put("val", (UserSession.user.getBinding() != null && !TextUtils.isEmpty(UserSession.user.getBinding().getMobile()))
                    ? UserSession.user.getBinding().getMobile() : "");
            userInfoList.add(map);
            // A null vips list gives a single "普通用户" row and no recharge row.
            if (UserSession.user.getVips() != null) {
                // With vip definitions, active memberships are looked up per type through
                // VipUtils. Without them, the user's own purchase records are scanned by end time.
                if (UserSession.vips != null) {
                    // Set when either type is active. Both types can be active at once, which adds
                    // two blocks of three rows each.
                    Boolean bMember = false;
                    Map<String, Object> vipKindMap = VipUtils.findActiveVip(this, DateFormats.normalVipType);
                    // Both "userVip" and "vip" must be present and non-null before the casts
                    // below.
                    if (vipKindMap != null && vipKindMap.containsKey("userVip") && vipKindMap.get("userVip") != null
                            && vipKindMap.containsKey("vip") && vipKindMap.get("vip") != null) {
                        bMember = true;
                        map = new HashMap<>();
                        map.put("key", "会员");
                        map.put("val", "普通会员");
                        userInfoList.add(map);
                        map = new HashMap<>();
                        map.put("key", "类型");
                        VipBean vipBean = (VipBean) vipKindMap.get("vip");
                        map.put("val", VipUtils.getVipTypeName(vipBean));
                        userInfoList.add(map);
                        map = new HashMap<>();
                        map.put("key", "到期");
                        UserVipBean userVipBean = (UserVipBean) vipKindMap.get("userVip");
                        map.put("val", DateUtils.formatDate(userVipBean.getEndTime(), DateFormats.dateTime));
                        userInfoList.add(map);
                    }
                    // The AI membership type is checked independently of the normal type found
                    // above.
                    vipKindMap = VipUtils.findActiveVip(this, DateFormats.aiVipType);
                    if (vipKindMap != null && vipKindMap.containsKey("userVip") && vipKindMap.get("userVip") != null
                            && vipKindMap.containsKey("vip") && vipKindMap.get("vip") != null) {
                        bMember = true;
                        map = new HashMap<>();
                        map.put("key", "会员");
                        map.put("val", "AI会员");
                        userInfoList.add(map);
                        map = new HashMap<>();
                        map.put("key", "类型");
                        VipBean vipBean = (VipBean) vipKindMap.get("vip");
                        map.put("val", VipUtils.getVipTypeName(vipBean));
                        userInfoList.add(map);
                        map = new HashMap<>();
                        map.put("key", "到期");
                        UserVipBean userVipBean = (UserVipBean) vipKindMap.get("userVip");
                        map.put("val", DateUtils.formatDate(userVipBean.getEndTime(), DateFormats.dateTime));
                        userInfoList.add(map);
                    }
                    // Only when neither type is active does the user get the "到期用户" row.
                    if (!bMember) {
                        map = new HashMap<>();
                        map.put("key", "会员");
                        map.put("val", "到期用户");
                        userInfoList.add(map);
                    }
                } else {
                    map = new HashMap<>();
                    map.put("key", "会员");
                    UserVipBean expiredUserVip = null; // 到期时间最晚的未过期会员
                    for (UserVipBean p : UserSession.user.getVips()) {
                        // The strict ">" treats a record ending exactly now as expired. Example:
                        // end times now-10, now+100 and now+50 give now+100. Null entries are
                        // skipped.
                        if (p != null && p.getEndTime() > DateUtils.now()) { // 未过期
                            if (expiredUserVip == null // 未初始化
                                    || expiredUserVip.getEndTime() < p.getEndTime()) { // 到期时间更晚
                                expiredUserVip = p;
                            }
                        }
                    }
                    map.put("val", expiredUserVip != null ? "会员用户" : "到期用户");
                    userInfoList.add(map);
                    if (expiredUserVip != null) {
                        map = new HashMap<>();
                        map.put("key", "到期");
                        map.put("val", DateUtils.formatDate(expiredUserVip.getEndTime(), DateFormats.dateTime));
                        userInfoList.add(map);
                    }
                }
                map = new HashMap<>();
                map.put("key", "充值");
                // The count is the full list size, including expired and null records.
                map.put("val", UserSession.user.getVips().size() + "次");
                userInfoList.add(map);
            } else {
                map = new HashMap<>();
                map.put("key", "会员");
                map.put("val", "普通用户");
                userInfoList.add(map);
            }
        }

        // Static app card data. The icon reuses the logo URL loaded above.
        appInfo = new HashMap<>();
        appInfo.put("iconUrl", pictureUrl); // 图标地址
        appInfo.put("name", getString(R.string.app_name));
        appInfo.put("desc", "示例应用，智能办公助手");
        appInfo.put("version", "v " + AppConstants.versionName);

        icpInfo = new HashMap<>();
        icpInfo.put("icp", AppPrefs.getAppIcp(this));
    }
}
