/*
 * Shows a banner of template images in which page 0 can also play a video: when a video URL is
 * given, position 0 gets the video layout and every other page gets the plain image layout.
 * getItemViewType, onCreateHolder and the holder constructor must agree on that type, because the
 * holder looks up only that layout's views and leaves the rest null. Binding page 0 prepares the
 * player once, and the shared videoStarted and videoCompleted flags decide whether later binds
 * show the play icon or the replay controls. Player progress and the begin-use button are both
 * passed on to the ProgressListener given to the constructor.
 */
package cc.norsavio.aiword.adapter;

import app.image2.ImageLoader;
import app.listener.ProgressListener;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.aiword.R;

import cc.norsavio.aiword.view.TemplateVideoView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerTemplateImgAdapter extends BannerAdapter<String, BannerTemplateImgAdapter.BannerTemplateViewHolder> implements View.OnClickListener {
    public Context context;
    public ProgressListener callback;
    public View.OnClickListener playClickListener;
    /**
     * Set by the play click listener; once true, rebinding page 0 no longer prepares the player
     * again.
     */
    public boolean videoStarted = false;
    /**
     * Set when playback completes; page 0 then shows the replay controls instead of the play icon
     * on every later bind.
     */
    public boolean videoCompleted = false;
    public String videoUrl;
    /**
     * Player from the last page-0 setup; it stays null until page 0 is bound with a non-empty
     * video URL.
     */
    public TemplateVideoView videoView;

    public BannerTemplateImgAdapter(Context context, List<String> bannerItemBeans, String videoUrl, ProgressListener callback) {
        super(bannerItemBeans);
        this.context = context;
        this.videoUrl = videoUrl;
        this.callback = callback;
    }

    /**
     * Page 0 with a video URL follows the video branch, and every other page follows the image
     * branch; both branches then load the cover image. Each branch uses only the views that its
     * own layout type provides, so the video branch must never run for a holder built as type 0.
     */
    @Override
    public void onBindView(BannerTemplateViewHolder holder, String data, int position, int size) {
        //在没有视频时，按照无视频流程进行处理
        //当前为第一张图（视频封面），且视频链接不为空时，放入视频
        if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
            // Setup runs only before playback starts, so a rebind during playback leaves the
            // running player alone; the player is hidden until the play listener shows it.
            if (!videoStarted) {
                videoView = holder.getPlayer();
                holder.getPlayer().setVisibility(View.GONE);
                holder.getPlayer().setUp(videoUrl, "");
                holder.getPlayer().setOnJZVDListener(new TemplateVideoView.OnJZVDListener() {
                    @Override
                    public void onComplete() {
                        // When playback ends, the player is reset and hidden, and the replay
                        // controls replace the play icon so that the user can start it again.
                        if (holder.getPlayer() != null) {
                            holder.getPlayer().reset();
                            holder.getPlayer().setVisibility(View.GONE);
                            videoCompleted = true;
                        }
                        if (holder.getIconView() != null)
                            holder.getIconView().setVisibility(View.GONE);
                        if (holder.getControlsLayout() != null)
                            holder.getControlsLayout().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(int i) {
                        // Progress values from the player are passed straight on to the listener
                        // given to the constructor.
                        if (callback != null)
                            callback.onProgress(i);
                    }
                });
                // The same cover is loaded into the player's poster view, so the video area shows
                // the first image before playback.
                if (!TextUtils.isEmpty(data))
                    ImageLoader.loadBannerCoverImage(context, data, holder.getPlayer().posterImageView, 4, 1);
            }
            // This runs on every page-0 bind, so the icon and controls follow the completion flag
            // even when the player was set up on an earlier bind.
            if (!videoCompleted) {
                holder.getIconView().setVisibility(View.VISIBLE);
                holder.getControlsLayout().setVisibility(View.GONE);
            } else {
                holder.getControlsLayout().setVisibility(View.VISIBLE);
                holder.getIconView().setVisibility(View.GONE);
            }
            holder.getBackground().setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_40));//播放器背景颜色
            // The listener is created only once and then reused, so it keeps the holder from the
            // bind that created it; a click shows that player and starts it.
            if (playClickListener == null)
                playClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.getPlayer().setVisibility(View.VISIBLE);
                        holder.getPlayer().startVideo();
                        videoStarted = true;
                    }
                };
            holder.getIconView().setOnClickListener(playClickListener);//点击视频播放图
            holder.getControlsLayout().setOnClickListener(playClickListener);//点击视频整体区域
        } else {
            //此处position = 0 时，若视频链接为空，则默认为无视频模式
            // 使无视频模式的内容（点击进入练习）不可见
            holder.getContentLayout().setVisibility(View.GONE);
            // Only the last image page shows the begin-use content and gets the darker background;
            // for example, with 4 images only position 3 shows it, while positions 1 and 2 get the
            // lighter background.
            if (position == mDatas.size() - 1) {
                //最后一张图
                if (position == mDatas.size() - 1) {
                    //进入练习部分可视化
                    holder.getContentLayout().setVisibility(View.VISIBLE);
                }
                //最后一张图背景色
                holder.getBackground().setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_50));
            } else {
                //其它
                //其它图片背景色
                holder.getBackground().setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_03));
            }
            // Every image page routes its button click to this adapter's onClick.
            holder.getActionButton().setOnClickListener(this);
        }
        // An empty URL skips both the image load and the layout-parameter change, and clears the
        // recycled view's previous image.
        if (!TextUtils.isEmpty(data)) {
            //两种模式下的图片加载方式相同
            //加载图片项目
            ImageLoader.loadBannerCoverImage(context, data, holder.getCoverImage(), 4, 1);
            //图片与背景铺满父布局
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both the cover and its background use the same match-parent params, so the tint
            // covers the whole image.
            holder.getCoverImage().setLayoutParams(layoutParams);
            holder.getBackground().setLayoutParams(layoutParams);
        } else {
            holder.getCoverImage().setImageDrawable(null);
        }
    }

    /**
     * 默认视频只会在第一张图（position = 0），在该处使用两种模板（View）
     */
    @Override
    public int getItemViewType(int position) {
        // Type 1 is returned only for page 0 with a video URL, and onCreateHolder and the holder
        // constructor both branch on this same value.
        if (position == 0 && !TextUtils.isEmpty(videoUrl))
            return 1;
        else
            return 0;
    }

    @Override
    public BannerTemplateViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_template_video_img, null);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_template_img, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The holder constructor reads this tag to pick which views to look up, so it must be set
        // before the holder is created.
        view.setTag(viewType);
        return new BannerTemplateViewHolder(view);
    }

    /**
     * 点击进入练习
     */
    @Override
    public void onClick(View v) {
        // Only the begin-use button triggers the listener's onCancel2; any other view id is
        // ignored.
        switch (v.getId()) {
            case R.id.btnBeginUse:
                if (callback != null)
                    callback.onCancel2();
                break;
            default:
                break;
        }
    }

    public TemplateVideoView getVideoView() {
        return videoView;
    }

    /**
     * Holds one banner page; the video layout fills iconView, controlsLayout and player, while the
     * image layout fills contentLayout, actionButton and label, and the fields of the other layout
     * stay null.
     */
    public class BannerTemplateViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView coverImage;
        public View background;
        public Button actionButton;
        public ImageView iconView;
        public TemplateVideoView player;
        public LinearLayout contentLayout;
        public LinearLayout controlsLayout;
        public TextView label;

        public BannerTemplateViewHolder(@NonNull View view) {
            super(view);
            this.rootView = view;
            coverImage = view.findViewById(R.id.ivTemplateCover);
            background = view.findViewById(R.id.viewCoverBg);

            // The tag is the view type that onCreateHolder set just before constructing this
            // holder.
            if ((Integer) view.getTag() == 1) {
                iconView = view.findViewById(R.id.ivTemplatePlay);
                controlsLayout = view.findViewById(R.id.llTemplateReplay);
                player = view.findViewById(R.id.jzTemplateVideo);
            } else {
                contentLayout = view.findViewById(R.id.llTemplateUse);
                actionButton = view.findViewById(R.id.btnBeginUse);
                label = view.findViewById(R.id.tvUsePrompt);
            }
        }

        public Button getActionButton() {
            return actionButton;
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TemplateVideoView getPlayer() {
            return player;
        }

        public LinearLayout getContentLayout() {
            return contentLayout;
        }

        public LinearLayout getControlsLayout() {
            return controlsLayout;
        }

        public View getBackground() {
            return background;
        }
    }
}
