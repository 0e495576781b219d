/*
 * Document list screen that supplies its browser and login activity classes, opens the AI slide
 * screen for the current folder, and refreshes the user id from the session on each resume.
 */
package cc.norsavio.aiword.activity;

import android.content.Intent;
import android.text.TextUtils;

import cc.norsavio.kdoclib.activity.BaseKdocActivity;

import common.UserSession;

public class KdocActivity extends BaseKdocActivity {

    public final void refreshUnionidDocs() {
        if (UserSession.user != null
                && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            setUserId(UserSession.user.getUnionid());
        }
    }

    @Override
    public void onAiPpt(String folderId) {
        Intent intent = new Intent(KdocActivity.this, AiSlideActivity.class);
        // The folder id comes from currentFolder.
        intent.putExtra("folderId", currentFolder.getId());
        startActivity(intent);
    }

    @Override
    public void initLayout() {
        setWebClientClass(MyWebBrowseActivity.class);
        setLoginActivityClass(QuickLoginActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the session's current unionid is applied.
        refreshUnionidDocs();
    }
}
