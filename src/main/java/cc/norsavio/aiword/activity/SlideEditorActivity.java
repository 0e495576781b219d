/*
 * Runs an editor for generated slide decks: it loads template pages and masters from remote
 * services, fits outline entries onto template pages, saves the deck to the cloud after checking
 * the user's plan, and runs an order and payment flow. Each successful reply goes through
 * onResponse, which wraps the body and the request tag in a map and posts it to the handler with a
 * code chosen by the body's type; handleMessage then moves the chain on or falls back. Failed
 * replies reach onError, which routes on the tag's "key". Loading goes showLoading, then either
 * applyTemplatePages or requestTemplatePageNumbers and buildOutlinePages, then one handleSlideData
 * per page key. Payment goes createOrder, requestPayInfo, an H5 page or the WeChat app, then
 * queryOrder when onResume sees the return flags.
 */
package cc.norsavio.aiword.activity;

import app.util.ConfigUtils;
import app.util.UrlUtils;
import app.util.AesCipher;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.doc.RequestHeaders;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.view.BottomPayView;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.bean.TemplatePageDataBean;
import cc.norsavio.lib.bean.TemplatePageListsBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.slideextlib.activity.BaseExtSlideActivity;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import common.AppConstants;
import common.DateFormats;
import common.UserSession;

import app.image2.AppPrefs;
import app.image2.VipUtils;

import app.sync.DocEvent;

import org.greenrobot.eventbus.EventBus;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.NorsavioDoc;
import app.db.NorsavioFolder;

import retrofit2.Response;

/**
 * Acts as the listener for both the membership dialog and the bottom payment sheet, so their
 * button callbacks land in the overrides below.
 */
public class SlideEditorActivity extends SlideBaseEditorActivity implements VipTipsView.VipListener, BottomPayView.OnPayListener {
    public CreateDocBean createDocBean;
    public DocBean docBean;
    public DocDetailsBean docDetailsBean;
    public TemplatePageListsBean templatePageLists;
    /**
     * Page ids from the page-number reply; buildOutlinePages makes one outline entry per id, in
     * this order.
     */
    public List<Integer> outlineIds;
    public TemplatePageDataBean templatePageData;
    public UserApplyDataBean userApplyData;
    public OrderCreateBean orderCreateBean;
    public PayInfoBean payInfoBean;
    public OrderQueryBean orderQueryBean;
    /**
     * Template page indices already given to an outline entry during applyTemplatePages;
     * pickPageIndex prefers pages missing from this map. It is rebuilt empty on each
     * applyTemplatePages call.
     */
    public Map<Integer, Boolean> usedPageMap;
    /**
     * Holds only the most recent message built in onResponse; each reply replaces it.
     */
    public Message pendingMessage;
    public VipTipsView vipTipsView;
    public BasePopupView vipPopup;
    /**
     * Read from the launch intent's "use" extra in hideLoading; showLoading adds the "use"=1
     * header only when this is set and the doc has a positive folder id.
     */
    public boolean fromUse = false;
    public BottomPayView bottomPayView;
    /**
     * The four dialog texts are overwritten by showRestoreConfirm and checkVipAndSave before each
     * showVipDialog call; an empty buyText hides the buy button.
     */
    public String tipTitle = "非会员使用提醒";
    public String tipDesc = "加入会员，全平台资源免费使用";
    public String buyText = "购买保存";
    public String memberText = "开通会员";
    /**
     * Either "ali" or "wx"; it picks the merchant passed to the pay-info and order-query services,
     * and only "wx" can take the WeChat app path in case 20008.
     */
    public String payChannel = "ali";
    public IWXAPI wxApi;
    /**
     * Set once a WeChat pay request is sent; onResume queries the order only if this and
     * AppConstants.payReturn are both true, then clears it.
     */
    public boolean wxPaySent = false;
    /**
     * Controls whether case 20009 shows a result toast; it is set only on paths the user triggered
     * and cleared after every query reply and on each resume.
     */
    public boolean paymentConfirmed = false;
    /**
     * Set when the H5 pay page opens so the next onResume shows the "payment done?" dialog;
     * onResume clears it after one use.
     */
    public boolean h5PayOpened = false;
    /**
     * Tells the pay-confirm dialog's dismiss callback that a button already acted, so it skips its
     * own silent order query.
     */
    public boolean payConfirmed = false;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Map<String, Object> map;
            boolean ok;
            // Each code matches the body type chosen in onResponse; a body of any other type gets
            // code 0, which no case handles.
            switch (msg.what) {
                case 20000://查询用户套餐状态
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        userApplyData = (UserApplyDataBean) map.get("body");
                        if(null!=userApplyData && userApplyData.getStateCode()==0 && null!=userApplyData.getData()) {
                            ok = true;
                            // The tag's "value" is the int given to requestUserApply, so it
                            // reaches createDocument and saveSlide unchanged.
                            if(map.containsKey("tag") && null!=map.get("tag") && ((Map<String,Object>)map.get("tag")).containsKey("value")) {
                                //检查用户会员是否到期
                                checkVipAndSave((int) ((Map<String, Object>) map.get("tag")).get("value"));
                            }
                        }
                    }
                    // A missing body, a non-zero state code or missing data all end the save
                    // through onSaveFailed.
                    if(!ok) {
                        onSaveFailed();
                    }
                    break;
                case 20001://云端保存
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map){
                        if(map.containsKey("body")) {
                            createDocBean = (CreateDocBean) map.get("body");
                            if(null!=createDocBean && createDocBean.getStateCode()==0 && null!=createDocBean.getData()) {
                                ok = true;
                                // Links the local record to the id the cloud returned, so later
                                // saves refer to the same cloud document.
                                DocDbManager.getInstance(SlideEditorActivity.this)
                                        .setDocCloudId(slideInfo.getId(), createDocBean.getData().getId());
                            }
                        }
                        // This step runs whether or not the create call succeeded, as long as the
                        // doc has a positive lastPage and the tag carries a value.
                        if(null!=slideInfo.getLastPage() && slideInfo.getLastPage()>0 && map.containsKey("tag")) {
                            if(null!=map.get("tag") && ((Map<String,Object>)map.get("tag")).containsKey("value")) {
                                saveSlide((int)(((Map<String,Object>)map.get("tag")).get("value")));
                            }
                        }
                    }
                    if(!ok) {
                        onSaveFailed();
                    }
                    break;
                case 20002:
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        docBean = (DocBean) map.get("body");
                        if(null!=docBean) {
                            ok = true;
                            // On failure the chain falls back to the detail request in
                            // loadDocInfo, whose own failure ends in discardLocalChanges, the same
                            // order onError uses.
                            restoreSlide(docBean.getPosition(), docBean.getMkey());
                        }
                    }
                    if(!ok) {
                        loadDocInfo();
                    }
                    break;
                case 20003:
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        docDetailsBean = (DocDetailsBean) map.get("body");
                        if(null!=docDetailsBean && docDetailsBean.getStateCode()==0 && null!=docDetailsBean.getData()) {
                            ok = true;
                            restoreSlide(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                        }
                    }
                    if(!ok) {
                        discardLocalChanges();
                    }
                    break;
                case 20004://请求模版页面，注意关联母版对应模版页面
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        templatePageLists = (TemplatePageListsBean) map.get("body");
                        // Success needs a zero state code and a non-empty page list; anything else
                        // aborts the load.
                        if(null!=templatePageLists && templatePageLists.getStateCode()==0 && null!=templatePageLists.getData() && null!=templatePageLists.getData().getPages() && templatePageLists.getData().getPages().size()>0) {
                            ok = true;
                            // With cacheInfo present, existing outline entries are fitted onto the
                            // new pages; without it the outline is built from the page-number
                            // list, but only if the reply marks the template as applied.
                            if(cacheInfo!=null){
                                applyTemplatePages();
                            }else{
                                if(null!=templatePageLists.getData().getApply() && templatePageLists.getData().getApply().isApply()){
                                    requestTemplatePageNumbers();
                                }else{
                                    abortLoad();
                                }
                            }
                        }
                    }
                    if(!ok) {
                        abortLoad();
                    }
                    break;
                case 20005://请求模版页码，构造大纲和讲稿初始化
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        // onResponse gives code 20005 to any List body, so this cast trusts that
                        // only the page-number request returns a list.
                        outlineIds = (List<Integer>) map.get("body");
                        if(null!=outlineIds && outlineIds.size()>0) {
                            ok = true;
                            buildOutlinePages();
                        }
                    }
                    if(!ok) {
                        abortLoad();
                    }
                    break;
                case 20006://初始化大纲和讲稿
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map) {
                        // The key comes from the request tag set in handleSlideData; without it
                        // the reply cannot be stored and the load aborts.
                        String mkey = "";
                        if(map.containsKey("tag") && null!=map.get("tag") && ((Map<String,Object>)map.get("tag")).containsKey("value")) {
                            mkey = ((Map<String,Object>)map.get("tag")).get("value").toString();
                        }
                        if(map.containsKey("body")) {
                            templatePageData = (TemplatePageDataBean) map.get("body");
                            if(null!=templatePageData && !TextUtils.isEmpty(mkey)) {
                                ok = true;
                                if(!TextUtils.isEmpty(templatePageData.getElements())) {
                                    // The page's elements are decrypted with the page key itself
                                    // as the key, before the data is stored.
                                    templatePageData.setElements(AesCipher.decrypt(mkey, templatePageData.getElements()));
                                }
                                // Replaces the empty placeholder put in by buildOutlinePages with
                                // the JSON of the page data, so a key whose value is still empty
                                // is still loading.
                                mkeyMap.put(mkey, new Gson().toJson(templatePageData));
                                // Runs for every page-data reply, so the sync or update is
                                // scheduled again as each key arrives.
                                if(cacheInfo!=null){
                                    scheduleDelayedSync();
                                }else{
                                    scheduleDelayedUpdate();
                                }
                            }
                        }
                    }
                    if(!ok) {
                        abortLoad();
                    }
                    break;
                case 20007://生成支付订单
                    ok = false;
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        orderCreateBean = (OrderCreateBean) map.get("body");
                        // A non-zero state shows a failure toast; with ok left false the loading
                        // indicator is dismissed either way.
                        if(orderCreateBean.getStateCode()==0) {
                            if(null!=orderCreateBean.getData()) {
                                ok = true;
                                requestPayInfo();
                            }
                        } else {
                            ToastUtils.show(SlideEditorActivity.this, "订单支付失败，请重试！");
                        }
                    }
                    if(!ok) {
                        dismissLoading();
                    }
                    break;
                case 20008://获取支付信息，跳转h5或关闭后、待app支付
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        payInfoBean = (PayInfoBean) map.get("body");
                        // An H5 URL always wins; without one, only the WeChat channel with a
                        // partner id goes to the app, and any other case just dismisses loading.
                        if(payInfoBean.getStateCode()==0) {
                            if(null!=payInfoBean.getData() && null!=payInfoBean.getData().getPay()) {
                                if(!TextUtils.isEmpty(payInfoBean.getData().getPay().getH5_url())) {
                                    openH5Pay();
                                } else {
                                    if(payChannel.toLowerCase().equals("wx") && !TextUtils.isEmpty(payInfoBean.getData().getPay().getPartnerid())) {
                                        sendWxPay();
                                    }
                                }
                            }
                        } else {
                            ToastUtils.show(SlideEditorActivity.this, "订单支付失败，请重试！");
                        }
                    }
                    // Loading is dismissed whatever the outcome; the H5 or WeChat step then runs
                    // outside this handler.
                    dismissLoading();
                    break;
                case 20009://待wap页面关闭、或app支付回调、或用户点击确认支付，点击确认时询问是否肯定支付过
                    map = (Map<String, Object>) msg.obj;
                    if(null!=map && map.containsKey("body")) {
                        orderQueryBean = (OrderQueryBean) map.get("body");
                        if(null!=orderQueryBean && orderQueryBean.getStateCode()==0 && null!=orderQueryBean.getData()) {
                            // Status 1 means paid: the order id is stored as the doc's extra, and
                            // the cached order is marked paid so the next createOrder makes a new
                            // order instead of reusing it.
                            if(orderQueryBean.getData().getStatus()==1) {
                                DocDbManager.getInstance(SlideEditorActivity.this)
                                        .setDocInfoExtra(slideInfo.getId(), orderQueryBean.getData().getId());
                                if (null != orderCreateBean && null != orderCreateBean.getData()) {
                                    orderCreateBean.getData().setStatus(1);
                                }
                                // Background queries from the dialog's dismiss path keep
                                // paymentConfirmed false, so they update state without any toast.
                                if (paymentConfirmed) {
                                    ToastUtils.show(SlideEditorActivity.this, "支付成功");
                                }
                            } else if(paymentConfirmed) {
                                ToastUtils.show(SlideEditorActivity.this, "未支付，请重新支付！");
                            }
                        }
                    }
                    // Cleared after every reply so a later background query cannot show a stale
                    // toast.
                    paymentConfirmed = false;
                    dismissLoading();
                    break;
            }
        }
    };

    /**
     * The value stored as the view's tag is read back by onBuyClick, which passes it to
     * createDocument, and by onJoinVipClick, where 0 picks the "HR" source.
     */
    public final void showVipDialog(int value) {
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(tipTitle, tipDesc, buyText, memberText);
        // An empty buyText, as set by showRestoreConfirm, hides the buy button entirely.
        vipTipsView.setBuyVisibility(!TextUtils.isEmpty(buyText) ? View.VISIBLE: View.GONE);
        vipTipsView.setLoginDesc("本次生成不满足，请");
        vipTipsView.setLoginText("放弃", R.color.theme_red);
        // The member button is shown only when the plan reply says the user is not applied;
        // otherwise it keeps whatever state the view already has.
        if(null!=userApplyData && null!=userApplyData.getData() && !userApplyData.getData().isApply()) {
            vipTipsView.setMemberVisibility(true);
        }
        vipTipsView.setTag(value);
        vipPopup = new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    /**
     * Reacts to the error dialog opened by onCloseClick, which sets authRequestCode to 20010;
     * other codes only run the base behaviour.
     */
    @Override
    public void handlePendingAction() {
        super.handlePendingAction();
        if (authRequestCode == 20010) {//放弃保存离开
            // Abandoning clears the doc flag, moves it to folder 0 and posts an ABAN event tagged
            // with the current storage mode before closing the screen.
            DocDbManager.getInstance(this).setDocFlag(slideInfo.getId(), false);
            DocDbManager.getInstance(this).moveDocToFolder(slideInfo.getId(), 0L);
            DocEvent docEvent = new DocEvent();
            docEvent.setAction(DocEvent.DocAction.ABAN);
            docEvent.setStorage(AppPrefs.isCloud(this)? DocEvent.DocSource.CLOUD: DocEvent.DocSource.LOCAL);
            docEvent.setKey(slideInfo.getName());
            EventBus.getDefault().post(docEvent);
            finish();
        }
    }

    /**
     * Both pay buttons only set the channel and then start createOrder, which may reuse an unpaid
     * order.
     */
    @Override
    public void onWechatPay() {
        payChannel = "wx";
        createOrder();
    }

    @Override
    public void onAlipayPay() {
        payChannel = "ali";
        createOrder();
    }

    @Override
    public void onJoinVipClick() {
        launchIntent = new Intent(this, RechargeVipActivity.class);
        // The source is "HR" only when the dialog tag is exactly 0, as set by showRestoreConfirm;
        // a missing view or tag also gives "Ai".
        launchIntent.putExtra("source", null==vipTipsView || null==vipTipsView.getTag() || (int)vipTipsView.getTag()!=0? "Ai": "HR");
        startActivity(launchIntent);
    }

    /**
     * Called from hideLoading and again on every resume, so the doc key follows the signed-in
     * user's union id; nothing changes when there is no user or id.
     */
    public final void refreshUserUnionId() {
        if(null!=UserSession.user && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            setDocKey(UserSession.user.getUnionid());
        }
    }

    /**
     * For each outline entry it picks a template page by type and element count, copies the page
     * key, and sets a master key when masters exist. Entries with no matching page keep their old
     * keys. It finishes with refreshPages.
     */
    public final void applyTemplatePages() {
        if(null!=templatePageLists.getData().getPages()
                && templatePageLists.getData().getPages().size()!=0) {
            usedPageMap = new HashMap<>();
            parseOutlineMarkdown();
            int findPage = -1;
            int bySize = outlines.size();
            int masterIndex, mid;
            int ppt = 0;
            for(int i=0; i<bySize; i++) {
                // A null element list counts as 0 nodes when matching pages.
                findPage = pickPageIndex(outlines.get(i).getType(), null!=outlines.get(i).getElements()? outlines.get(i).getElements().size(): 0);
                if(findPage>=0) {
                    // Marked before the next entry is picked, so later entries of the same shape
                    // lean toward other pages.
                    usedPageMap.put(findPage, true);
                    outlines.get(i).setK(templatePageLists.getData().getPages().get(findPage).getK());
                    if(null!=templatePageLists.getData().getMasters() && templatePageLists.getData().getMasters().size()>0) {
                        if(outlines.get(i).getType()==4) {//目录使用的母版不一定页面对应
                            // Example: with 3 masters and ppt at 4, a type 4 entry of an extType 1
                            // template gets master 4 % 3 = 1.
                            if(null!=templatePageLists.getData().getInfo() && templatePageLists.getData().getInfo().getExtType()==1) {
                                //extType==1 的模板目录按顺序使用母版
                                outlines.get(i).setMk(templatePageLists.getData().getMasters().get((ppt%templatePageLists.getData().getMasters().size())).getK());
                            } else {
                                //其余模板的目录按对应关系使用母版
                                mid = getMasterIdByPageId(templatePageLists.getData().getPages().get(findPage).getId());
                                // A master id of 0 means the page has no connection, and -1 from
                                // findMasterIndex means the id is not in the list; in both cases
                                // mk stays unchanged.
                                if(mid>0) {
                                    masterIndex = findMasterIndex(mid);
                                    if(masterIndex>=0) {
                                        outlines.get(i).setMk(templatePageLists.getData().getMasters().get(masterIndex).getK());
                                    }
                                }
                            }
                        } else {
                            //其他页面按对应关系使用母版
                            mid = getMasterIdByPageId(templatePageLists.getData().getPages().get(findPage).getId());
                            if(mid>0) {
                                masterIndex = findMasterIndex(mid);
                                if(masterIndex>=0) {
                                    outlines.get(i).setMk(templatePageLists.getData().getMasters().get(masterIndex).getK());
                                }
                            }
                        }
                    }
                    // ppt counts only type 3 entries that found a page, so the master rotation
                    // above moves on after each of them.
                    if(outlines.get(i).getType()==3) {
                        ppt++;
                    }
                }
            }
            refreshPages();
        }
    }

    /**
     * Rebuilds both outlines and mkeyMap from scratch. Each distinct page or master key is
     * requested once, since the empty placeholder put in mkeyMap stops a repeat request for later
     * ids that share it.
     */
    public final void buildOutlinePages() {
        if(null!=templatePageLists && null!=templatePageLists.getData().getPages() && templatePageLists.getData().getPages().size()!=0
                && null!=outlineIds && outlineIds.size()!=0) {
            outlines = new ArrayList<>();
            mkeyMap = new HashMap<>();
            int bySize, masterIndex, mid;
            // Every outline id yields one outline entry, even one with no matching page, so
            // outlines stays the same length and order as outlineIds.
            for (Integer outlineId : outlineIds) {
                SlideOutlineBean outlineBean = new SlideOutlineBean();
                bySize = templatePageLists.getData().getPages().size();
                for (int p = 0; p < bySize; p++) {
                    if (outlineId.intValue() == templatePageLists.getData().getPages().get(p).getId()) {
                        if (!TextUtils.isEmpty(templatePageLists.getData().getPages().get(p).getK())) {
                            outlineBean.setK(templatePageLists.getData().getPages().get(p).getK());
                            // The placeholder must be put in before handleSlideData so the 20006
                            // reply has an entry to fill, and a repeated key is not fetched twice.
                            if (!mkeyMap.containsKey(templatePageLists.getData().getPages().get(p).getK())) {
                                mkeyMap.put(templatePageLists.getData().getPages().get(p).getK(), "");
                                handleSlideData(templatePageLists.getData().getPages().get(p).getK());
                            }
                        }
                        mid = getMasterIdByPageId(templatePageLists.getData().getPages().get(p).getId());
                        if (mid > 0) {
                            masterIndex = findMasterIndex(mid);
                            if (masterIndex >= 0 && !TextUtils.isEmpty(templatePageLists.getData().getMasters().get(masterIndex).getK())) {
                                outlineBean.setMk(templatePageLists.getData().getMasters().get(masterIndex).getK());
                                if (!mkeyMap.containsKey(templatePageLists.getData().getMasters().get(masterIndex).getK())) {
                                    mkeyMap.put(templatePageLists.getData().getMasters().get(masterIndex).getK(), "");
                                    handleSlideData(templatePageLists.getData().getMasters().get(masterIndex).getK());
                                }
                            }
                        }
                        // Only the first page whose id matches is used for each outline id.
                        break;
                    }
                }
                outlines.add(outlineBean);
            }
            // Scheduled once here, and again as each page-data reply arrives in case 20006.
            scheduleDelayedUpdate();
        }
    }

    /**
     * Sets up per-screen state: the "use" extra, the cloud flag, the user key, the login target,
     * the dialog and pay views, and the WeChat API. showLoading reads fromUse, so this value
     * decides its "use" header.
     */
    @Override
    public void hideLoading() {
        fromUse = getIntent().getBooleanExtra("use", false);

        updateHasSlideData(AppPrefs.isCloud(this));

        refreshUserUnionId();

        setTargetClass(QuickLoginActivity.class);

        setTitleBgColor("#fbfbfb");

        vipTipsView = new VipTipsView(this);
        vipTipsView.setOnVipListener(this);

        bottomPayView = new BottomPayView(this);
        bottomPayView.setOnPayListener(this);

        // The same app id is written into each PayReq in sendWxPay.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Builds the page-list request headers; type is "18" when the doc has a positive folder id and
     * "7" otherwise, e.g. folder id 5 gives "18". The reply continues in case 20004; a failure
     * aborts the load through onError.
     */
    @Override
    public void showLoading() {
        extraHeaders = new HashMap<>();
        extraHeaders.put("id", docInfo.getType()+"");
        extraHeaders.put("project", getPackageName());
        extraHeaders.put("type", ((null!=docInfo.getFolderId() && docInfo.getFolderId()>0)? 18: 7)+"");
        if(null!=docInfo.getFolderId() && docInfo.getFolderId()>0 && fromUse) {
            extraHeaders.put("use", "1");
        }
        sendRequest(primaryAskService.getTemplatePageLists(extraHeaders, RequestHeaders.buildHeaders(this)), "", 0, buildKeyValueMap("TEMPLATEPAGES", ""));
    }

    public final void requestTemplatePageNumbers() {
        // Passes the current time with the template id; the list reply comes back as case 20005.
        sendRequest(secondaryAskService.getTemplatePageNumbers(docInfo.getType(), System.currentTimeMillis()), "", 0, buildKeyValueMap("TEMPLATEPAGENUMBER", ""));
    }

    @Override
    public void handleSlideData(String mkey) {
        // The key travels as the tag's value, which case 20006 uses both to decrypt the elements
        // and to fill mkeyMap.
        sendRequest(secondaryAskService.getTemplateData(mkey, System.currentTimeMillis()), "", 0, buildKeyValueMap("TEMPLATEPAGEDATA", mkey));
    }

    public final void createDocument(int value) {
        extraHeaders = new HashMap<>();
        extraHeaders.put("k", slideInfo.getName());
        // An empty path gives a default name; a longer path is cut to its first 35 characters,
        // e.g. a 50-character path keeps characters 0 to 34.
        extraHeaders.put("name", TextUtils.isEmpty(slideInfo.getPath())? ConfigUtils.getDefaultName("演示"): (slideInfo.getPath().length()<=35? slideInfo.getPath(): slideInfo.getPath().substring(0, 35)));
        extraHeaders.put("type", slideInfo.getState()+"");
        NorsavioFolder folder = DocDbManager.getInstance(this).findFolderById(slideInfo.getPageCount());
        // Sends the folder's create time as folderId when the folder exists and has a positive
        // one, and 1 otherwise.
        extraHeaders.put("folderId", ((null!=folder && null!=folder.getCreateTime() && folder.getCreateTime()>0)? folder.getCreateTime(): 1L)+"");
        if(null!=slideInfo.getFileSize() && slideInfo.getFileSize()>0) {
            extraHeaders.put("tokens", slideInfo.getFileSize()+"");
        }
        // Template and create-type headers go only with a positive template id; create type
        // follows the same 18/7 rule as showLoading.
        if(null!=docInfo.getType() && docInfo.getType()>0) {
            extraHeaders.put("templateId", docInfo.getType() + "");
            extraHeaders.put("createType", ((null!=docInfo.getFolderId() && docInfo.getFolderId()>0)? 18: 7)+"");
        }
        if(null!=docInfo.getFolderId() && docInfo.getFolderId()>0) {
            // outlineId is taken from the lastPage of the doc found by the folder id, and is left
            // out when that is missing or not positive.
            NorsavioDoc outlineDoc = DocDbManager.getInstance(this).findDocById(docInfo.getFolderId());
            if(null!=outlineDoc && null!=outlineDoc.getLastPage() && outlineDoc.getLastPage()>0) {
                extraHeaders.put("outlineId", outlineDoc.getLastPage()+"");
            }
        }
        // The value passes through the tag to case 20001, which hands it to saveSlide after the
        // create.
        sendRequest(primaryAskService.createDoc(extraHeaders), "保存中...", 3, buildKeyValueMap("CREATEDOC", value));
    }

    /**
     * Without a signed-in user no request is made and local changes are dropped at once; otherwise
     * a failed reply also ends in discardLocalChanges.
     */
    public final void loadDocInfo() {
        if(null!=UserSession.user) {
            sendRequest(primaryAskService.getDocDetails(slideInfo.getLastPage().longValue()), "", 0, buildKeyValueMap("DOCINFO", ""));
        } else {
            discardLocalChanges();
        }
    }

    @Override
    public void requestOssDocInfo() {
        // Needs both a user and a union id, otherwise nothing is sent; a failed reply falls back
        // to loadDocInfo through onError.
        if(null!=UserSession.user && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            sendRequest(secondaryAskService.getDocDetails(UserSession.user.getUnionid(), slideInfo.getName(), System.currentTimeMillis()), "", 0, buildKeyValueMap("OSSDOCINFO", ""));
        }
    }

    @Override
    public void showRestoreConfirm() {
        // Only users with an active VIP reach the base restore flow; others see a dialog with no
        // buy button and tag 0.
        if(null!= VipUtils.getActiveVip()) {
            super.showRestoreConfirm();
        } else {
            tipTitle = "非会员提醒";
            tipDesc = "此功能会员用户独享使用";
            buyText = "";
            memberText = "加入会员";
            showVipDialog(0);
        }
    }

    @Override
    public void onResponse(Response response, int requestCode, Object requestModel) {
        super.onResponse(response, requestCode, requestModel);
        // Body and tag are packed together so the handler can read both; an unsuccessful or empty
        // response goes to onError with a null throwable.
        if(response.isSuccessful() && response.body()!=null) {
            pendingMessage = new Message();
            Map<String, Object> result = new HashMap<>();
            result.put("body", response.body());
            result.put("tag", requestModel);
            pendingMessage.obj = result;
            // The type tests are exclusive, so their order only matters if a body type matched
            // more than one of them.
            if(response.body() instanceof UserApplyDataBean) {
                pendingMessage.what = 20000;
            } else if(response.body() instanceof CreateDocBean) {
                pendingMessage.what = 20001;
            } else if(response.body() instanceof DocBean) {
                pendingMessage.what = 20002;
            } else if(response.body() instanceof DocDetailsBean) {
                pendingMessage.what = 20003;
            } else if(response.body() instanceof TemplatePageListsBean) {
                pendingMessage.what = 20004;
            } else if(response.body() instanceof List) {
                pendingMessage.what = 20005;
            } else if(response.body() instanceof TemplatePageDataBean) {
                pendingMessage.what = 20006;
            } else if(response.body() instanceof OrderCreateBean) {
                pendingMessage.what = 20007;
            } else if(response.body() instanceof PayInfoBean) {
                pendingMessage.what = 20008;
            } else if(response.body() instanceof OrderQueryBean) {
                pendingMessage.what = 20009;
            }
            handler.sendMessage(pendingMessage);
        } else {
            onError(null, requestCode, requestModel);
        }
    }

    @Override
    public void onError(Throwable e, int requestCode, Object requestModel) {
        // Routes on the tag's "key"; a request without a map tag or a non-empty key fails
        // silently.
        if(null!=requestModel) {
            Map<String,Object> bymap = (Map<String, Object>) requestModel;
            if(bymap.containsKey("key")) {
                String key = (String)bymap.get("key");
                if(!TextUtils.isEmpty(key)) {
                    if(key.equals("USERAPPLY")) {//查询用户套餐状态
                        onSaveFailed();
                    } else if(key.equals("CREATEDOC")) {//云端保存
                        onSaveFailed();
                    } else if(key.equals("OSSDOCINFO")) {
                        loadDocInfo();
                    } else if(key.equals("DOCINFO")) {
                        discardLocalChanges();
                    } else if(key.equals("TEMPLATEPAGES")) {//请求模版页面，注意关联母版对应模版页面
                        abortLoad();
                    } else if(key.equals("TEMPLATEPAGENUMBER")) {//请求模版页码，构造大纲和讲稿初始化
                        abortLoad();
                    } else if(key.equals("TEMPLATEPAGEDATA")) {//初始化大纲和讲稿
                        abortLoad();
                    } else if(key.equals("ORDERCREATE")) {//生成支付订单
                        showPayFailed();
                    } else if(key.equals("PAYINFO")) {//获取支付信息，跳转h5或关闭后、待app支付
                        showPayFailed();
                    } else if(key.equals("ORDERQUERY")) {//待wap页面关闭、或app支付回调、或用户点击确认支付
                        // Pay failures and order-query errors run their UI work through
                        // runOnUiThread, which puts the toast and dismiss on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onBuyClick() {//购买保存
        // Does nothing until a plan reply is cached. An applied user saves with the dialog's tag
        // value and closes it; anyone else gets the bottom pay sheet.
        if(null!=userApplyData && null!=userApplyData.getData()) {
            if(userApplyData.getData().isApply()) {
                if(null!=vipTipsView && null!=vipTipsView.getTag()) {
                    createDocument((int)vipTipsView.getTag());
                }
                if(null!=vipPopup) {
                    vipPopup.dismiss();
                }
            } else {
                new XPopup.Builder(this)
                        .dismissOnBackPressed(true)
                        .asCustom(bottomPayView)
                        .show();
            }
        }
    }

    /**
     * Applied users whose VIP has 7 or fewer days left get a renewal dialog whose buy button still
     * saves through onBuyClick; e.g. 3 days left puts 3 in the text. Other applied users store any
     * order id and save at once.
     */
    public final void checkVipAndSave(int value) {
        if(null!=userApplyData && null!=userApplyData.getData()) {
            if(userApplyData.getData().isApply()) {
                if(null!=userApplyData.getData().getVip() && userApplyData.getData().getExpireDay()<=7) {
                    dismissLoading();
                    //用户会员即将到期
                    tipTitle = "Ai会员使用提醒";
                    tipDesc = "您的Ai会员将于"+userApplyData.getData().getExpireDay()+"天后到期";
                    buyText = "继续保存";
                    memberText = "续费会员";
                    showVipDialog(value);
                } else {
                    if(null!=userApplyData.getData().getOrder()) {
                        DocDbManager.getInstance(this)
                                .setDocInfoExtra(slideInfo.getId(), userApplyData.getData().getOrder().getId());
                    }
                    createDocument(value);
                }
            } else {
                dismissLoading();
                if(null!=userApplyData.getData().getVip()) {
                    // A VIP whose valid time is at or above this threshold only gets a busy toast
                    // and no dialog.
                    if(userApplyData.getData().getVip().getVaildTime()>=948672000L) {
                        ToastUtils.show(this, "您的操作过于频繁，请稍后再试！");
                    } else {
                        tipTitle = "Ai会员使用提醒";
                        // A positive daily count says the day's uses are spent; zero or less says
                        // the account has no right to the feature.
                        if (userApplyData.getData().getVip().getNum() > 0) {
                            tipDesc = "今日" + userApplyData.getData().getVip().getNum() + "次生成已使用完毕";
                        } else {
                            tipDesc = "当前账号无Ai功能使用权";
                        }
                        if (null != userApplyData.getData().getPay()) {
                            // The buy button shows the pay total when the reply carries pay info.
                            buyText = "购买保存 ¥" + userApplyData.getData().getPay().getTotal();
                        } else {
                            buyText = "购买保存";
                        }
                        memberText = "升级Ai会员";
                        showVipDialog(value);
                    }
                } else {
                    // Users with no VIP at all get the join dialog, with the same price rule for
                    // the buy button.
                    tipTitle = "非Ai会员提醒";
                    tipDesc = "加入Ai会员，智能生成免费使用";
                    if (null != userApplyData.getData().getPay()) {
                        buyText = "购买保存 ¥" + userApplyData.getData().getPay().getTotal();
                    } else {
                        buyText = "购买保存";
                    }
                    memberText = "开通Ai会员";
                    showVipDialog(value);
                }
            }
        }
    }

    @Override
    public void onCloseClick() {//本次不满足放弃
        // Code 20010 makes handlePendingAction abandon the doc if the user confirms this dialog.
        authRequestCode = 20010;
        showErrorDialog("操作提醒", "确定要放弃当前生成PPT？", "取消", "放弃", Color.parseColor("#fd3456"), false);
    }

    @Override
    public void saveNewSlide(int value) {
        // Nothing happens without a signed-in user.
        if(null!=UserSession.user) {
            // The plan check happens only for a doc with a positive template id, a positive folder
            // id and no extra set (null or 0); every other doc is created at once.
            if(!(null!=docInfo.getType() && docInfo.getType()>0 && null!=docInfo.getFolderId() && docInfo.getFolderId()>0 && (null==docInfo.getExtra() || docInfo.getExtra()==0))) {
                createDocument(value);
            } else {
                // A local VIP with valid time at or above the threshold skips the server plan
                // check; otherwise requestUserApply asks the server and continues in case 20000.
                Map<String, Object> vipMap = VipUtils.findActiveVip(this, DateFormats.normalVipType);
                boolean apply = false;
                if(null!=vipMap && vipMap.containsKey("userVip") && null!=vipMap.get("userVip")
                        && vipMap.containsKey("vip") && null!=vipMap.get("vip")) {
                    VipBean by = (VipBean) vipMap.get("vip");
                    if(null!=by && by.getVaildTime()>=948672000L) {
                        //按套餐直接生成
                        apply = true;
                    }
                }
                if(apply) {
                    createDocument(value);
                } else {
                    requestUserApply(value);
                }
            }
        }
    }

    public final void createOrder() {
        if(null!=vipPopup) {
            vipPopup.dismiss();
        }
        // An order that exists but is not marked paid is reused by going straight to pay info; a
        // paid order or none at all leads to a new order.
        if(null!=orderCreateBean && null!=orderCreateBean.getData() && orderCreateBean.getData().getStatus()!=1) {
            dismissLoading();
            requestPayInfo();
        } else {
            extraHeaders = new HashMap<>();
            extraHeaders.put("id", docInfo.getType() + "");
            extraHeaders.put("type", 18 + "");
            extraHeaders.put("project", getPackageName());
            extraHeaders.put("source", getString(R.string.app_name)+"OP");
            extraHeaders.put("k", slideInfo.getName());
            extraHeaders.put("tokens", slideInfo.getFileSize()+"");
            // The reply continues in case 20007; a failure shows the pay-failed toast through
            // onError.
            sendRequest(primaryAskService.orderCreate(extraHeaders, RequestHeaders.buildHeaders(this)), "创建中...", 3, buildKeyValueMap("ORDERCREATE", ""));
        }
    }

    public final void requestUserApply(int value) {
        extraHeaders = new HashMap<>();
        extraHeaders.put("type", 18 + "");
        extraHeaders.put("id", docInfo.getType()+"");
        if(null!=slideInfo.getFileSize() && slideInfo.getFileSize()>0) {
            extraHeaders.put("tokens", slideInfo.getFileSize()+"");
        }
        extraHeaders.put("k", slideInfo.getName());
        // The value rides in the tag to case 20000 and then to checkVipAndSave.
        sendRequest(primaryAskService.userApply(extraHeaders), "保存中...", 3, buildKeyValueMap("USERAPPLY", value));
    }

    public final void openH5Pay() {
        launchIntent = new Intent(this, MyWebPayActivity.class);
        if(payChannel.toLowerCase().equals("wx")) {
            // For WeChat the H5 URL, with a redirect back to the base pay URL, is URL-encoded as
            // the payUrl parameter of that base page; Alipay opens the H5 URL as it is.
            launchIntent.putExtra("url", AppPrefs.getBaseWxPayUrl(this)+"?payUrl="+UrlUtils.encode(payInfoBean.getData().getPay().getH5_url()+"&redirect_url="+AppPrefs.getBaseWxPayUrl(this)));
        } else {
            launchIntent.putExtra("url", payInfoBean.getData().getPay().getH5_url());
        }
        startActivity(launchIntent);
        // Checked in the next onResume, which shows the confirm dialog once.
        h5PayOpened = true;
    }

    public final void showPayFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(SlideEditorActivity.this, "订单支付失败，请重试！");
                dismissLoading();
            }
        });
    }

    public final void requestPayInfo() {
        // Needs a cached order with data and a channel; tradeType is MWEB when wap pay is enabled
        // and APP otherwise.
        if(null!=orderCreateBean && null!=orderCreateBean.getData() && !TextUtils.isEmpty(payChannel)) {
            extraHeaders = new HashMap<>();
            extraHeaders.put("id", orderCreateBean.getData().getId() + "");
            extraHeaders.put("no", orderCreateBean.getData().getNo());
            extraHeaders.put("tradeType", AppPrefs.isPayWap(this) ? "MWEB" : "APP");
            extraHeaders.put("project", getPackageName());
            sendRequest(primaryAskService.getPayInfo(payChannel, payChannel.toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(this) : AppPrefs.getAliMerchant(this), extraHeaders), "", 0, buildKeyValueMap("PAYINFO", ""));
        }
    }

    public final void showPayConfirm() {
        // The primary colour is changed only while this dialog is open and put back in its dismiss
        // callback.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
                // If neither button set payConfirmed, a silent order query runs 100 ms after
                // dismiss; the flag is then reset for the next dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!payConfirmed) {
                            queryOrder(0);
                        }
                        payConfirmed = false;
                    }
                }, 100);
            }
        }).asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // "Payment done" asks for the order with the toast enabled; the reply in case
                // 20009 reports paid or unpaid.
                payConfirmed = true;
                paymentConfirmed = true;
                queryOrder(1);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                // "Pay again" reopens the H5 page, so the dialog returns on the next resume.
                payConfirmed = true;
                openH5Pay();
            }
        }, false).show();
    }

    /**
     * The value is passed through as sendRequest's third argument: 1 from the user-facing paths
     * and 0 from the silent dismiss path.
     */
    public final void queryOrder(int value) {
        if(null!=orderCreateBean && null!=orderCreateBean.getData() && !TextUtils.isEmpty(payChannel)) {
            extraHeaders = new HashMap<>();
            extraHeaders.put("id", orderCreateBean.getData().getId() + "");
            extraHeaders.put("no", orderCreateBean.getData().getNo());
            sendRequest(primaryAskService.orderQuery(payChannel, payChannel.toLowerCase().equals("wx") ? AppPrefs.getWxMerchant(this) : AppPrefs.getAliMerchant(this), extraHeaders), "", value, buildKeyValueMap("ORDERQUERY", ""));
        }
    }

    public final void sendWxPay() {
        // Builds the request from the pay-info reply fields; without WeChat installed only a toast
        // is shown and wxPaySent stays false.
        if(wxApi.isWXAppInstalled()) {
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WX_APP_ID";
            payReq.partnerId = payInfoBean.getData().getPay().getPartnerid();
            payReq.prepayId = payInfoBean.getData().getPay().getPrepayid();
            payReq.packageValue = payInfoBean.getData().getPay().getPackageValue();
            payReq.nonceStr = payInfoBean.getData().getPay().getNoncestr();
            payReq.timeStamp = payInfoBean.getData().getPay().getTimestamp();
            payReq.sign = payInfoBean.getData().getPay().getSign();
            wxApi.sendReq(payReq);
            wxPaySent = true;
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserUnionId();
        // Any confirmation left from earlier is cleared first, so only the WeChat return path
        // below can turn toasts on again.
        paymentConfirmed = false;
        // After the WeChat app returns with payReturn set, the order is queried after 100 ms with
        // the result toast enabled.
        if(wxPaySent && AppConstants.payReturn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    paymentConfirmed = true;
                    queryOrder(1);
                }
            }, 100);
        }
        if(h5PayOpened) {
            showPayConfirm();
        }
        // All return flags are cleared here, so each path fires once per payment attempt.
        AppConstants.payReturn = false;
        wxPaySent = false;
        h5PayOpened = false;
    }

    /**
     * Returns the master id of the first connection for the page, or 0 when there are no
     * connections or no match; callers act only on values above 0.
     */
    public final int getMasterIdByPageId(int pid) {
        if(null==templatePageLists.getData().getConns() || templatePageLists.getData().getConns().size()==0) {
            return 0;
        } else {
            int bySize = templatePageLists.getData().getConns().size();
            for(int i=0; i<bySize; i++) {
                if(templatePageLists.getData().getConns().get(i).getPageId()==pid) {
                    return templatePageLists.getData().getConns().get(i).getMasterId();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the list index of the master with this id, or -1 when the list is missing, empty or
     * has no such id.
     */
    public final int findMasterIndex(int id) {
        if(null==templatePageLists.getData().getMasters() || templatePageLists.getData().getMasters().size()==0) {
            return -1;
        } else {
            int bySize = templatePageLists.getData().getMasters().size();
            for(int i=0; i<bySize; i++) {
                if(templatePageLists.getData().getMasters().get(i).getId()==id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 选取符合条件的页面序号
     *
     * @param type      选页面类型
     * @param nodeCount 选页面节点数量
     * @return 页面序号，无匹配时为-1
     */
    public final int pickPageIndex(int type, int nodeCount) {
        int bySize = templatePageLists.getData().getPages().size();
        List<Integer> pages1 = new ArrayList();
        List<Integer> pages2 = new ArrayList<>();
        int maxNum1 = nodeCount;
        int minNum1 = nodeCount;
        int maxNum2 = nodeCount;
        int minNum2 = nodeCount;
        int maxNumIndex1 = -1;
        int minNumIndex1 = -1;
        int maxNumIndex2 = -1;
        int minNumIndex2 = -1;
        // Only pages of the requested type count. Types other than 2 and 4 take the first such
        // page; type 2 takes the first exact node-count match, used or not, and otherwise falls
        // through to the candidate search below like type 4.
        for(int p=0; p<bySize; p++) {
            if(templatePageLists.getData().getPages().get(p).getType()==type) {
                if(type!=4) {
                    if(type!=2) {
                        return p;
                    }
                    if(templatePageLists.getData().getPages().get(p).getNodeNum()==nodeCount) {
                        return p;
                    }
                }
                // Exact node-count matches are split into unused and used lists so one can be
                // picked at random later.
                if(templatePageLists.getData().getPages().get(p).getNodeNum()==nodeCount) {
                    if(!usedPageMap.containsKey(p)) {
                        pages1.add(p);
                    } else {
                        pages2.add(p);
                    }
                }
                // Nearest-below search: the initial maximum equals nodeCount, so the first smaller
                // page is always taken and later pages must be strictly larger.
                if(templatePageLists.getData().getPages().get(p).getNodeNum()<nodeCount) {
                    if(!usedPageMap.containsKey(p)) {
                        if(templatePageLists.getData().getPages().get(p).getNodeNum()>maxNum1 || nodeCount==maxNum1) {
                            maxNum1 = templatePageLists.getData().getPages().get(p).getNodeNum();
                            maxNumIndex1 = p;
                        }
                    } else {
                        if(templatePageLists.getData().getPages().get(p).getNodeNum()>maxNum2 || nodeCount==maxNum2) {
                            maxNum2 = templatePageLists.getData().getPages().get(p).getNodeNum();
                            maxNumIndex2 = p;
                        }
                    }
                }
                // Nearest-above search works the same way: the first larger page is taken, then
                // only strictly smaller ones replace it.
                if(templatePageLists.getData().getPages().get(p).getNodeNum()>nodeCount) {
                    if(!usedPageMap.containsKey(p)) {
                        if(templatePageLists.getData().getPages().get(p).getNodeNum()<minNum1 || nodeCount==minNum1) {
                            minNum1 = templatePageLists.getData().getPages().get(p).getNodeNum();
                            minNumIndex1 = p;
                        }
                    } else {
                        if(templatePageLists.getData().getPages().get(p).getNodeNum()<minNum2 || nodeCount==minNum2) {
                            minNum2 = templatePageLists.getData().getPages().get(p).getNodeNum();
                            minNumIndex2 = p;
                        }
                    }
                }
            }
        }
        // Priority: a random unused exact match, then the nearest larger unused page, then the
        // nearest smaller unused one. Example: nodeCount 4 and unused pages with 2, 3, 6 and 5
        // nodes gives the page with 5.
        int byCount = pages1.size();
        if(byCount>0) {
            return pages1.get(BaseExtSlideActivity.random.nextInt(byCount));
        }
        // Used pages are looked at only when no unused candidate exists at all, so an unused
        // larger page wins over a used exact match.
        if (minNumIndex1<=-1 && maxNumIndex1<=-1) {
            byCount = pages2.size();
            if(byCount>0) {
                return pages2.get(BaseExtSlideActivity.random.nextInt(byCount));
            }
            // Among used pages a larger one is preferred over a smaller one; -1 comes back when no
            // page of the type exists.
            return minNumIndex2<=-1? maxNumIndex2: minNumIndex2;
        }
        return minNumIndex1<=-1? maxNumIndex1: minNumIndex1;
    }

}
