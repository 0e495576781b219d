/*
 * Runs the launch screen. It either shows the privacy agreement or, once the user has agreed,
 * sends a login request and a project-config request and then opens the home screen. Network
 * replies reach onResponse and are turned into handler messages: code 20001 carries the login
 * reply, 20002 carries the project config, and 20003 triggers the jump to the home screen. Shared
 * state is the handler, the jumped flag, and the last parsed login and config beans. The login
 * reply updates the user session, the local user database and stored user info. The config reply
 * is copied field by field into several preference stores.
 */
package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.ProjectInfoBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.obslib.utils.SharedObsUtils;

import com.google.gson.Gson;

import common.AppConstants;
import common.UserSession;

import customer2.CustomerPrefs;

import app.storage.AppPreferences;

import app.mark.PrefsStore;

import app.doc.RequestHeaders;

import app.image2.AppPrefs;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Lifecycle hooks from BaseActivity lay out the screen, find its views, fill the agreement text,
 * bind listeners and then run start2. The visible panel depends on whether agreement was stored
 * earlier.
 */
public class LaunchActivity extends BaseActivity {

    /**
     * 启动页
     */
    public LinearLayout loadingLayout;

    /**
     * 协议部分
     */
    public LinearLayout agreementLayout;
    public TextView greetingText;
    public TextView policyText;
    public TextView itemsText;
    public Button agreeButton;
    public TextView cancelText;
    public RelativeLayout privacyRoot;
    /**
     * Overwritten in start2 from stored preferences. It is not set back to true when the agree
     * button is pressed, so a login reply after a fresh agreement schedules the jump with the 500
     * ms delay.
     */
    public boolean isAgree = true;
    /**
     * Guards the 20003 case so the home screen is opened at most once, even though up to three
     * 20003 messages can be queued: the fixed timer plus one per login reply.
     */
    public boolean jumped = false;
    /**
     * Last login reply received through message 20001. It is kept only for the handler branch that
     * reads it.
     */
    public UserLoginBean userLogin;
    /**
     * Last config reply received through message 20002. applyConfig reads it, so it must be
     * assigned before applyConfig runs.
     */
    public ProjectInfoBean projectInfo;
    /**
     * Recreated for each successful response in onResponse, so a queued message is never reused.
     */
    public Message message;

    /**
     * Bound to the looper of the thread that builds the activity. Message handling, and the view
     * and preference work it does, therefore runs on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Login reply. The user is only stored when stateCode is 0 and data is present. In
                // every case the jump is still scheduled afterwards.
                case 20001:
                    userLogin = (UserLoginBean) msg.obj;
                    if (userLogin != null && userLogin.getStateCode() == 0 && userLogin.getData() != null) {
                        // A status of 0 clears the stored user info. A later requestLogin then
                        // finds it empty and sends no unionid header.
                        if (userLogin.getData().getStatus() != 0) {
                            // Makes the logged-in user the current session user, adds them to the
                            // local database and switches to them. Their JSON is then persisted so
                            // requestLogin can read the unionid on the next launch.
                            UserSession.user = userLogin.getData();
                            // A login reply with a null info object registers the user with
                            // no avatar.
                            DocDbManager.getInstance(LaunchActivity.this).addUser(UserSession.user.getUnionid(), UserSession.user.getNickname(),
                                    UserSession.user.getInfo() != null ? UserSession.user.getInfo().getImgUrl() : null, UserSession.user.getType());
                            DocDbManager.getInstance(LaunchActivity.this).switchUser(UserSession.user.getUnionid());
                            AppPrefs.setUserInfo(LaunchActivity.this, new Gson().toJson(userLogin.getData()));
                        } else {
                            AppPrefs.setUserInfo(LaunchActivity.this, "");
                        }
                    }
                    // Shortens the wait once login has answered. With stored agreement the jump
                    // comes 1000 ms after the reply, and after a fresh agreement 500 ms after it.
                    // Whichever 20003 fires first wins.
                    sendEmptyMessageDelayed(20003, isAgree ? 1000 : 500);
                    break;
                case 20002:
                    projectInfo = (ProjectInfoBean) msg.obj;
                    // Only a reply with stateCode 0 and non-null data is applied. Other replies
                    // leave earlier stored config untouched.
                    if (projectInfo != null && projectInfo.getStateCode() == 0 && projectInfo.getData() != null) {
                        applyConfig();
                    }
                    break;
                case 20003:
                    // Drops any other queued jump messages. Together with jumped, this keeps a
                    // later timer from opening the home screen twice.
                    removeMessages(20003);
                    if (jumped) {
                        return;
                    }
                    jumped = true;
                    // The home screen is opened first and this activity is finished 300 ms later
                    // through the same handler.
                    openActivity(HomeActivity.class);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_launch);
    }

    @Override
    public void initViews() {
        loadingLayout = findViewById(R.id.llLaunch);
        agreementLayout = findViewById(R.id.llPrivacy);
        greetingText = findViewById(R.id.tvPrivacyName);
        policyText = findViewById(R.id.tvPrivacyDesc);
        itemsText = findViewById(R.id.tvGatherInfo);
        agreeButton = findViewById(R.id.btnAgreeYes);
        cancelText = findViewById(R.id.tvAgreeNo);
        privacyRoot = findViewById(R.id.rlPrivacy);
    }

    @Override
    public void initData() {
        // Greeting and link targets use the app name from resources, so the texts follow that
        // string.
        greetingText.setText("感谢您信任并使用" + getString(R.string.app_name));
        // The link spans below use fixed character offsets into this string. Any edit to the text
        // before or inside the bracketed titles moves those offsets, and the spans must be
        // recomputed.
        String policyStr = "我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您仔细阅读《服务协议》与《隐私政策》的各项内容，并确认完全了解我们对您的个人信息收集处理规则，以及第三方SDK使用目的、方式、范围。如您是未满18周岁的未成年人，请您在监护人陪同下共同阅读《" + getString(R.string.app_name) + "未成年人隐私保护政策》。在使用我们的产品，个人信息保护前，特向您说明如下：";
        SpannableString ss = new SpannableString(policyStr);
        // Characters 49 to 55 open the service agreement page in the in-app browser, passing the
        // app name as a query value.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                intent = new Intent(LaunchActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.portal.example/m/app/protocol.html?name=" + getString(R.string.app_name));
                startIntent(intent);
            }
        }, 49, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Each clickable range also gets a blue foreground span over the same offsets, so text and
        // link area stay aligned.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#619fff")), 49, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Characters 56 to 62 open the privacy policy page the same way.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                intent = new Intent(LaunchActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.portal.example/m/app/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
                startIntent(intent);
            }
        }, 56, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#619fff")), 56, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The minors' policy title contains the app name. Its end offset is therefore 150 plus the
        // name's length: a four-character name makes the span run from 138 to 154.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                intent = new Intent(LaunchActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.portal.example/m/" + "children-privacy.html?a=a9&name=" + getString(R.string.app_name));
                startIntent(intent);
            }
        }, 138, 150 + getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#619fff")), 138, 150 + getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        policyText.setText(ss);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        itemsText.setText("1.为了向您提供更好的文档使用体验，我们收集您的手机设备信息（包含IMEI、MAC地址、系统版本、型号、Android ID），获取运行中进程信息，Crash环境（Crash信息及线程堆栈、ROM/RAM/SD卡容量、网络/语言等状态） 用于统计分析产品使用过程中的问题与安全风险，优化产品。\n" +
                "2.在您创建文档时，我们会申请您的系统存储权限，用于缓存文档文件，存储文档内容。\n" +
                "3.在您使用文档扫描时，我们会申请您的系统相机相册权限，用于扫描拍摄扫描内容。\n" +
                "4.在您分享文档时，我们会获取您的软件安装列表，以实现分享文档到其他应用的服务。\n" +
                "5.在您保存文档时，我们会使用FileDownloader SDK获取运行中进程信息，判断当前下载保存文档所属进程名，以保障文档完整性。\n" +
                "6.在您注册或登录账号时，我们会获取到您的头像、昵称、unionid、及绑定手机信息（第三方快捷登录同此），用于完善用户信息。");
    }

    @Override
    public void bindListeners() {
        agreeButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Registered during listener binding, before start2 runs, so back presses are handled from
        // the first frame on.
        registerBackHandler();
    }

    @Override
    public void start2() {
        // Stored agreement decides the path. Agreed users skip straight to the loading panel and
        // requests. Others see the agreement panel and nothing is requested until they press
        // agree.
        isAgree = AppPrefs.isAgreed(this);
        if (isAgree) {
            loadingLayout.setVisibility(View.VISIBLE);
            agreementLayout.setVisibility(View.GONE);
            privacyRoot.setVisibility(View.GONE);
            // Login is requested before project config. Both replies come back through onResponse
            // in whatever order the network delivers them.
            requestLogin();
            requestProjectInfo();
            // A fallback jump after 2000 ms in case the login reply is late or never arrives. The
            // login reply usually brings it forward.
            handler.sendEmptyMessageDelayed(20003, 2000);
        } else {
            loadingLayout.setVisibility(View.GONE);
            agreementLayout.setVisibility(View.VISIBLE);
            privacyRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAgreeYes:
                // Agreement is persisted first, so later launches take the agreed path in start2
                // directly.
                AppPrefs.setAgreed(this, true);
                loadingLayout.setVisibility(View.VISIBLE);
                agreementLayout.setVisibility(View.GONE);
                privacyRoot.setVisibility(View.GONE);
                requestLogin();
                requestProjectInfo();
                // Same request sequence as the agreed path in start2, but with a 1200 ms fallback
                // instead of 2000.
                handler.sendEmptyMessageDelayed(20003, 1200);
                break;
            case R.id.tvAgreeNo:
                // Declining closes the launch screen. No request has been sent at this point.
                finish();
                break;
        }
    }

    @Override
    public void onResponse(Response response, int what, Object obj) {
        // The base class sees every response first. This override then only handles successful
        // replies with a body.
        super.onResponse(response, what, obj);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            // The body type picks the message code. A body of any other type leaves what at 0,
            // which matches no case in the handler, so it is ignored.
            if (response.body() instanceof UserLoginBean) {
                message.what = 20001;
            } else if (response.body() instanceof ProjectInfoBean) {
                message.what = 20002;
            }
            // Hands the body to the handler, so session, database and preference updates run on
            // the handler's thread rather than in the callback.
            handler.sendMessage(message);
        }
    }

    public final void requestProjectInfo() {
        // Replaces the shared apiService field with a client for the config host. requestLogin
        // later uses this same field.
        apiService = createApi("https://api.service.example/", ApiAskService.class, true);
        // The app's package name identifies the project whose config is fetched.
        request(((ApiAskService) apiService).getProjectInfo(getPackageName()), 0);
    }

    public final void registerBackHandler() {
        // An enabled callback with an empty body consumes every back press while this activity is
        // shown. The only ways out are the jump or the decline button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    public final void applyConfig() {
        // Precondition: projectInfo and its data must be set. Calls without a valid config reply
        // do nothing.
        if (projectInfo == null || projectInfo.getData() == null) {
            return;
        }

        // Each config group is optional. String fields are stored only when non-empty, so an empty
        // value keeps whatever was saved before.
        if (projectInfo.getData().getVip() != null) {
            AppPrefs.setLongVip(this, projectInfo.getData().getVip().isLongVip());
            if (!TextUtils.isEmpty(projectInfo.getData().getVip().getVipInterImgUrl())) {
                AppPrefs.setVipInterImgUrl(this, projectInfo.getData().getVip().getVipInterImgUrl());
            }
        }

        if (projectInfo.getData().getSms() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getSms().getPlatform())) {
                AppPrefs.setSmsPlatform(this, projectInfo.getData().getSms().getPlatform());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getSms().getSign())) {
                AppPrefs.setSmsSign(this, projectInfo.getData().getSms().getSign());
            }
            // Unlike the platform and sign, the template is written without an emptiness check, so
            // an empty value overwrites the stored one.
            AppPrefs.setSmsTemplate(this, projectInfo.getData().getSms().getTemplate());
        }

        if (projectInfo.getData().getAi() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getAi().getAipptGenerateImgUrl())) {
                AppPrefs.setAipptGenerateImgUrl(this, projectInfo.getData().getAi().getAipptGenerateImgUrl());
            }
        }

        if (projectInfo.getData().getShare() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getShare().getShareUrl())) {
                AppPrefs.setShareUrl(this, projectInfo.getData().getShare().getShareUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getShare().getTemplateUrl())) {
                AppPrefs.setShareTemplateUrl(this, projectInfo.getData().getShare().getTemplateUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getShare().getTemplateMpPath())) {
                AppPrefs.setShareTemplateMpPath(this, projectInfo.getData().getShare().getTemplateMpPath());
            }
        }

        if (projectInfo.getData().getCustomer() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getBaseUrl())) {
                CustomerPrefs.setBaseUrl(this, projectInfo.getData().getCustomer().getBaseUrl());
            }

            if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCustomerUrl())) {
                CustomerPrefs.setCustomerUrl(this, projectInfo.getData().getCustomer().getCustomerUrl());
            }

            if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCmsgUrl())) {
                CustomerPrefs.setCmsgUrl(this, projectInfo.getData().getCustomer().getCmsgUrl());
            }

            if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCustomerlogoUrl())) {
                CustomerPrefs.setCustomerLogoUrl(this, projectInfo.getData().getCustomer().getCustomerlogoUrl());
            }

            if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getWxCustomerUrl())) {
                CustomerPrefs.setWxCustomerUrl(this, projectInfo.getData().getCustomer().getWxCustomerUrl());
            }

            if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getQyUrl())) {
                CustomerPrefs.setQyUrl(this, projectInfo.getData().getCustomer().getQyUrl());
            }

            // Lists are stored as JSON only when they have at least one element. An empty or
            // missing list keeps the earlier stored JSON.
            if (projectInfo.getData().getCustomer().getDownFormats() != null && projectInfo.getData().getCustomer().getDownFormats().size() > 0) {
                CustomerPrefs.setDownFormats(this, new Gson().toJson(projectInfo.getData().getCustomer().getDownFormats()));
            }
        }

        if (projectInfo.getData().getImgSuffixs() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getList())) {
                AppPrefs.setImgSuffixList(this, projectInfo.getData().getImgSuffixs().getList());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnList())) {
                AppPrefs.setQnImgSuffixList(this, projectInfo.getData().getImgSuffixs().getQnList());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getHalf())) {
                AppPrefs.setImgSuffixHalf(this, projectInfo.getData().getImgSuffixs().getHalf());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnHalf())) {
                AppPrefs.setQnImgSuffixHalf(this, projectInfo.getData().getImgSuffixs().getQnHalf());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getFull())) {
                AppPrefs.setImgSuffixFull(this, projectInfo.getData().getImgSuffixs().getFull());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnFull())) {
                AppPrefs.setQnImgSuffixFull(this, projectInfo.getData().getImgSuffixs().getQnFull());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getHalfCover())) {
                AppPrefs.setImgSuffixHalfCover(this, projectInfo.getData().getImgSuffixs().getHalfCover());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnHalfCover())) {
                AppPrefs.setQnImgSuffixHalfCover(this, projectInfo.getData().getImgSuffixs().getQnHalfCover());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getFullCover())) {
                AppPrefs.setImgSuffixFullCover(this, projectInfo.getData().getImgSuffixs().getFullCover());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnFullCover())) {
                AppPrefs.setQnImgSuffixFullCover(this, projectInfo.getData().getImgSuffixs().getQnFullCover());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getShare())) {
                AppPrefs.setImgSuffixShare(this, projectInfo.getData().getImgSuffixs().getShare());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnShare())) {
                AppPrefs.setQnImgSuffixShare(this, projectInfo.getData().getImgSuffixs().getQnShare());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getMpShare())) {
                AppPrefs.setImgSuffixMpShare(this, projectInfo.getData().getImgSuffixs().getMpShare());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnMpShare())) {
                AppPrefs.setQnImgSuffixMpShare(this, projectInfo.getData().getImgSuffixs().getQnMpShare());
            }
        }

        if (projectInfo.getData().getLlm() != null) {
            // Each model-config section present is serialized to JSON and stored under its own
            // key: outline, text, subject or language.
            if (projectInfo.getData().getLlm().getOutline() != null) {
                AppPrefs.setLlmConfig(this, new Gson().toJson(projectInfo.getData().getLlm().getOutline()), "outline");
            }
            if (projectInfo.getData().getLlm().getText() != null) {
                AppPrefs.setLlmConfig(this, new Gson().toJson(projectInfo.getData().getLlm().getText()), "text");
            }
            if (projectInfo.getData().getLlm().getSubject() != null) {
                AppPrefs.setLlmConfig(this, new Gson().toJson(projectInfo.getData().getLlm().getSubject()), "subject");
            }
            if (projectInfo.getData().getLlm().getLanguage() != null) {
                AppPrefs.setLlmConfig(this, new Gson().toJson(projectInfo.getData().getLlm().getLanguage()), "language");
            }
        }
        if (projectInfo.getData().getKdoc() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getBaseUrl())) {
                AppPreferences.setBaseUrl(this, projectInfo.getData().getKdoc().getBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getProject())) {
                AppPreferences.setProject(this, projectInfo.getData().getKdoc().getProject());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAppid())) {
                AppPreferences.setAppid(this, projectInfo.getData().getKdoc().getAppid());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAuthorizeUrl())) {
                AppPreferences.setAuthorizeUrl(this, projectInfo.getData().getKdoc().getAuthorizeUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getRedirectUri())) {
                AppPreferences.setRedirectUri(this, projectInfo.getData().getKdoc().getRedirectUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getTestingLoginUrl())) {
                AppPreferences.setTestingLoginUrl(this, projectInfo.getData().getKdoc().getTestingLoginUrl());
            }
            if (projectInfo.getData().getKdoc().getIntercepts() != null && projectInfo.getData().getKdoc().getIntercepts().size() > 0) {
                AppPreferences.setIntercepts(this, new Gson().toJson(projectInfo.getData().getKdoc().getIntercepts()));
            }
            if (projectInfo.getData().getKdoc().getAdopts() != null && projectInfo.getData().getKdoc().getAdopts().size() > 0) {
                AppPreferences.setAdopts(this, new Gson().toJson(projectInfo.getData().getKdoc().getAdopts()));
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getBackUri())) {
                AppPreferences.setBackUri(this, projectInfo.getData().getKdoc().getBackUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getReportUri())) {
                AppPreferences.setReportUri(this, projectInfo.getData().getKdoc().getReportUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getMeetingUri())) {
                AppPreferences.setMeetingUri(this, projectInfo.getData().getKdoc().getMeetingUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getLoginUri())) {
                AppPreferences.setLoginUri(this, projectInfo.getData().getKdoc().getLoginUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getLinkUri())) {
                AppPreferences.setLinkUri(this, projectInfo.getData().getKdoc().getLinkUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getWxLoginUri())) {
                AppPreferences.setWxLoginUri(this, projectInfo.getData().getKdoc().getWxLoginUri());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAipptUri())) {
                AppPreferences.setAipptUri(this, projectInfo.getData().getKdoc().getAipptUri());
            }
            // Page limit and parent id are written unconditionally whenever the group exists. The
            // parent id is stored as its string form.
            AppPreferences.setMaxPage(this, projectInfo.getData().getKdoc().getMaxPage());
            AppPreferences.setParentId(this, projectInfo.getData().getKdoc().getParentid() + "");
        }
        if (projectInfo.getData().getMark() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getMark().getVfsFontsUrl())) {
                PrefsStore.setVfsFontsUrl(this, projectInfo.getData().getMark().getVfsFontsUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getMark().getLoadingImageUrl())) {
                PrefsStore.setLoadingImageUrl(this, projectInfo.getData().getMark().getLoadingImageUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getMark().getUpLoadingImageUrl())) {
                PrefsStore.setUpLoadingImageUrl(this, projectInfo.getData().getMark().getUpLoadingImageUrl());
            }
            // The version value is always written when the group exists, even if the string fields
            // above were skipped.
            PrefsStore.setVersionMob(this, projectInfo.getData().getMark().getVersionMob());
        }
        if (projectInfo.getData().getSlide() != null) {
            if (projectInfo.getData().getSlide().getFonts() != null && projectInfo.getData().getSlide().getFonts().size() > 0) {
                app.outline.PrefsStore.setFonts(this, new Gson().toJson(projectInfo.getData().getSlide().getFonts()));
            }
            // Slide and sheet settings go to their own preference classes, which share method
            // names with the mark store.
            app.outline.PrefsStore.setVersionMob(this, projectInfo.getData().getSlide().getVersionMob());
        }
        if (projectInfo.getData().getSheet() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getSheet().getLoadingImageUrl())) {
                app.sheets.AppPreferences.setLoadingImageUrl(this, projectInfo.getData().getSheet().getLoadingImageUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getSheet().getUpLoadingImageUrl())) {
                app.sheets.AppPreferences.setUpLoadingImageUrl(this, projectInfo.getData().getSheet().getUpLoadingImageUrl());
            }
            app.sheets.AppPreferences.setVersionMob(this, projectInfo.getData().getSheet().getVersionMob());
        }
        if (projectInfo.getData().getObs() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getServerBaseUrl())) {
                AppPrefs.setObsServerBaseUrl(this, projectInfo.getData().getObs().getServerBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getImgBaseUrl())) {
                AppPrefs.setImgBaseUrl(this, projectInfo.getData().getObs().getImgBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getBaseUrl())) {
                SharedObsUtils.setBaseUrl(this, projectInfo.getData().getObs().getBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getDataBaseUrl())) {
                SharedObsUtils.setDataBaseUrl(this, projectInfo.getData().getObs().getDataBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getImgBase64BaseUrl())) {
                SharedObsUtils.setImgBase64BaseUrl(this, projectInfo.getData().getObs().getImgBase64BaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getBackupsBaseUrl())) {
                SharedObsUtils.setBackupsBaseUrl(this, projectInfo.getData().getObs().getBackupsBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getHistoryBaseUrl())) {
                SharedObsUtils.setHistoryBaseUrl(this, projectInfo.getData().getObs().getHistoryBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getOssImgStyle())) {
                SharedObsUtils.setAliOssImgStyle(this, projectInfo.getData().getObs().getOssImgStyle());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getVioImgStyle())) {
                SharedObsUtils.setVioOssImgStyle(this, projectInfo.getData().getObs().getVioImgStyle());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getObs().getCategories())) {
                SharedObsUtils.setModerationCategories(this, projectInfo.getData().getObs().getCategories());
            }
            // Moderation confidence is written unconditionally, unlike the string fields of this
            // group.
            SharedObsUtils.setModerationConfidence(this, projectInfo.getData().getObs().getConfidence());
        }
        if (projectInfo.getData().getWx() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMerchant())) {
                AppPrefs.setWxMerchant(this, projectInfo.getData().getWx().getMerchant());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getWx().getBaseWxPayUrl())) {
                AppPrefs.setBaseWxPayUrl(this, projectInfo.getData().getWx().getBaseWxPayUrl());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMpId())) {
                AppPrefs.setMpId(this, projectInfo.getData().getWx().getMpId());
            }
            if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMpAppId())) {
                AppPrefs.setMpAppId(this, projectInfo.getData().getWx().getMpAppId());
            }
            // The payment mode is always written when the group exists.
            AppPrefs.setPayWap(this, projectInfo.getData().getWx().getPayWap());
        }

        if (projectInfo.getData().getAli() != null) {
            if (!TextUtils.isEmpty(projectInfo.getData().getAli().getMerchant())) {
                AppPrefs.setAliMerchant(this, projectInfo.getData().getAli().getMerchant());
            }
        }

        // The upgrade data is kept in a static field rather than in preferences, so it lives only
        // for the current process.
        AppConstants.upgrade = projectInfo.getData().getUpgrade();

        // Partner base URL and ICP are stored only when their group exists and the partner field
        // is non-empty.
        if (projectInfo.getData().getBaseUrls() != null && !TextUtils.isEmpty(projectInfo.getData().getBaseUrls().getKuiruan())) {
            AppPrefs.setPartnerBaseUrl(this, projectInfo.getData().getBaseUrls().getKuiruan());
        }
        if (projectInfo.getData().getIcps() != null && !TextUtils.isEmpty(projectInfo.getData().getIcps().getKuiruan())) {
            AppPrefs.setPartnerIcp(this, projectInfo.getData().getIcps().getKuiruan());
        }
        if (projectInfo.getData().getVersion() != null) {
            // The version option is always written when the group exists. The logo URL only when
            // it is non-empty.
            AppPrefs.setVersionOp(this, projectInfo.getData().getVersion().getOp());
            if (!TextUtils.isEmpty(projectInfo.getData().getVersion().getLogoUrl())) {
                AppPrefs.setLogoUrl(this, projectInfo.getData().getVersion().getLogoUrl());
            }
        }
    }


    public final void requestLogin() {
        // Builds a fresh header map for the start call. Only the headers added below are sent as
        // this map.
        this.headers = new HashMap<>();
        this.headers.put("project", getPackageName());
        PackageManager pm = getPackageManager();
        try {
            // Reads this app's own package info to publish its version globally and in the
            // headers.
            PackageInfo i = pm.getPackageInfo(getPackageName(), 0);
            AppConstants.versionName = i.versionName;
            AppConstants.versionCode = i.versionCode;
            // If the package lookup fails, appVer and appName are left out of the headers and the
            // earlier global version values stay as they were.
            this.headers.put("appVer", AppConstants.versionName);
            // appName is the resource app name with a fixed suffix appended.
            this.headers.put("appName", getString(R.string.app_name) + "OP");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Always sent, even when the package lookup failed.
        this.headers.put("mobileVer", Build.VERSION.RELEASE);
        String model = Build.MODEL;
        // Model names over 15 characters are replaced with the fixed placeholder text. An
        // 8-character model is sent as is, a 20-character one is not.
        if (model.length() > 15) {
            model = "未知";
        }
        this.headers.put("mobileModel", model);
        this.headers.put("type", AppConstants.appType);
        // Stored user JSON comes from the login handler. An empty string means no user, so no
        // unionid is sent.
        String info = AppPrefs.getUserInfo(this);
        if (!TextUtils.isEmpty(info)) {
            UserBean userBean = new Gson().fromJson(info, UserBean.class);
            // A user flagged as quit is not identified to the server, although their JSON is still
            // stored.
            if (userBean != null && !userBean.isQuit()) {
                this.headers.put("unionid", userBean.getUnionid());
            }
        }

        // Sends the custom headers together with the common headers built for this context. The
        // reply returns through onResponse as message 20001.
        request(((ApiAskService) apiService).start(this.headers, RequestHeaders.buildHeaders(this)), 0);
    }

}
