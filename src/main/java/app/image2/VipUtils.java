/*
 * Answers VIP questions using the logged-in user's VIP records in UserSession.user and the catalog
 * in UserSession.vips. findActiveVip joins the two sources: it reads the type mapping from
 * AppPrefs.getVipTypes and resolves each unexpired user record to its catalog entry through
 * getVipById. It keeps the latest-ending record and the catalog entry with the longest validity.
 * getActiveVip and getVipTypeName work on a single source each.
 */
package app.image2;

import app.util.DateUtils;

import android.content.Context;

import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.bean.VipBean;

import common.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vip相关检测
 */
public class VipUtils {

    /**
     * 获取一个有效的vip；用于ppt、图片等列表的VIP图标显示
     * @return
     */
    public static UserVipBean getActiveVip() {
        // Returns the first unexpired record in list order, not the one that ends latest.
        // getEndTime is compared with DateUtils.now(), so the two must use the same unit.
        if (UserSession.user.getVips() != null && UserSession.user.getVips().size() > 0) {
            for (UserVipBean vip : UserSession.user.getVips()) {
                if (vip != null && vip.getEndTime() > DateUtils.now()) {
                    return vip;
                }
            }
        }
        return null;
    }

    /**
     * 获取该类型能匹配的 vip
     * 获取用户列表中时间最长的 与 vip数据中时间最长的结果
     * @param typeId  // VIP Type
     * @return userVip: 该类型下，到期时间最晚的VIP； vip：有效期最长的VIP；
     */
    public static Map findActiveVip(Context context, Integer typeId) {
        if (context == null || typeId == null) {
            return null;
        }
        Map<Integer, List<Integer>> vipTypes = AppPrefs.getVipTypes(context);
        if (vipTypes == null || !vipTypes.containsKey(typeId)) {
            return null;
        }
        List<Integer> v = vipTypes.get(typeId);
        if (v == null || v.size() == 0) {
            return null;
        }
        // Both keys are always present in the returned map. A null value means no record matched,
        // while a null return means the arguments or the type mapping excluded the check.
        Map matchedVips = new HashMap();
        matchedVips.put("userVip", null);
        matchedVips.put("vip", null);
        if (UserSession.user != null && UserSession.user.getVips() != null && UserSession.user.getVips().size() > 0) {
            int userVipsSize = UserSession.user.getVips().size();
            for (int i = 0; i < userVipsSize; i++) {
                if (UserSession.user.getVips().get(i).getEndTime() > DateUtils.now()) {
                    VipBean vip = getVipById(context, UserSession.user.getVips().get(i).getVipId());
                    // v holds the catalog types allowed for typeId. For example, a mapping of 3 to
                    // [1, 2] accepts a record whose catalog entry has type 1.
                    if (v.contains(vip.getType())) {
                        if (matchedVips.get("userVip") == null) {
                            matchedVips.put("userVip", UserSession.user.getVips().get(i));
                        } else if (((UserVipBean) matchedVips.get("userVip")).getEndTime() < UserSession.user.getVips().get(i).getEndTime()) {
                            matchedVips.put("userVip", UserSession.user.getVips().get(i));
                        }

                        // The vip entry is chosen independently of userVip, so the two results can
                        // come from different user records.
                        if (matchedVips.get("vip") == null) {
                            matchedVips.put("vip", vip);
                        } else if (((VipBean) matchedVips.get("vip")).getVaildTime() < vip.getVaildTime()) {
                            matchedVips.put("vip", vip);
                        }
                    }
                }
            }
        }
        return matchedVips;
    }

    public static VipBean getVipById(Context context, Integer id) {
        if (context == null || id == null) {
            return null;
        }
        if (UserSession.vips == null) {
            return null;
        }
        if (UserSession.vips.size() > 0) {
            int _vipsSize = UserSession.vips.size();
            for (int i = 0; i < _vipsSize; i++) {
                // The Integer id is unboxed, so the comparison is by value rather than by
                // reference.
                if (UserSession.vips.get(i).getId() == id.intValue()) {
                    return UserSession.vips.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取vip有效期名称
     * @return
     */
    public static String getVipTypeName(VipBean vip) {
        if (vip == null) {
            return "";
        }
        String name = "";
        // The thresholds are checked in rising order and each bound is inclusive except the last.
        // A validity of exactly 2678400 is labelled 月度, and any value at or above 948672000 is
        // labelled 永久.
        if (vip.getVaildTime() <= 2678400L) {
            // 31天
            name = "月度";
        } else if (vip.getVaildTime() <= 11383200L) {
            name = "季度";
        } else if (vip.getVaildTime() <= 16070400L) {
            // 186天
            name = "半年";
        } else if (vip.getVaildTime() < 948672000L) {
            name = "年度";
        } else {
            name = "永久";
        }
        return name;
    }

}
