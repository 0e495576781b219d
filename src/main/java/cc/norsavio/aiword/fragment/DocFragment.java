/*
 * Hosts the document screen: a two-tab pager with the cloud list first and the local list second,
 * plus avatar, create, folder and search buttons. The overridden base-fragment hooks split the
 * work: initViews finds the views, open builds the pages and custom tab headers, bindListeners
 * wires clicks and tab styling, and onResumeHook refreshes the avatar. isCloud follows the
 * selected tab, so search opens in the matching scope. selectTabForDoc lets other code pass a
 * document event to the matching page and switch to that tab when the page reports that it handled
 * the event.
 */
package cc.norsavio.aiword.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.image2.ImageLoader;
import app.util.DensityUtils;
import app.util.FontUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.activity.FolderManagerActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.aiword.activity.SearchDocActivity;
import cc.norsavio.aiword.adapter.DocPagerAdapter;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.fragment.BaseFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import common.UserSession;

import app.sync.DocEvent;

import java.util.ArrayList;
import java.util.List;

public class DocFragment extends BaseFragment {

    public ImageView avatarView, folderButton, searchButton;
    public FloatingActionButton homeFab;

    public TabLayout tabLayout;
    public ViewPager viewPager;

    public List<String> tabTitles;
    public List<Fragment> fragments;
    public DocPagerAdapter pagerAdapter;

    public LocalDocFragment localDocFragment;
    public CloudDocFragment cloudDocFragment;

    /**
     * Starts true because tab 0, the cloud page, is the one selected first; the tab listener keeps
     * it in step afterwards.
     */
    public Boolean isCloud = true;

    /**
     * Relies on open having built the tabs; a page that is not yet attached ignores the event and
     * leaves the tab unchanged.
     */
    public void selectTabForDoc(DocEvent docEvent) {
        if (docEvent == null) {
            return;
        }
        if (docEvent.getStorage() == DocEvent.DocSource.CLOUD) {
            if (cloudDocFragment != null && cloudDocFragment.isAdded()) {
                if (cloudDocFragment.handleCloudEvent(docEvent)) {
                    // Index 0 is the cloud page because open adds cloudDocFragment first and the
                    // "云端" title first.
                    tabLayout.getTabAt(0).select();
                }
            }
        } else if (localDocFragment != null && localDocFragment.isAdded()) {
            // Every non-cloud source goes to the local page, and the switch to tab 1 happens only
            // when onDocChanged returns true.
            if (localDocFragment.onDocChanged(docEvent)) {
                tabLayout.getTabAt(1).select();
            }
        }
    }

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_doc;
    }

    @Override
    public void initViews() {
        avatarView = rootView.findViewById(R.id.ivAvatar);
        homeFab = rootView.findViewById(R.id.fabCreate);

        tabLayout = rootView.findViewById(R.id.tabDocIndicator);
        folderButton = rootView.findViewById(R.id.ivFolders);

        searchButton = rootView.findViewById(R.id.ivSearch);
        viewPager = rootView.findViewById(R.id.viewDocPager);

    }

    /**
     * Must run after tabLayout.setupWithViewPager, because the tabs it walks are created from the
     * adapter titles by that call; before that the loop finds zero tabs.
     */
    public final void setupTabViews() {

        // 遍历 TabLayout，为每个 Tab 设置自定义布局
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The same params object is shared by every tab's TextView; it only sets MATCH_PARENT
        // sizes and is not changed afterwards.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(getContext());

                TextViewCompat.setTextAppearance(textView, R.style.TabDocLayoutAppearance);
                // Set after the text appearance, so this 18sp size replaces any size the style
                // defines.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_normal));
                //设置第一个为默认选择
                if (i == 0) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.viewlib.R.color.titleBlack));
                    //设置字体为粗体
                    FontUtils.applyFakeBold(textView);
                }

                // Copies the title that setupWithViewPager took from the adapter, so the custom
                // view shows "云端" or "本地".
                textView.setText(tab.getText());
                textView.setLayoutParams(params);

                // The tab listener later casts this custom view back to TextView to restyle it on
                // selection.
                tab.setCustomView(textView);
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResumeHook() {

        // Reads the user from the shared session on every resume, so a login or logout elsewhere
        // shows up when this screen returns.
        UserBean user = UserSession.user;
        if (user != null && user.getInfo() != null && !TextUtils.isEmpty(UserSession.user.getInfo().getImgUrl())) {
            // The corner radius is 16dp turned into pixels, for example 48px on a density-3
            // screen.
            ImageLoader.loadRoundedImage(getContext(), UserSession.user.getInfo().getImgUrl(), avatarView, (int) DensityUtils.dp2px(getContext(), 16));
        } else {
            avatarView.setImageResource(R.mipmap.icon_default_user_avatar);
        }

    }

    /**
     * Titles and fragments must stay in the same order: position 0 is cloud and position 1 is
     * local, which selectTabForDoc and the isCloud listener both assume.
     */
    @Override
    public void open() {

        tabTitles = new ArrayList<>();
        tabTitles.add("云端");
        tabTitles.add("本地");

        localDocFragment = new LocalDocFragment();
        cloudDocFragment = new CloudDocFragment();

        // 将 Fragment 添加到列表中
        fragments = new ArrayList<>();
        fragments.add(cloudDocFragment);
        fragments.add(localDocFragment);

        // 初始化 DocPagerAdapter
        pagerAdapter = new DocPagerAdapter(getActivity().getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // Replaces the TabLayout's tabs with one per adapter page, which is why setupTabViews is
        // called right after.
        tabLayout.setupWithViewPager(viewPager);

        setupTabViews();
    }

    @Override
    public void onClick(View v) {
        // Each case needs its view registered in bindListeners; ids that are not listed here fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.fabCreate:
                ((HomeActivity) getActivity()).showCreateDocsPopup();
                break;
            case R.id.ivFolders:
                if (UserSession.user == null) {
                    // Dialog id 20001 is the one onDialogConfirm matches to open the login screen;
                    // the search case uses the same id.
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                openActivity(FolderManagerActivity.class);
                break;
            case R.id.ivSearch:

                if (UserSession.user == null) {
                    showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }

                // The intent field is inherited from the base fragment and reused on each click.
                intent = new Intent(getActivity(), SearchDocActivity.class);

                // Sends the current tab's scope, for example false after the user switches to the
                // local tab.
                intent.putExtra("isCloud", isCloud);
                startIntent(intent);
                break;
        }

    }

    @Override
    public void bindListeners() {
        homeFab.setOnClickListener(this);
        folderButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Updates isCloud before the restyling, so the state changes even when a tab has
                // no custom view.
                setCloud(DocFragment.this, tab.getPosition() == 0);

                // 获取 Tab 的自定义视图
                if (tab.getCustomView() != null) {
                    TextView tabText = (TextView) tab.getCustomView();
                    if (tabText != null) {
                        // Repeats the selected styling that setupTabViews gives tab 0 up front, so
                        // a newly selected tab looks the same as the first one did.
                        tabText.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.viewlib.R.color.titleBlack)); // 设置选中文本颜色
                        tabText.getPaint().setFakeBoldText(true); // 设置文本加粗
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 获取 Tab 的自定义视图
                if (tab.getCustomView() != null) {
                    TextView tabText = (TextView) tab.getCustomView();
                    if (tabText != null) {
                        // Reverts to the default colour and weight that setupTabViews gives every
                        // tab except the first.
                        tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_normal)); // 设置未选中文本颜色
                        tabText.getPaint().setFakeBoldText(false); // 设置文本为非加粗
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public void onDialogConfirm(int id) {
        if (id == 20001) {
            openActivity(QuickLoginActivity.class);
        }
    }

    /**
     * Static setter used by the anonymous tab listener to write isCloud on the enclosing fragment.
     */
    public static void setCloud(DocFragment docFragment, Boolean cloud) {
        docFragment.isCloud = cloud;
    }
}
