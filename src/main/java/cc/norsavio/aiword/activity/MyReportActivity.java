/*
 * Restyles the base report screen after it opens: bold 19-size title, one 62dp value for two title
 * paddings, and the app's submit button background.
 */
package cc.norsavio.aiword.activity;

import app.util.DensityUtils;

import cc.norsavio.aiword.R;
import cc.norsavio.baselib.activity.ReportActivity;

public class MyReportActivity extends ReportActivity {

    @Override
    public void open() {
        super.open();
        titleView.setTitleBold();
        titleView.setAppTitleSize(19f);
        int pdTop = (int) DensityUtils.dp2px(this, 62f);
        titleView.setTitleLayout(15, pdTop, pdTop);
        submitButton.setBackgroundResource(R.drawable.btn_submit_selector);
    }
}
