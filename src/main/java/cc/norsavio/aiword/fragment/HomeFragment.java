/*
 * Builds the home screen: a header, a top carousel, a grid of recommendation images and shortcut
 * entries that open document creation, a file chooser, the AI slide screen and a template list.
 * Banner data reaches the views by two paths. loadBanners first replays a disk-cached copy and
 * then requests fresh data, and both the cache read and onResponse post a message to the handler.
 * The handler stores the reply in bannerLists, rebuilds the carousel from group 4 and the grid
 * from group 5, and writes successful replies back to the cache. Grid images carry their item as a
 * view tag, which onClick's default branch uses.
 */
package cc.norsavio.aiword.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.util.DensityUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.aiword.activity.AiSlideActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.SearchTemplateActivity;
import cc.norsavio.aiword.activity.SearchTemplateListsActivity;
import cc.norsavio.aiword.adapter.TopBannerAdapter;
import cc.norsavio.aiword.view.HomeHeaderView;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerBean;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.image2.ImageLoader;

import java.util.Iterator;

import retrofit2.Response;

public class HomeFragment extends BaseFragment implements OnBannerListener, HomeHeaderView.OnHomeHeaderViewListener {

    public HomeHeaderView headerView;
    public Banner banner;

    public LinearLayout firstEntryLayout, secondEntryLayout, thirdEntryLayout;

    public RelativeLayout templateListLayout;
    public ImageView templateImage;

    public LinearLayout bannerItemContainer;

    public TopBannerAdapter topBannerAdapter;

    /**
     * Shared by the cache path, the network path and both builders; it always holds the most
     * recently received reply.
     */
    public BannerListsBean bannerLists;

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.homeHeaderView);
        banner = rootView.findViewById(R.id.topBanner);

        firstEntryLayout = rootView.findViewById(R.id.llFastCreate);
        secondEntryLayout = rootView.findViewById(R.id.llExportDoc);
        thirdEntryLayout = rootView.findViewById(R.id.llAiPPT);

        templateListLayout = rootView.findViewById(R.id.rlFastCreate);
        templateImage = rootView.findViewById(R.id.ivFastCreateBg);

        bannerItemContainer = rootView.findViewById(R.id.llRecommends);

        // Needs banner and templateImage found first, because it replaces their layout params with
        // screen-based sizes.
        layoutBanners();
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        if (data == null) {
            return;
        }
        // The banner adapter supplies its items as data, so this cast assumes every item in group
        // 4 is a BannerItemBean.
        BannerItemBean bannerItemBean = (BannerItemBean) data;
        ((HomeActivity) getActivity()).onBannerClick(bannerItemBean);
    }

    public Message message;
    /**
     * Built with the looper of the thread that creates the fragment, so handleMessage runs on that
     * thread and can touch views.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A reply that arrives after the screen has closed has no views left to fill.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // 20001 marks a banner list reply; onResponse leaves what at 0 for other body
                // types, and no case handles 0.
                case 20001:

                    bannerLists = (BannerListsBean) msg.obj;

                    // A reply with a non-zero state code or no data leaves the views unchanged and
                    // is not cached, but bannerLists still holds it.
                    if (bannerLists != null && bannerLists.getStateCode() == 0 && bannerLists.getData() != null) {
                        refreshTopBanner(HomeFragment.this);
                        refreshItemGrid(HomeFragment.this);

                        // 缓存首页数据，下次启动先展示缓存
                        DiskLruCacheUtils.write(getActivity(), "home_data_key", new Gson().toJson(bannerLists));
                    }
                    break;
            }
        }
    };

    /**
     * Cached data is shown before the network call, so a fresh reply later rebuilds the same views
     * a second time.
     */
    public final void loadBanners(int loadingDialog) {

        String jsonString = DiskLruCacheUtils.read(getActivity(), "home_data_key");

        if (!TextUtils.isEmpty(jsonString)) {

            // A cached string that parses to null skips the replay and leaves only the network
            // request.
            bannerLists = new Gson().fromJson(jsonString, BannerListsBean.class);

            if (bannerLists != null) {
                message = new Message();
                message.what = 20001;
                message.obj = bannerLists;
                // Posting rather than building directly defers the view work until the current
                // call has returned.
                handler.sendMessage(message);
            }

        }

        // The ids in this argument are the same two group ids that setupTopBanner (4) and
        // buildItemGrid (5) pick out of the reply.
        request(((ApiAskService) apiService).getBannerLists("4,5"), loadingDialog);
    }

    /**
     * Sizes the carousel and template image from the screen width. For example, a 1080px-wide
     * screen at density 3 gives padding 45px, banner width 990 and height 330, with a top margin
     * of 54.
     */
    public final void layoutBanners() {
        int padding = 15;
        int topBannerMargin = 18;
        int templateHeight = 330;
        int templateWidth = 1030;

        // 按设计稿比例计算横幅和模板图的尺寸
        padding = (int) DensityUtils.dp2px(getActivity(), padding);
        // Padding is already in pixels here, and is subtracted once for each side.
        int width = getResources().getDisplayMetrics().widthPixels - 2 * padding;
        int height = width * 360 / 1080;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // The top margin scales the padding by 18/15, for example 45 * 18 / 15 = 54px.
        layoutParams.setMargins(padding, padding * topBannerMargin / 15, padding, padding);

        banner.setLayoutParams(layoutParams);

        // Multiplying before dividing keeps integer precision: 330 * 990 / 1030 gives 317px.
        RelativeLayout.LayoutParams templateParams = new RelativeLayout.LayoutParams(width, templateHeight * width / templateWidth);
        templateImage.setLayoutParams(templateParams);
    }

    @Override
    public void initData() {

        // Passes 2 when nothing is loaded in memory yet and 0 otherwise; request decides what that
        // value means.
        loadBanners(bannerLists == null ? 2 : 0);
    }

    /**
     * Lays out up to eight items from group 5 in rows of two. Each row is a horizontal
     * LinearLayout holding the left image, a fixed gap and the right image.
     */
    public final void buildItemGrid() {

        if (bannerLists == null || bannerLists.getData() == null || bannerLists.getData().size() == 0) {
            return;
        }

        // The grid can be rebuilt by both the cached and the fresh reply, so old rows are cleared
        // to avoid duplicates.
        bannerItemContainer.removeAllViews();

        int padding = 15;
        padding = (int) DensityUtils.dp2px(getActivity(), padding);
        int width = getResources().getDisplayMetrics().widthPixels - 2 * padding;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, padding);

        // Zero width with weight 1 makes the images share the row width left over after the gap.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Integer steps with 990px width and 45px padding: (990 - 45) / 2 = 472, then 472 * 600 /
        // 1080 = 262px high.
        itemParams.height = (width - padding) / 2 * 600 / 1080;

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout line = null;
        BannerBean bannerBean = null;
        for (BannerBean bean : bannerLists.getData()) {
            if (bean == null) {
                continue;
            }

            if (bean.getId() == 5) {
                bannerBean = bean;
                break;
            }
        }
        if (bannerBean != null && bannerBean.getItems() != null && bannerBean.getItems().size() > 0) {
            int count = bannerBean.getItems().size();
            for (int i = 0; i < count; i++) {
                // Items past the eighth are dropped, which limits the grid to four rows.
                if (i >= 8) {
                    break;
                }
                BannerItemBean bannerItemBean = bannerBean.getItems().get(i);
                // Even indices start a new row, so items 0 and 1 share row one, 2 and 3 share row
                // two, and so on.
                if (i % 2 == 0) {
                    line = new LinearLayout(getActivity());
                    line.setLayoutParams(layoutParams);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setGravity(Gravity.CENTER_VERTICAL);

                    bannerItemContainer.addView(line);
                }
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(itemParams);

                // A null item or one without an image URL still takes its slot as an empty
                // ImageView.
                if (bannerItemBean != null && !TextUtils.isEmpty(bannerItemBean.getImgUrl())) {
                    ImageLoader.loadBannerImage(getActivity(), bannerItemBean, imageView, 5);
                }

                // A null tag makes onClick's default branch ignore the tap.
                imageView.setTag(bannerItemBean);
                imageView.setOnClickListener(this);

                if (line != null) {
                    line.addView(imageView);
                    // The gap goes only after the left item of a row, so it sits between the pair.
                    if (i % 2 == 0) {
                        View gapView = new View(getActivity());
                        gapView.setLayoutParams(lineParams);
                        line.addView(gapView);
                    }
                }
            }
        }
    }

    /**
     * Uses group 4 only and creates a new adapter on each reply, replacing whatever the carousel
     * showed before.
     */
    public final void setupTopBanner() {
        if (bannerLists == null || bannerLists.getData() == null || bannerLists.getData().size() == 0) {
            return;
        }
        BannerBean bannerBean = null;
        for (BannerBean bean : bannerLists.getData()) {
            if (bean == null) {
                continue;
            }
            if (bean.getId() == 4) {
                bannerBean = bean;
                break;
            }
        }
        if (bannerBean == null) {
            return;
        }
        topBannerAdapter = new TopBannerAdapter(bannerBean.getItems(), getActivity());
        banner.setAdapter(topBannerAdapter)
                .setBannerGalleryEffect(0, 0, 2, 1f)
                .isAutoLoop(false)
                .setLoopTime(5000)
                .setOnBannerListener(this);
    }

    @Override
    public void onResponse(Response response, int askCode, Object requestBean) {
        super.onResponse(response, askCode, requestBean);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof BannerListsBean) {
                message.what = 20001;
            }

            handler.sendMessage(message);
        }
    }

    @Override
    public void onSearchClick() {
        openActivity(SearchTemplateActivity.class);
    }

    /**
     * Delegates to the host activity's tab switcher; this cast assumes the fragment lives in
     * HomeActivity.
     */
    @Override
    public void onAvatarClick() {
        ((HomeActivity) getActivity()).showTab(2);
    }

    @Override
    public void onSettingClick() {

    }

    @Override
    public void onFoldersClick() {
    }

    @Override
    public void onResumeHook() {
        // Refreshes the header avatar on every resume so a login change made elsewhere shows up.
        headerView.refreshAvatar();
    }

    @Override
    public void open() {

        headerView.setTitle(getString(R.string.app_name));
        headerView.showIcon(HomeHeaderView.HeaderIcon.SEARCH);
    }

    @Override
    public void onClick(View v) {

        // The four ids come from the entry views registered in bindListeners; grid images have no
        // listed id and reach the default branch.
        switch (v.getId()) {
            case R.id.llFastCreate:
                ((HomeActivity) getActivity()).showCreateDocsPopup();
                break;
            case R.id.llExportDoc:
                ((HomeActivity) getActivity()).openFileChooser();
                break;
            case R.id.llAiPPT:
                openActivity(AiSlideActivity.class);
                break;
            case R.id.rlFastCreate:
                intent = new Intent(getActivity(), SearchTemplateListsActivity.class);
                // Opens the template list with a fixed category id of 2.
                intent.putExtra("categoryId", 2);
                startIntent(intent);
                break;
            default:
                // Handles taps on the grid images built in buildItemGrid, passing the tagged item
                // to the same activity handler the carousel uses.
                if (v.getTag() != null && v.getTag() instanceof BannerItemBean) {
                    BannerItemBean bannerItemBean = (BannerItemBean) v.getTag();
                    ((HomeActivity) getActivity()).onBannerClick(bannerItemBean);
                }
                break;
        }
    }

    @Override
    public void bindListeners() {
        firstEntryLayout.setOnClickListener(this);
        secondEntryLayout.setOnClickListener(this);
        thirdEntryLayout.setOnClickListener(this);
        templateListLayout.setOnClickListener(this);

        headerView.setOnHomeHeaderViewListener(this);
    }

    /**
     * Static wrapper the handler uses to rebuild the grid on the fragment.
     */
    public static void refreshItemGrid(HomeFragment fragment) {
        fragment.buildItemGrid();
    }

    /**
     * Static wrapper the handler uses to rebuild the carousel on the fragment.
     */
    public static void refreshTopBanner(HomeFragment fragment) {
        fragment.setupTopBanner();
    }
}
