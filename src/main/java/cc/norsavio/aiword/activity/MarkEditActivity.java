/*
 * Runs the mark editor with cloud save and sync, routing every network reply through one
 * main-thread handler. onResponse wraps a successful body and its request tag into a map and posts
 * it under a code chosen by the body's type, while onError dispatches failures by the tag's "key"
 * instead. Sync tries the OSSDOCINFO request first and falls back to DOCINFO; both feed
 * loadDocumentDiff on success, and the chain ends in showLoadError. Saving sends CREATEDOC, stores
 * the returned id as the cloud id on docInfo, then calls saveAndExit with the ActivityState
 * carried in the tag.
 */
package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.image2.AppPrefs;
import app.image2.VipUtils;
import app.db.NorsavioFolder;
import app.model.ActivityState;
import app.util.ConfigUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.marklib.view.MarkBaseView;

import common.UserSession;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import com.lxj.xpopup.XPopup;

/**
 * Receives VipTipsView button callbacks; only the join action does anything, and the buy button is
 * hidden whenever the popup is shown.
 */
public class MarkEditActivity extends BaseMarkEditActivity implements VipTipsView.VipListener {

    /**
     * Texts shown by showVipTips; restoreHistory writes these same defaults back before showing
     * the popup, so a change to them must be made in both places.
     */
    public String vipTipTitle = "非会员提醒";
    public String vipTipMessage = "此功能会员用户独享使用";
    public String vipTipExtra = "";
    public String vipTipButtonText = "加入会员";
    public VipTipsView vipTipsView;

    /**
     * Last parsed reply of each kind, overwritten on every matching response and read only inside
     * the handler case that set it.
     */
    public CreateDocBean createDocBean;
    public DocBean docBean;
    public DocDetailsBean docDetailsBean;

    public Message responseMessage;
    // Handles network responses on the main thread, keyed by the response body type
    public Handler responseHandler = new Handler(Looper.myLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Reply to CREATEDOC. The returned id becomes the document's cloud id only when
                // stateCode is 0 and data is present. Any other outcome, including a null map,
                // calls onStateReset.
                case 20001:
                    Map<String, Object> responseBodyMap = (Map<String, Object>) msg.obj;
                    // Stays false unless the reply carried usable data; the fallback after the
                    // checks runs only in that case.
                    Boolean foundDoc = false;
                    if (responseBodyMap != null) {
                        if (responseBodyMap.containsKey("body")) {
                            createDocBean = (CreateDocBean) responseBodyMap.get("body");
                            if (createDocBean != null && createDocBean.getStateCode() == 0 && createDocBean.getData() != null) {
                                foundDoc = true;
                                // The new server doc id is the document's cloud id (getLastPage), read just below.
                                DocDbManager.getInstance(MarkEditActivity.this).setDocCloudId(docInfo.getId(), createDocBean.getData().getId());
                                docInfo.setLastPage(createDocBean.getData().getId());
                            }
                        }
                        // saveAndExit needs a positive cloud id on docInfo and the ActivityState
                        // sent with the CREATEDOC request under the tag's "value"; a missing tag
                        // or value leaves the activity open.
                        if (docInfo.getLastPage() != null && docInfo.getLastPage() > 0 && responseBodyMap.containsKey("tag")) {
                            Map<String, Object> tag = (Map<String, Object>) responseBodyMap.get("tag");
                            if (tag != null && tag.containsKey("value")) {
                                ActivityState activityState = (ActivityState) tag.get("value");
                                saveAndExit(activityState);
                            }
                        }
                    }
                    if (!foundDoc) {
                        onStateReset();
                    }
                    break;
                // Reply to the OSSDOCINFO sync request. Any non-null DocBean is used as is, with
                // no state code check, and its position and mkey drive loadDocumentDiff.
                case 20002:
                    responseBodyMap = (Map<String, Object>) msg.obj;
                    foundDoc = false;
                    if (responseBodyMap != null) {
                        if (responseBodyMap.containsKey("body")) {
                            docBean = (DocBean) responseBodyMap.get("body");
                            if (docBean != null) {
                                foundDoc = true;
                                loadDocumentDiff(docBean.getPosition(), docBean.getMkey());
                            }
                        }
                    }
                    // No usable sync body, so the DOCINFO request by cloud id is tried next.
                    if (!foundDoc) {
                        loadDocDetails();
                    }
                    break;
                // Reply to DOCINFO, the last step of the sync chain, so a missing or failed body
                // ends in showLoadError rather than another request.
                case 20003:
                    responseBodyMap = (Map<String, Object>) msg.obj;
                    foundDoc = false;
                    if (responseBodyMap != null) {
                        if (responseBodyMap.containsKey("body")) {
                            docDetailsBean = (DocDetailsBean) responseBodyMap.get("body");
                            if (docDetailsBean != null && docDetailsBean.getStateCode() == 0 && docDetailsBean.getData() != null) {
                                foundDoc = true;
                                loadDocumentDiff(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                            }
                        }
                    }
                    if (!foundDoc) {
                        showLoadError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initEditorViews() {
        super.initEditorViews();
        topView.findView(R.id.top_tips).setBackgroundColor(ContextCompat.getColor(this, R.color.title_green));
        imagePanel.setHide(MarkBaseView.ToolAction.SCAN);
        imagePanel.setHide(MarkBaseView.ToolAction.DRAW);
        // The popup view is built once here and reused by every showVipTips call, so showVipTips
        // depends on this having run.
        vipTipsView = new VipTipsView(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void prepareDocumentSource() {
        setQuickLoginClass(QuickLoginActivity.class);
        setOnlineMode(AppPrefs.isCloud(MarkEditActivity.this));
        loadUserDocsIfLoggedIn();
    }

    /**
     * Second sync step: asks the primary api for details by docInfo.getLastPage(), the cloud id
     * set by a CREATEDOC reply. Without a logged-in user nothing is sent and showLoadError runs at
     * once.
     */
    public final void loadDocDetails() {
        if (UserSession.user != null) {
            sendMarkRequest(api.getDocDetails(docInfo.getLastPage()), "", 0, buildMarkParam("DOCINFO", ""));
        } else {
            showLoadError();
        }
    }

    @Override
    public void onLoadFinished() {
    }

    public final void showVipTips() {
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(vipTipTitle, vipTipMessage, vipTipExtra, vipTipButtonText);
        // With buy hidden, join and close are the popup's only actions.
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    @Override
    public void onDocumentClosed() {
    }

    public final void loadUserDocsIfLoggedIn() {
        // The user id is set only for a logged-in user with a non-empty unionid; otherwise the
        // earlier value is left as it was.
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            setUserId(UserSession.user.getUnionid());
        }
    }

    @Override
    public void syncDocument() {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            // The current time in milliseconds goes with each sync request. With no unionid
            // nothing is sent and no fallback runs.
            sendMarkRequest(apiSecondary.getDocDetails(UserSession.user.getUnionid(), docInfo.getName(), System.currentTimeMillis()), "", 0, buildMarkParam("OSSDOCINFO", ""));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Response response, int method, Object tag) {
        super.onResponse(response, method, tag);
        // Unsuccessful or empty replies go to onError with a null throwable, which routes by the
        // tag alone.
        if (response.isSuccessful() && response.body() != null) {
            responseMessage = new Message();
            Map<String, Object> responseBodyMap = new HashMap<>();
            responseBodyMap.put("body", response.body());
            responseBodyMap.put("tag", tag);
            responseMessage.obj = responseBodyMap;
            // Body types other than these three leave what at 0, which the handler's default case
            // ignores.
            if (response.body() instanceof CreateDocBean) {
                responseMessage.what = 20001;
            } else if (response.body() instanceof DocBean) {
                responseMessage.what = 20002;
            } else if (response.body() instanceof DocDetailsBean) {
                responseMessage.what = 20003;
            }
            responseHandler.sendMessage(responseMessage);
        } else {
            onError(null, method, tag);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t, int method, Object tag) {
        // A null tag, a tag without "key", or an unknown key drops the error silently. The keys
        // mirror the success chain: a failed save resets state, a failed OSSDOCINFO sync falls
        // back to DOCINFO, and a failed DOCINFO shows the load error.
        if (tag != null) {
            Map<String, Object> tagMap = (Map<String, Object>) tag;
            if (tagMap.containsKey("key")) {
                String key = (String) tagMap.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("CREATEDOC")) {
                        onStateReset();
                    } else if (key.equals("OSSDOCINFO")) {
                        loadDocDetails();
                    } else if (key.equals("DOCINFO")) {
                        showLoadError();
                    }
                }
            }
        }
    }

    @Override
    public void exitAfterSave(ActivityState activityState) {
        // Headers for CREATEDOC: k is the name, name is the path cut to 35 characters (a
        // 50-character path sends characters 0 to 34) or a default name when empty, and type is
        // the state as text.
        headers = new HashMap<>();
        headers.put("k", docInfo.getName());
        headers.put("name", TextUtils.isEmpty(docInfo.getPath()) ? ConfigUtils.getDefaultName("文档") : docInfo.getPath().length() <= 35 ? docInfo.getPath() : docInfo.getPath().substring(0, 35));
        headers.put("type", docInfo.getState()+"");
        // folderId stays 1 unless the folder found by docInfo.getPageCount() has a positive create
        // time, which is then sent in its place.
        long folderId = 1L;
        NorsavioFolder folder = DocDbManager.getInstance(this).findFolderById(docInfo.getPageCount());
        if (folder != null && folder.getCreateTime() != null && folder.getCreateTime() > 0) {
            folderId = folder.getCreateTime();
        }
        headers.put("folderId", folderId + "");
        // The ActivityState travels in the request tag so the CREATEDOC reply can hand it to
        // saveAndExit.
        sendMarkRequest(api.createDoc(headers), "保存中...", 3, buildMarkParam("CREATEDOC", activityState));
    }

    @Override
    public void finishAfterSave() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the login on every resume, so a login made on another screen sets the user id.
        loadUserDocsIfLoggedIn();
    }

    @Override
    public void restoreHistory() {
        // Only active members can restore. Everyone else gets the tip texts reset to their
        // defaults and the membership popup instead.
        if (VipUtils.getActiveVip() != null) {
            super.restoreHistory();
        } else {
            vipTipTitle = "非会员提醒";
            vipTipMessage = "此功能会员用户独享使用";
            vipTipExtra = "";
            vipTipButtonText = "加入会员";
            showVipTips();
        }
    }

    @Override
    public void onBuyClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onJoinVipClick() {
        // The intent is kept in the inherited intent2 field and tagged with source "HR".
        intent2 = new Intent(this, RechargeVipActivity.class);
        intent2.putExtra("source", "HR");
        startActivity(intent2);
    }
}
