/*
 * Builds a fixed lookup of share destinations once, at class load, keyed by Android package name.
 * Each ShareTarget holds a numeric type from 1 to 10, an icon resource, the package, the activity
 * class to open and a display name. Callers read targets directly, and nothing in this class adds
 * entries after the static block.
 */
package app.share;

import cc.norsavio.sharelib.R;

import model.ShareTarget;

import java.util.HashMap;
import java.util.Map;

public class ShareRegistry {
    /**
     * Each key equals its entry's package name. HashMap iteration order does not follow the type
     * codes, so only the type codes give a fixed sequence.
     */
    public static Map<String, ShareTarget> targets = new HashMap<>();

    static {
        // Each block sets all five fields before put, so every stored target is complete. A
        // repeated key would replace the earlier entry.
        ShareTarget wx = new ShareTarget();
        wx.setType(1);
        wx.setIcon(R.mipmap.icon_share_wx);
        wx.setPackageName("com.tencent.mm");
        wx.setClassName("com.tencent.mm.ui.tools.ShareImgUI");
        wx.setName("微信");
        targets.put("com.tencent.mm", wx);

        ShareTarget wework = new ShareTarget();
        wework.setType(2);
        wework.setIcon(R.mipmap.icon_share_wework);
        wework.setPackageName("com.tencent.wework");
        wework.setClassName("com.tencent.wework.launch.AppSchemeLaunchActivity");
        wework.setName("企业微信");
        targets.put("com.tencent.wework", wework);

        ShareTarget qq = new ShareTarget();
        qq.setType(3);
        qq.setIcon(R.mipmap.icon_share_qq);
        qq.setPackageName("com.tencent.mobileqq");
        qq.setClassName("com.tencent.mobileqq.activity.JumpActivity");
        qq.setName("QQ");
        targets.put("com.tencent.mobileqq", qq);

        ShareTarget dingding = new ShareTarget();
        dingding.setType(4);
        dingding.setIcon(R.mipmap.icon_share_dingding);
        dingding.setPackageName("com.alibaba.android.rimet");
        dingding.setClassName("com.alibaba.android.rimet.biz.BokuiActivity");
        dingding.setName("钉钉");
        targets.put("com.alibaba.android.rimet", dingding);

        ShareTarget tim = new ShareTarget();
        tim.setType(5);
        tim.setIcon(R.mipmap.icon_share_tim);
        tim.setPackageName("com.tencent.tim");
        // This activity class is the same as the one in the type 3 entry. Only the package tells
        // the two apart, so lookups must go through the key and not the class name.
        tim.setClassName("com.tencent.mobileqq.activity.JumpActivity");
        tim.setName("TIM");
        targets.put("com.tencent.tim", tim);

        ShareTarget mail = new ShareTarget();
        mail.setType(6);
        mail.setIcon(R.mipmap.icon_share_mail);
        mail.setPackageName("com.netease.mail");
        mail.setClassName("com.netease.mail.biz.main.SplashActivity");
        mail.setName("邮箱大师");
        targets.put("com.netease.mail", mail);

        ShareTarget qqMail = new ShareTarget();
        qqMail.setType(7);
        qqMail.setIcon(R.mipmap.icon_share_qq_mail);
        qqMail.setPackageName("com.tencent.androidqqmail");
        qqMail.setClassName("com.tencent.qqmail.launcher.third.LaunchComposeMail");
        qqMail.setName("QQ邮箱");
        targets.put("com.tencent.androidqqmail", qqMail);

        ShareTarget mobimail = new ShareTarget();
        mobimail.setType(8);
        mobimail.setIcon(R.mipmap.icon_share_mobimail);
        mobimail.setPackageName("com.netease.mobimail");
        // This entry uses the same activity class as the type 6 entry but under a different
        // package.
        mobimail.setClassName("com.netease.mail.biz.main.SplashActivity");
        mobimail.setName("网易邮箱");
        targets.put("com.netease.mobimail", mobimail);

        ShareTarget wps = new ShareTarget();
        wps.setType(9);
        wps.setIcon(R.mipmap.icon_share_wps);
        wps.setPackageName("cn.wps.moffice_eng");
        wps.setClassName("cn.wps.moffice.docer.entrance.BeautifySharePreProcessActivity");
        wps.setName("WPS");
        targets.put("cn.wps.moffice_eng", wps);

        ShareTarget docs = new ShareTarget();
        docs.setType(10);
        docs.setIcon(R.mipmap.icon_share_docs);
        docs.setPackageName("com.tencent.docs");
        docs.setClassName("com.tencent.docs.scheme.SchemeHandleActivity");
        docs.setName("腾讯文档");
        // Type 10 is the last code in use, so a new target needs a fresh type number and its own
        // icon resource.
        targets.put("com.tencent.docs", docs);
    }
}
