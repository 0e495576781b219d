/*
 * Base screen that the app's activities extend. It maps the parent library's lifecycle hooks onto
 * simpler local hooks. It also restores the saved user into the static UserSession, supplies the
 * request token, and builds the ApiAskService. Other jobs are styling the title bar, preparing a
 * popup message view, reopening web chat on resume, and checking every successful response for a
 * logout code. UserSession.user is shared by loadSavedUser, getToken and onResume. initPresenter
 * must have run before showTopMessage, since it creates the view that the popup shows.
 */
package cc.norsavio.lib.activity;

import cc.norsavio.lib.R;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.StringEncryptor;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.viewlib.view.TopMsgView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;

import customer2.CustomerPrefs;
import customer2.WebChatHelper;

import event.LogoutEvent;

import common.UserSession;

import app.image2.AppPrefs;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

import retrofit2.Response;

public abstract class BaseActivity<T> extends cc.norsavio.baselib.activity.BaseActivity {

    public LinearLayoutManager layoutManager;
    /**
     * Created in initPresenter and reused by every showTopMessage call as the popup's content.
     */
    public TopMsgView topMsgView;

    /**
     * load current user
     */
    public void loadSavedUser() {
        //load saved user info
        if (UserSession.user != null) return;
        // Reached only when the session is empty, so a user already in the session is never
        // replaced by the stored copy.
        String userJson = AppPrefs.getUserInfo(this);
        if (!TextUtils.isEmpty(userJson)) {
            Gson gson = new Gson();
            UserBean userBean = gson.fromJson(userJson, UserBean.class);
            // now() is divided by 1000 so it can be compared in seconds with the stored expiry.
            Long nowTime = DateUtils.now() / 1000;
            // Accepts the stored user only if not quit and at least 900 seconds (60 * 15) remain
            // before expiry; e.g. expiry 1000 with now 200 gives 800 and is rejected. Both values
            // are in seconds.
            if (userBean != null && !userBean.isQuit() && userBean.getExpireTime() - nowTime >= 60 * 15)
                UserSession.user = userBean;
            else return;
            //register the user in the local database and switch to it
            DocDbManager.getInstance(this).addUser(UserSession.user.getUnionid(),
                    UserSession.user.getNickname(),
                    UserSession.user.getInfo() != null ? UserSession.user.getInfo().getImgUrl() : null,
                    UserSession.user.getType());
            // switchUser runs after addUser so the database entry exists before it becomes
            // current. The image URL is null when the user has no info object.
            DocDbManager.getInstance(this).switchUser(UserSession.user.getUnionid());
        }
    }

    public void showTopMessage(String msg) {
        // A null or empty message shows nothing. Each call builds a new popup around the same
        // view, with no shadow, sliding in from the top and closing on its own or on back press.
        if (TextUtils.isEmpty(msg)) return;
        topMsgView.showMessage(msg);
        new XPopup.Builder(this)
                .dismissOnBackPressed(true)
                .hasShadowBg(Boolean.FALSE)
                .autoDismiss(true)
                .popupAnimation(PopupAnimation.TranslateFromTop)
                .asCustom(topMsgView)
                .show();
    }

    /**
     * The screen hooks, in the order the base's onCreate runs them: initLayout (set the content
     * view), initViews (find views; the title bar is bound by then), open (read extras, set the
     * title), start2 (start the page's work), initData (first requests), bindListeners.
     */
    @Override
    public void setupContentView() {
        initLayout();
    }

    @Override
    public void bindViews() {
        initViews();
    }

    @Override
    public void open() {
    }

    @Override
    public void start2() {
    }

    @Override
    public void setupListeners() {
        bindListeners();
    }

    public void initLayout() {
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    /**
     * Starts from the session token. When there is no session user, or its token is empty, it
     * reads the stored user JSON and uses its token only if both token and isQuit keys exist and
     * isQuit is false. For example, no session user and stored token "abc" with isQuit false gives
     * "abc", while isQuit true gives the empty string. Parse errors are printed and leave the
     * earlier value.
     */
    @Override
    public String getToken() {
        String token = "";
        if (UserSession.user != null) {
            token = UserSession.user.getToken();
        }
        if ((UserSession.user != null && TextUtils.isEmpty(UserSession.user.getToken())) || UserSession.user == null) {
            String userJson = AppPrefs.getUserInfo(this);
            if (!TextUtils.isEmpty(userJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(userJson);
                    if (jsonObject.has("token")
                            && jsonObject.has("isQuit")
                            && !jsonObject.getBoolean("isQuit"))
                        token = jsonObject.getString("token");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return token;
    }

    @Override
    public void initRetrofit() {
        // apiService is a base-class field, built against whatever base URL AppPrefs holds when
        // this runs.
        apiService = this.createApi(AppPrefs.getBaseUrl(this), ApiAskService.class, true);
    }

    @Override
    public void initViewHooks() {
        // Fills UserSession.user from storage when the base class runs this hook.
        loadSavedUser();
    }

    @Override
    public void initPresenter() {
        topMsgView = new TopMsgView(this);
        topMsgView.setClassName(this.getPackageName() + ".activity.CustomerOnlineActivity");
        String customerUrl = CustomerPrefs.getCustomerLogoUrl(this);
        // Local path of the cached customer logo: the files directory, a fixed subfolder, the
        // encrypted logo URL as the file name, and the URL's extension from its last dot. A URL
        // ending in "logo.png" gives encrypt(url) + ".png".
        String customerImageUrl = getFilesDir().getPath() + "/assets/images/down/"
                + StringEncryptor.encrypt(customerUrl) + customerUrl.substring(customerUrl.lastIndexOf("."));
        topMsgView.setCustomerInfo(customerImageUrl, "客服消息");

        // titleView belongs to the base class and may be null, in which case title styling is
        // skipped.
        if (titleView != null) {
            titleView.setTitleBold();
            titleView.setAppTitleSize(19);
            // 62 dp converted to pixels, used for both side margins of the title.
            int titleMargin = (int) DensityUtils.dp2px(this, 62);
            titleView.setTitleLayout(RelativeLayout.CENTER_VERTICAL, titleMargin, titleMargin);
            titleView.setAppTitleBackground(ContextCompat.getColor(this, R.color.barBackground));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String customerUserId;
        // The chat identity is the encrypted package name plus unionid when logged in, otherwise
        // the stored code id. The check runs on every resume.
        if (UserSession.user != null) {
            customerUserId = StringEncryptor.encrypt(this.getPackageName() + UserSession.user.getUnionid());
        } else {
            customerUserId = AppPrefs.getCodeId(this);
        }
        WebChatHelper.reopenIfNeeded(this, customerUserId);
    }

    @Override
    public void onSuccess(Response response, int reqType, Object extra) {
        super.onSuccess(response, reqType, extra);
        // After the base handling, the body is re-serialized with Gson on a new thread and read as
        // a JSONObject, so any response type with a stateCode field is checked. A body that does
        // not form a JSON object throws and is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    JSONObject jsonObject = new JSONObject(json);
                    // state code 60009 triggers a user logout event
                    if (jsonObject.has("stateCode") && jsonObject.getInt("stateCode") == 60009) {
                        LogoutEvent logoutEvent = new LogoutEvent();
                        logoutEvent.setType(LogoutEvent.LogoutType.USER);
                        EventBus.getDefault().post(logoutEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
