/*
 * Sends two kinds of in-page links to the device's app market, using the text after the last "id="
 * as the details id, and restyles the title and progress bar on open.
 */
package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.baselib.activity.WebBrowseActivity;

public class MyWebBrowseActivity extends WebBrowseActivity {

    @Override
    public void handleAipptLink(String url) {
        // Skips empty URLs, URLs ending in "package" or this app's package name, and URLs with
        // nothing after "id=". Everything after the last "id=" is taken, so "?id=abc&x=1" gives
        // "abc&x=1".
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().endsWith("package") && !url.toLowerCase().endsWith(getPackageName()) && url.indexOf("id=") >= 0 && !url.endsWith("id=")) {
            String id = url.substring(url.lastIndexOf("id=") + 3);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            startIntent(intent);
        }
    }

    @Override
    public void handleAitoolsLink(String url) {
        // Same filter and id extraction as handleAipptLink.
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().endsWith("package") && !url.toLowerCase().endsWith(getPackageName()) && url.indexOf("id=") >= 0 && !url.endsWith("id=")) {
            String id = url.substring(url.lastIndexOf("id=") + 3);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            startIntent(intent);
        }
    }

    @Override
    public void open() {
        super.open();
        setProgressColors(Color.WHITE, ContextCompat.getColor(this, R.color.title_green));
        titleView.setTitleBold();
        titleView.setAppTitleSize(19f);
        int pdTop = (int) DensityUtils.dp2px(this, 62f);
        titleView.setTitleLayout(15, pdTop, pdTop);
    }
}
