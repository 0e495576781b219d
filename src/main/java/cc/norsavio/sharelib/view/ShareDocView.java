/*
 * Bottom popup that shows a grid of apps able to receive a file through ACTION_SEND, limited to
 * packages known to ShareRegistry, plus a fixed "more" cell that opens the file through
 * FileOpenUtils.openFile. setFilePath stores the path and runs queryShareTargets, which picks the
 * MIME type, fills shareTargets and calls refreshMenu. onCreate inflates the views and also calls
 * refreshMenu, which returns early until both views and targets exist, so the grid is built by
 * whichever of the two happens last. onClick reads the package name each cell carries as its tag,
 * launches the matching target and dismisses the popup.
 */
package cc.norsavio.sharelib.view;

import cc.norsavio.sharelib.R;
import app.util.DensityUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;


import com.lxj.xpopup.core.BottomPopupView;

import model.ShareTarget;

import app.share.ShareRegistry;

import files.FileOpenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDocView extends BottomPopupView implements View.OnClickListener {
    public TextView titleView;
    public LinearLayout menuLayout;
    public View seizeView;

    public String filePath;
    public String mimeType;
    /**
     * Keyed by package name and null until queryShareTargets runs.
     */
    public Map<String, ShareTarget> shareTargets;

    public ShareDocView(@NonNull Context context) {
        super(context);
    }

    /**
     * Must run after the layout is inflated, since it looks up views by id and then draws the grid
     * if targets are already known.
     */
    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tvShareTitle);
        menuLayout = (LinearLayout) findViewById(R.id.llShareMenu);
        seizeView = findViewById(R.id.viewSeize);
        titleView.getPaint().setFakeBoldText(true);
        refreshMenu();
    }

    public final void refreshMenu() {
        if (menuLayout == null || shareTargets == null) {
            return;
        }
        // Clearing first lets refreshMenu be called again without duplicating rows.
        menuLayout.removeAllViews();

        // Any exception while building aborts the rest silently, which can leave a partly built
        // grid.
        try {
            int iconSize = (int) DensityUtils.dp2px(getContext(), 45);
            List<ShareTarget> items = new ArrayList<>(shareTargets.values());

            // The tag "more.more" on this cell is the value onClick matches to fall back to the
            // system chooser; it is added before sorting, so its place follows ShareTarget's own
            // ordering.
            ShareTarget more = new ShareTarget();
            more.setPackageName("more." + "more");
            more.setName("更多");
            more.setSort(99999);
            more.setIcon(R.mipmap.icon_share_more);
            items.add(more);
            Collections.sort(items);

            LinearLayout.LayoutParams parentLinearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 gives every cell an equal share of its row.
            LinearLayout.LayoutParams childLinearLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            childLinearLayoutParam.weight = 1;
            LinearLayout.LayoutParams imageViewLayoutParam = new LinearLayout.LayoutParams(iconSize, iconSize);
            imageViewLayoutParam.setMargins(0, 0, 0, (int) DensityUtils.dp2px(getContext(), 7));

            int totalCount = items.size();
            LinearLayout parentLinearLayout = null;

            for (int i = 0; i < totalCount; i++) {
                // Starts a new horizontal row every five items; with 7 items, rows are created at
                // i = 0 and i = 5.
                if (i % 5 == 0) {
                    parentLinearLayout = new LinearLayout(getContext());
                    parentLinearLayout.setLayoutParams(parentLinearLayoutParam);
                    parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    menuLayout.addView(parentLinearLayout);
                }

                LinearLayout childLinearLayout = new LinearLayout(getContext());
                childLinearLayout.setLayoutParams(childLinearLayoutParam);
                childLinearLayout.setOrientation(LinearLayout.VERTICAL);
                childLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                childLinearLayout.setBackgroundResource(R.drawable.btn_share_selector);
                parentLinearLayout.addView(childLinearLayout);

                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(imageViewLayoutParam);
                imageView.setImageResource(items.get(i).getIcon());
                imageView.setBackgroundResource(R.drawable.share_gray_circle_border);
                childLinearLayout.addView(imageView);

                TextView textView = new TextView(getContext());
                textView.setText(items.get(i).getName());
                textView.setTextSize(12);
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setGravity(Gravity.CENTER);
                textView.setLetterSpacing(0.05f);
                childLinearLayout.addView(textView);

                childLinearLayout.setPadding(0, (int) DensityUtils.dp2px(getContext(), 6), 0, (int) DensityUtils.dp2px(getContext(), 8));
                childLinearLayout.setTag(items.get(i).getPackageName());
                childLinearLayout.setOnClickListener(this);
            }

            // Remaining empty slots in the last row of five
            int weight = 15 - totalCount;
            // Finds the empty slots in the last row for up to 15 items: for 7 items 15-7=8, then
            // 10-7=3; for 3 items 12, then 7, then 2; for 10 items 5, then 0, so no filler.
            if (weight >= 5) {
                weight = 10 - totalCount;
                if (weight >= 5) {
                    weight = 5 - totalCount;
                }
            }
            // A filler with the leftover weight keeps cells in a short last row as wide as those
            // in full rows.
            if (weight > 0) {
                LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParam.weight = weight;
                LinearLayout onelineLinearLayout = new LinearLayout(getContext());
                onelineLinearLayout.setLayoutParams(linearLayoutParam);
                parentLinearLayout.addView(onelineLinearLayout);
            }

            // The spacer below the grid shrinks as rows are added: 33dp for one row, 30dp for two,
            // 25dp for more.
            LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(getContext(), (totalCount <= 5) ? 33 : ((totalCount <= 10) ? 30 : 25)));
            seizeView.setLayoutParams(nameParam);
        } catch (Exception e) {}
    }

    /**
     * Finds activities accepting ACTION_SEND for the file's type and keeps only packages listed in
     * ShareRegistry, one entry per package.
     */
    public final void queryShareTargets() {
        if (TextUtils.isEmpty(filePath)) {
            return ;
        }
        shareTargets = new HashMap<>();
        mimeType = (filePath.toLowerCase().endsWith(".jpg")
                || filePath.toLowerCase().endsWith(".png")
                || filePath.toLowerCase().endsWith(".jpeg")
                || filePath.toLowerCase().endsWith(".webp")
                || filePath.toLowerCase().endsWith(".gif")) ? "image/*" : "application/*";
        Intent queryIntent = new Intent();
        queryIntent.setAction(Intent.ACTION_SEND);
        queryIntent.setType(mimeType);
        List<ResolveInfo> resolveInfoList = getContext().getPackageManager().queryIntentActivities(queryIntent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                // Keeps only the first matching activity per package, and stores the registry's
                // ShareTarget rather than anything from the resolved activity, so the class
                // launched later comes from the registry.
                if (ShareRegistry.targets.containsKey(resolveInfo.activityInfo.packageName) && !shareTargets.containsKey(resolveInfo.activityInfo.packageName)) {
                    shareTargets.put(resolveInfo.activityInfo.packageName,
                            ShareRegistry.targets.get(resolveInfo.activityInfo.packageName));
                }
            }
        }
        // Does nothing if the views are not inflated yet; initViews then draws the grid in
        // onCreate.
        refreshMenu();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.share_doc_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initViews goes after super.onCreate so the popup's layout already exists for
        // findViewById.
        initViews();
    }

    public void setFilePath(String filePath) {
        // An empty path is ignored, leaving any earlier path and targets in place.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        this.filePath = filePath;
        queryShareTargets();
    }

    @Override
    public void onClick(View view) {
        // Only the grid cells built in refreshMenu carry a tag.
        if (view.getTag() != null) {
            String packageName = view.getTag().toString();
            if (!TextUtils.isEmpty(packageName)) {

                if (shareTargets.containsKey(packageName)) {
                    ShareTarget shareTarget = shareTargets.get(packageName);
                    if (shareTarget != null) {
                        try {
                            Intent intent = new Intent();
                            // Uses an explicit component from the target's class name; the stream
                            // URI comes from FileOpenUtils.getUri with the receiving package, and
                            // any launch failure is swallowed.
                            ComponentName componentName = new ComponentName(packageName, shareTarget.getClassName());
                            intent.setComponent(componentName);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType(mimeType);
                            intent.putExtra(Intent.EXTRA_STREAM, FileOpenUtils.getUri(getContext(), new File(filePath), packageName));
                            getContext().startActivity(intent);
                        } catch (Exception e) { }
                    }
                } else if (packageName.toLowerCase().equals("more.more")) {
                    // 更多，调用系统打开方式
                    FileOpenUtils.openFile(getContext(), new File(filePath));
                }
                // Dismisses for every tagged click, whether or not a launch succeeded.
                dismiss();
            }
        }
    }
}
