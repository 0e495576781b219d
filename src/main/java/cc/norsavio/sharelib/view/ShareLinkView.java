/*
 * Shows a bottom-sheet popup with a grid of share targets and sends the current share data to
 * WeChat chat, WeChat Moments, QQ, QZone, DingTalk or the Android share chooser. onCreate first
 * builds the fixed item list, then finds the views and lays the items into rows of four, tagging
 * each cell with its type number. Callers supply app credentials through setupShare and content
 * through setShareData; onClick reads both, branches on the tapped cell's tag, then dismisses the
 * popup. The WeChat branches download a thumbnail with Glide and send only from the load callback,
 * while the QQ and DingTalk branches pass the image URL as it is. SDK handles are made in
 * setupShare and created on demand in onClick when still null.
 */
package cc.norsavio.sharelib.view;

import app.util.DensityUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.sharelib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.lxj.xpopup.core.BottomPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import model.ShareData;
import model.ShareItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every menu cell and as the QQ SDK's result listener, passed as
 * this to shareToQQ.
 */
public class ShareLinkView extends BottomPopupView implements View.OnClickListener, IUiListener {
    /**
     * Menu entries in display order; each entry's type becomes the tag its cell carries into
     * onClick.
     */
    public List<ShareItem> shareItems;

    /**
     * Content to share; stays null until setShareData receives a non-null value, and while null
     * every tap on the menu is ignored.
     */
    public ShareData shareData;

    public String wxAppId;
    public String qqAppId;
    public String dingAppKey;
    /**
     * Stored as empty text when setupShare receives an empty name; used in the chooser text and in
     * the QQ bundle.
     */
    public String appName;

    /**
     * Selects a mini-program card instead of a web page for the WeChat chat target only; the
     * Moments branch sends a web page in every case.
     */
    public boolean miniProgram = false;
    public String miniProgramUserName;

    /**
     * SDK handles made by setupShare; onClick creates any that is still null from the stored ids
     * before using it.
     */
    public IWXAPI wxApi;
    public Tencent tencentApi;
    public IDDShareApi dingApi;

    public TextView titleView;
    public LinearLayout menuLayout;

    /**
     * Bottom spacer whose height layoutShareMenu sets from the number of items.
     */
    public View seizeView;

    public ShareLinkView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.share_link_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Items must exist before initViews runs, because initViews ends by calling
        // layoutShareMenu, which reads shareItems.
        initShareItems();
        initViews();
    }

    /**
     * 初始化按钮
     */
    public final void initViews() {
        titleView = findViewById(R.id.tvShareTitle);
        menuLayout = findViewById(R.id.llShareMenu);
        seizeView = findViewById(R.id.viewSeize);

        // Fake bold makes the paint draw the title heavier without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(true);

        layoutShareMenu();
    }

    /**
     * Encodes the bitmap as JPEG at quality 90 into a byte array for the WeChat thumbnail field.
     * Recycling happens after compress, so the bytes are already in the stream; callers here pass
     * false, leaving the bitmap to Glide, which supplied it. A failing close is only printed and
     * the bytes are still returned.
     */
    public final byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

        if (isRecycle) {
            bitmap.recycle();
        }

        byte[] result = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a request id from a prefix and the current time in milliseconds; with prefix
     * "webpage" and a clock reading of 1234 it returns "webpage1234", and a null prefix yields
     * just "1234".
     */
    public static String makeTransaction(String type) {
        return (type == null) ?
                String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * 初始化数据
     */
    public final void initShareItems() {
        // Six fixed entries; the numbers passed to setType are the values onClick compares
        // against, so changing a number here means changing the matching branch there.
        shareItems = new ArrayList<>();
        ShareItem item = new ShareItem();
        item.setIconRes(R.mipmap.icon_share_wx);
        item.setTitle("微信");
        item.setType(0);
        shareItems.add(item);

        item = new ShareItem();
        item.setIconRes(R.mipmap.icon_share_wxcircle);
        item.setTitle("朋友圈");
        item.setType(1);
        shareItems.add(item);

        item = new ShareItem();
        item.setIconRes(R.mipmap.icon_share_qq);
        item.setTitle("QQ");
        item.setType(2);
        shareItems.add(item);

        item = new ShareItem();
        item.setIconRes(R.mipmap.icon_share_zone);
        item.setTitle("空间");
        item.setType(3);
        shareItems.add(item);

        item = new ShareItem();
        item.setIconRes(R.mipmap.icon_share_dingding);
        item.setTitle("钉钉");
        item.setType(4);
        shareItems.add(item);

        item = new ShareItem();
        item.setIconRes(R.mipmap.icon_share_more);
        item.setTitle("更多");
        // onClick routes this type to the Android chooser through ACTION_SEND rather than to any
        // SDK.
        item.setType(999); // 系统方式
        shareItems.add(item);
    }

    public final void layoutShareMenu() {
        // Returns when called before initViews has found the container, so the grid is built only
        // once the views exist.
        if (menuLayout == null) {
            return;
        }

        // Clearing first lets a repeated call rebuild the grid instead of appending a second copy
        // of every row.
        menuLayout.removeAllViews();

        try {
            int imgWidth = (int) DensityUtils.dp2px(getContext(), 49);
            int length = shareItems.size();
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 gives each cell an equal share of its row.
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imgWidth,
                    imgWidth);
            imgParam.setMargins(0, 0, 0, (int) DensityUtils.dp2px(getContext(), 8));
            LinearLayout rowLayout = null;
            for (int i = 0; i < length; i++) {
                // A new horizontal row starts at every fourth index, so items 0 to 3 fill the
                // first row and items 4 and 5 begin the second.
                if (i % 4 == 0) {
                    rowLayout = new LinearLayout(getContext());
                    rowLayout.setLayoutParams(rowParam);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    menuLayout.addView(rowLayout);
                }

                LinearLayout itemLayout = new LinearLayout(getContext());
                itemLayout.setLayoutParams(itemParam);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                itemLayout.setBackgroundResource(R.drawable.btn_share_selector);
                rowLayout.addView(itemLayout);

                ImageView icon = new ImageView(getContext());
                icon.setLayoutParams(imgParam);
                icon.setImageResource(shareItems.get(i).getIconRes());
                icon.setBackgroundResource(R.drawable.share_gray_circle_border);
                itemLayout.addView(icon);

                TextView tvTitle = new TextView(getContext());
                tvTitle.setText(shareItems.get(i).getTitle());
                tvTitle.setTextSize(12.5f);
                tvTitle.setTextColor(Color.parseColor("#666666"));
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setLetterSpacing(0.05f);
                itemLayout.addView(tvTitle);
                itemLayout.setPadding(0, (int) DensityUtils.dp2px(getContext(), 6), 0,
                        (int) DensityUtils.dp2px(getContext(), 8));

                // The tag holds the boxed type number, which onClick casts back to int to pick a
                // branch.
                itemLayout.setTag(shareItems.get(i).getType());
                itemLayout.setOnClickListener(this);
            }

            // Pads the last row with an empty weighted view so its cells keep the same width as
            // those in full rows; with six items, 6 % 4 is 2, rem is 2, and the spacer takes the
            // weight of the two empty slots.
            int rem = 4 - length % 4;
            if (rem > 0) {
                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, rem);
                LinearLayout leftLayout = new LinearLayout(getContext());
                leftLayout.setLayoutParams(leftParams);
                rowLayout.addView(leftLayout);
            }

            // 底部占位高度
            int padding = length < 4 ? 33 : 30;
            // With fewer than four items, which is a single row, the spacer is 33dp high,
            // otherwise 30dp.
            LinearLayout.LayoutParams seizeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) DensityUtils.dp2px(getContext(), padding));
            seizeView.setLayoutParams(seizeParams);
        } catch (Exception e) {
        }
    }

    public void setupShare(String wxAppId, String qqAppId, String dingAppKey,
                         String appName, boolean isMiniProgram, String miniProgramUserName) {
        // If any of the three ids is empty this returns before storing anything, so earlier values
        // and handles stay as they were.
        if (TextUtils.isEmpty(wxAppId)
                || TextUtils.isEmpty(qqAppId)
                || TextUtils.isEmpty(dingAppKey)
        ) {
            return;
        }

        this.wxAppId = wxAppId;
        this.qqAppId = qqAppId;
        this.dingAppKey = dingAppKey;
        this.appName = TextUtils.isEmpty(appName) ? "" : appName;

        this.miniProgram = isMiniProgram;
        this.miniProgramUserName = miniProgramUserName;

        // Each successful call builds new handles from the new ids, replacing those of any earlier
        // call.
        wxApi = WXAPIFactory.createWXAPI(getContext(), wxAppId, true);
        tencentApi = Tencent.createInstance(qqAppId, getContext());
        dingApi = DDShareApiFactory.createDDShareApi(getContext(), dingAppKey, false);
    }

    @Override
    public void onClick(View v) {
        // Without share data the tap is ignored and the popup stays open, because this return
        // skips the dismiss() at the end.
        if (shareData == null) {
            return;
        }

        if (v.getTag() != null) {
            // Only cells built by layoutShareMenu carry a tag; an untagged view skips every branch
            // and falls through to dismiss().
            int type = (int) v.getTag();
            if (type == 999) {
                /* 更多 */
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    String title = shareData.getTitle();
                    // The title is cut to its first 50 characters before going into the plain-text
                    // share; a null title is shared as empty text.
                    title = title == null ? "" : title.length() > 50 ? title.substring(0, 50) : title;
                    // The chooser text joins the link, the app name and the shortened title into
                    // one string sent with type "text/html".
                    intent.putExtra(Intent.EXTRA_TEXT,
                            shareData.getUrl() + "《欢迎使用" + appName
                                    + "》，点击链接浏览☞ " + title);
                    // Any exception while building or launching the chooser is reported with a
                    // toast instead of being thrown.
                    getContext().startActivity(Intent.createChooser(intent, "分享到"));
                } catch (Exception e) {
                    Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 0) {
                /* 微信 */
                if (WXAPIFactory.createWXAPI(getContext(), wxAppId).isWXAppInstalled()) {
                    // Read here for the web page case; the mini-program branch below replaces it
                    // with its own thumbnail URL.
                    String thumb = shareData.getImageUrl();
                    WXMediaMessage msg;
                    if (miniProgram) {
                        // 分享小程序
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        // 网页链接
                        miniProgramObj.webpageUrl = shareData.getUrl();
                        miniProgramObj.miniprogramType = 0;
                        // 小程序开发者原始ID username
                        miniProgramObj.userName = miniProgramUserName;
                        // 小程序页面路径 path
                        miniProgramObj.path = shareData.getMiniProgramPath();

                        msg = new WXMediaMessage(miniProgramObj);
                        // In mini-program mode the thumbnail comes from the mini-program thumb
                        // URL, not from the image URL read above.
                        thumb = shareData.getMiniProgramThumbUrl();
                    } else {
                        // 分享网页
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareData.getUrl();
                        msg = new WXMediaMessage(webpage);
                        thumb = shareData.getImageUrl();
                    }
                    msg.title = shareData.getTitle();
                    msg.description = shareData.getDescription();
                    WXMediaMessage finalMsg = msg;
                    // The request is sent only from this callback, so the dismiss() at the end of
                    // onClick does not wait for it; a failed load shows a toast and nothing is
                    // sent.
                    Glide.with(getContext()).asBitmap().load(thumb)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource,
                                                            @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        finalMsg.thumbData = bitmapToBytes(resource, false);
                                        // 回话 WXSceneSession 好友 WXSceneTimeline 朋友圈
                                        SendMessageToWX.Req req
                                                = new SendMessageToWX.Req();
                                        req.transaction = makeTransaction(
                                                miniProgram ? "miniProgram" : "webpage");
                                        req.message = finalMsg;
                                        // The chat target differs from the Moments branch only in
                                        // this scene value and in allowing a mini-program message.
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        // Covers the case where setupShare never stored a handle,
                                        // using whatever wxAppId holds.
                                        if (wxApi == null) {
                                            wxApi = WXAPIFactory.createWXAPI(getContext(), wxAppId, true);
                                        }
                                        wxApi.sendReq(req);
                                    } else {
                                        Toast.makeText(getContext(), "分享失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 1) {
                /* 朋友圈 */
                if (WXAPIFactory.createWXAPI(getContext(), wxAppId).isWXAppInstalled()) {
                    /* 分享网页 */
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareData.getUrl();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareData.getTitle();
                    msg.description = shareData.getDescription();

                    // Same load-then-send flow as the chat branch, but with a web page built from
                    // the image URL and the Moments scene.
                    Glide.with(getContext()).asBitmap().load(shareData.getImageUrl())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource,
                                                            @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        msg.thumbData = bitmapToBytes(resource, false);
                                        // 回话 WXSceneSession 好友 WXSceneTimeline 朋友圈
                                        SendMessageToWX.Req req
                                                = new SendMessageToWX.Req();
                                        req.transaction = makeTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        if (wxApi == null) {
                                            wxApi = WXAPIFactory.createWXAPI(getContext(), wxAppId, true);
                                        }
                                        wxApi.sendReq(req);
                                    } else {
                                        Toast.makeText(getContext(), "分享失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 2) {
                /* QQ */
                if (Tencent.createInstance(qqAppId, getContext()).isQQInstalled(getContext())) {
                    // The QQ and QZone branches fill the same bundle keys from the share data and
                    // send this view as the result listener.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", shareData.getTitle());
                    bundle.putString("targetUrl", shareData.getUrl());
                    bundle.putString("summary", shareData.getDescription());
                    bundle.putString("imageUrl", shareData.getImageUrl());
                    bundle.putString("appName", appName);
                    bundle.putInt("req_type", 1);

                    if (tencentApi != null) {
                        // The popup's context must be an Activity here, otherwise the cast throws
                        // ClassCastException.
                        tencentApi.shareToQQ((Activity) getContext(), bundle, this);
                    } else {
                        tencentApi = Tencent.createInstance(qqAppId, getContext());
                        tencentApi.shareToQQ((Activity) getContext(), bundle, this);
                    }
                } else {
                    Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 3) {
                /* QQ 空间 */
                if (Tencent.createInstance(qqAppId, getContext()).isQQInstalled(getContext())) {
                    // 分享到QZone
                    Bundle bundle = new Bundle();
                    bundle.putString("title", shareData.getTitle());
                    bundle.putString("targetUrl", shareData.getUrl());
                    bundle.putString("summary", shareData.getDescription());
                    bundle.putString("imageUrl", shareData.getImageUrl());
                    bundle.putString("appName", appName);
                    bundle.putInt("req_type", 1);
                    // This extra cflag entry is the only difference from the QQ branch; both go
                    // through shareToQQ.
                    bundle.putInt("cflag", 1);

                    if (tencentApi != null) {
                        tencentApi.shareToQQ((Activity) getContext(), bundle, this);
                    } else {
                        tencentApi = Tencent.createInstance(qqAppId, getContext());
                        tencentApi.shareToQQ((Activity) getContext(), bundle, this);
                    }
                } else {
                    Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 4) {
                /* 钉钉 */
                if (dingApi == null) {
                    dingApi = DDShareApiFactory.createDDShareApi(getContext(), dingAppKey, false);
                }
                if (dingApi.isDDAppInstalled()) {
                    DDWebpageMessage webpageObject = new DDWebpageMessage();
                    webpageObject.mUrl = shareData.getUrl();
                    DDMediaMessage dingMediaMessage = new DDMediaMessage();
                    dingMediaMessage.mMediaObject = webpageObject;
                    dingMediaMessage.mTitle = shareData.getTitle(); //消息标题
                    dingMediaMessage.mContent = shareData.getDescription(); //"消息内容"
                    // The thumbnail goes by URL, unlike the WeChat branches, which download and
                    // encode the bitmap.
                    dingMediaMessage.mThumbUrl = shareData.getImageUrl(); //url
                    SendMessageToDD.Req req = new SendMessageToDD.Req();
                    req.mMediaMessage = dingMediaMessage;
                    // The request is handed to the DingTalk SDK at once, before the popup is
                    // dismissed below.
                    dingApi.sendReq(req);
                } else {
                    Toast.makeText(getContext(), "未安装钉钉", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached after any tap once share data is set, so the popup closes whether the share
        // succeeded, failed or is still waiting for a thumbnail.
        dismiss();
    }

    public void setShareData(ShareData shareData) {
        // A null argument is ignored, keeping whatever data was set before.
        if (shareData == null) {
            return;
        }
        this.shareData = shareData;
    }

    /**
     * QQ share results arrive here and in the three callbacks below; all four are empty, so
     * success, error, cancel and warning go unreported.
     */
    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onError(UiError qqAuthError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }
}
