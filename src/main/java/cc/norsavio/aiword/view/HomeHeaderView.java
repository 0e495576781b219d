/*
 * Home screen header bar with an avatar, a bold title and three optional action icons. The
 * constructor inflates the layout, binds the views, hides the icons and then registers this view
 * as the click listener, an order that matters because each later step reads fields set by
 * initViews. Callers reveal icons with showIcon, load the avatar from UserSession.user with
 * refreshAvatar, and receive clicks through OnHomeHeaderViewListener.
 */
package cc.norsavio.aiword.view;

import app.image2.ImageLoader;
import app.util.DensityUtils;
import app.util.FontUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.aiword.R;

import common.UserSession;

public class HomeHeaderView extends RelativeLayout implements View.OnClickListener {

    public ImageView avatarView;
    public TextView titleText;
    public LinearLayout actionContainer;
    public ImageView foldersIcon;
    public ImageView searchIcon;
    public ImageView settingIcon;

    public OnHomeHeaderViewListener listener;

    /**
     * Selects which of the three action icons showIcon makes visible.
     */
    public enum HeaderIcon {
        SEARCH,
        FOLDERS,
        SETTING;
    }

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.homeheaderview, this);

        initViews();

        // All three action icons start hidden, so the header shows none until showIcon is called
        // for each one wanted.
        hideActionIcons();

        bindListeners();
    }

    /**
     * Besides hiding the icons, this makes the title bold, so titleText must already be bound.
     */
    public final void hideActionIcons() {
        FontUtils.applyFakeBold(titleText);

        foldersIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
    }

    public final void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        actionContainer = (LinearLayout) findViewById(R.id.llExtNav);
        foldersIcon = (ImageView) findViewById(R.id.ivFolders);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        settingIcon = (ImageView) findViewById(R.id.ivSetting);
    }

    /**
     * Reads UserSession.user on each call, so it has to be called again after that data changes.
     * When the user, its info or the image URL is null or empty, the default avatar is shown.
     * Otherwise the URL is loaded with rounded corners of 16 dp converted to pixels.
     */
    public void refreshAvatar() {
        if(UserSession.user != null && UserSession.user.getInfo() != null
                && !TextUtils.isEmpty (UserSession.user.getInfo().getImgUrl())) {
            ImageLoader.loadRoundedImage(getContext(), UserSession.user.getInfo().getImgUrl(),
                    avatarView, (int) DensityUtils.dp2px(getContext(), 16.0F));
        } else {
            avatarView.setImageResource(R.mipmap.icon_default_user_avatar);
        }
    }

    public final void bindListeners() {
        avatarView.setOnClickListener(this);
        foldersIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /**
     * Only turns an icon on; nothing here hides it again. A null argument matches no branch and
     * changes nothing.
     */
    public void showIcon(HeaderIcon headerIcon) {
        if(headerIcon == HeaderIcon.SEARCH) {
            searchIcon.setVisibility(View.VISIBLE);
        } else if(headerIcon == HeaderIcon.FOLDERS) {
            foldersIcon.setVisibility(View.VISIBLE);
        } else if(headerIcon == HeaderIcon.SETTING) {
            settingIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(listener == null) {
            return;
        }

        if(view.getId() == R.id.ivSearch) {
            listener.onSearchClick();
        } else if(view.getId() == R.id.ivFolders) {
            listener.onFoldersClick();
        } else if(view.getId() == R.id.ivSetting) {
            listener.onSettingClick();
        } else if(view.getId() == R.id.ivAvatar) {
            listener.onAvatarClick();
        }
    }

    public void setOnHomeHeaderViewListener(OnHomeHeaderViewListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty titles are ignored, which keeps the previous title.
     */
    public void setTitle(String title) {
        if(!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public interface OnHomeHeaderViewListener {
        void onAvatarClick();
        void onSearchClick();
        void onFoldersClick();
        void onSettingClick();
    }
}
