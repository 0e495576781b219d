/*
 * Sheet editor screen that adds cloud saving and server document loading to the base sheet editor.
 * Results reach onResponse, which wraps the body and tag in a map and posts it to the handler with
 * a code picked by the body type: 30001 for a created document, 30002 for a DocBean, 30003 for
 * document details. Failed requests go to onError, which branches on the tag's "key". Loading
 * tries the secondary API ("OSSDOCINFO") first, then the primary details API ("DOCINFO"), and
 * otherwise shows an error and exits. Saving creates the server document ("CREATEDOC") and then
 * saves the editor state under the returned id. History opens only for active VIP users.
 */
package cc.norsavio.aiword.activity;

import app.util.ConfigUtils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.view.VipTipsView;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;

import app.model.ActivityState;
import app.db.NorsavioFolder;
import app.image2.AppPrefs;
import app.image2.VipUtils;

import common.UserSession;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class SheetEditActivity extends BaseSheetEditActivity implements VipTipsView.VipListener {
    public DocBean docBean;
    public DocDetailsBean docDetailsBean;
    public CreateDocBean createDocResult;
    public VipTipsView vipTipsView;
    public String vipTitle = "非会员提醒";
    public Message responseMessage;
    public String vipDescription = "此功能会员用户独享使用";
    public String vipExtraText = "";
    public String vipButtonText = "加入会员";
    /**
     * Bound to the looper of the thread that builds the activity, so network results posted from
     * onResponse are handled on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A create counts as successful only with stateCode 0 and non-null data; the
                // returned id is stored in the database and in docInfo before the save below reads
                // it.
                case 30001:
                    Map<String, Object> obj = (Map<String, Object>) msg.obj;
                    Boolean isCreateResult = false;
                    if (obj != null) {
                        if (obj.containsKey("body")) {
                            createDocResult = (CreateDocBean) obj.get("body");
                            if (createDocResult != null && createDocResult.getStateCode() == 0 && createDocResult.getData() != null) {
                                isCreateResult = true;
                                // The new server doc id is the document's cloud id (getLastPage), read just below.
                                DocDbManager.getInstance(SheetEditActivity.this).setDocCloudId(docInfo.getId(), createDocResult.getData().getId());
                                docInfo.setLastPage(createDocResult.getData().getId());
                            }
                        }
                        // saveDocument runs whenever docInfo holds a positive cloud id and the tag
                        // carries a "value" entry, which promptLoginToSave fills with the
                        // ActivityState to save.
                        if (docInfo.getLastPage() != null && docInfo.getLastPage() > 0) {
                            if (obj.containsKey("tag")) {
                                Map<String, Object> tagMap = (Map<String, Object>) obj.get("tag");
                                if (tagMap != null && tagMap.containsKey("value")) {
                                    ActivityState activityState = (ActivityState) tagMap.get("value");
                                    saveDocument(activityState);
                                }
                            }
                        }
                    }
                    // Any create result without stateCode 0 and data, including a null map, is
                    // treated as a failed save.
                    if (!isCreateResult) {
                        handleSaveFailure();
                    }
                    break;
                // Any non-null DocBean from the secondary lookup is accepted without a stateCode
                // check; otherwise loading falls back to the primary details request.
                case 30002:
                    Map<String, Object> docObj = (Map<String, Object>) msg.obj;
                    Boolean isBeanResult = false;
                    if (docObj != null && docObj.containsKey("body")) {
                        docBean = (DocBean) docObj.get("body");
                        if (docBean != null) {
                            isBeanResult = true;
                            syncServerDoc(docBean.getPosition(), docBean.getMkey());
                        }
                    }
                    if (!isBeanResult) {
                        requestDocDetails();
                    }
                    break;
                // Details must have stateCode 0 and non-null data; anything else ends loading with
                // an error and exit.
                case 30003:
                    Map<String, Object> detailObj = (Map<String, Object>) msg.obj;
                    Boolean isDetailResult = false;
                    if (detailObj != null && detailObj.containsKey("body")) {
                        docDetailsBean = (DocDetailsBean) detailObj.get("body");
                        if (docDetailsBean != null && docDetailsBean.getStateCode() == 0 && docDetailsBean.getData() != null) {
                            isDetailResult = true;
                            syncServerDoc(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                        }
                    }
                    if (!isDetailResult) {
                        showLoadErrorAndExit();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void dataChanged() {

    }

    /**
     * After the base set-up, this turns the top menu white and creates the VIP popup that reports
     * its button clicks back to this activity.
     */
    @Override
    public void initWebView() {
        super.initWebView();
        mainSheetView.findView(cc.norsavio.sheetlib.R.id.llTopMenu).setBackgroundColor(ContextCompat.getColor(SheetEditActivity.this, cc.norsavio.sheetlib.R.color.white));
        vipTipsView = new VipTipsView(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void initDocumentState() {
        // Registers QuickLoginActivity as the login screen and takes the cloud setting from the
        // saved preferences.
        setQuickLoginClass(QuickLoginActivity.class);
        setCloudEnabled(AppPrefs.isCloud(this));
        loadUnionDocList();
    }

    /**
     * Asks the primary API for details by the document's cloud id (getLastPage). Without a
     * logged-in user there is nothing to try, so it exits straight away.
     */
    public final void requestDocDetails() {
        if (UserSession.user != null) {
            sendSheetRequest(api.getDocDetails(docInfo.getLastPage()), "", 0, buildSheetParam("DOCINFO", ""));
        } else {
            showLoadErrorAndExit();
        }
    }

    /**
     * Shows the popup with the four vip* fields as they are when it is called, so callers set them
     * first; the buy button stays hidden.
     */
    public final void showVipTips() {
        vipTipsView.updateLayoutState();
        vipTipsView.setTexts(vipTitle, vipDescription, vipExtraText, vipButtonText);
        vipTipsView.setBuyVisibility(View.GONE);

        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    @Override
    public void openHistory() {
        // For users without an active VIP, the texts are reset to their defaults before the popup
        // is shown, because showVipTips reads the shared fields.
        if (VipUtils.getActiveVip() != null) {
            super.openHistory();
        } else {
            vipTitle = "非会员提醒";
            vipDescription = "此功能会员用户独享使用";
            vipExtraText = "";
            vipButtonText = "加入会员";

            showVipTips();
        }
    }

    /**
     * Sets the user id only when a user with a non-empty union id exists. It runs again in
     * onResume, so a login made on another screen is applied on return.
     */
    public final void loadUnionDocList() {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            setUserId(UserSession.user.getUnionid());
        }
    }

    public void onEditorReady() {

    }

    /**
     * Starts the load chain only for a user with a union id; with no such user, no request is sent
     * and no fallback runs.
     */
    @Override
    public void openLocalEditor() {
        if (UserSession.user != null && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            sendSheetRequest(apiSecondary.getDocDetails(UserSession.user.getUnionid(), docInfo.getName(), System.currentTimeMillis()), "", 0, buildSheetParam("OSSDOCINFO", ""));
        }
    }

    /**
     * Only successful responses with a body are posted to the handler. A body of any other type
     * leaves what at 0, which the handler ignores. Everything else goes to onError with a null
     * throwable.
     */
    @Override
    public void onResponse(Response response, int iResultId, Object tag) {
        super.onResponse(response, iResultId, tag);
        if (response.isSuccessful() && response.body() != null) {
            responseMessage = new Message();
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("body", response.body());
            resultMap.put("tag", tag);
            responseMessage.obj = resultMap;
            if (response.body() instanceof CreateDocBean) {
                responseMessage.what = 30001;
            } else if (response.body() instanceof DocBean) {
                responseMessage.what = 30002;
            } else if (response.body() instanceof DocDetailsBean) {
                responseMessage.what = 30003;
            }
            handler.sendMessage(responseMessage);
        } else {
            onError(null, iResultId, tag);
        }
    }

    @Override
    public void onError(Throwable t, int iResultId, Object tag) {
        // The tag's "key" picks the fallback: CREATEDOC fails the save, OSSDOCINFO retries through
        // the primary API, DOCINFO exits. Null tags, missing keys and other keys are ignored.
        if (tag != null) {
            Map<String, Object> tMap = (Map<String, Object>) tag;
            if (tMap.containsKey("key")) {
                String key = (String) tMap.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("CREATEDOC")) {
                        handleSaveFailure();
                    } else if (key.equals("OSSDOCINFO")) {
                        requestDocDetails();
                    } else if (key.equals("DOCINFO")) {
                        showLoadErrorAndExit();
                    }
                }
            }
        }
    }

    @Override
    public void promptLoginToSave(ActivityState state) {
        // Builds the create request: "k" is the document name. "name" is the path cut to 35
        // characters, so a 50-character path sends only its first 35, or a default sheet name when
        // the path is empty.
        headers = new HashMap<>();
        headers.put("k", docInfo.getName());
        headers.put("name", (TextUtils.isEmpty(docInfo.getPath()) ? ConfigUtils.getDefaultName("表格") : (docInfo.getPath().length() <= 35 ? docInfo.getPath() : docInfo.getPath().substring(0, 35))));
        headers.put("type", docInfo.getState() + "");
        NorsavioFolder folder = DocDbManager.getInstance(this).findFolderById(docInfo.getPageCount());
        // The folder is looked up by docInfo.getPageCount(), and its createTime is sent as
        // folderId. When the folder is missing or its createTime is not positive, 1 is sent
        // instead.
        headers.put("folderId", (folder != null && folder.getCreateTime() != null && folder.getCreateTime() > 0 ? folder.getCreateTime() : 1l) + "");
        sendSheetRequest(api.createDoc(headers), "保存中...", 3, buildSheetParam("CREATEDOC", state));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUnionDocList();
    }

    @Override
    public void onCloseClick() {
    }

    /**
     * Joining from the popup takes the same path as the buy button.
     */
    @Override
    public void onJoinVipClick() {
        onBuyClick();
    }

    @Override
    public void onBuyClick() {
        // Opens the VIP purchase screen and tags the entry with source "HR".
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "HR");
        startActivity(intent);
    }
}
