/*
 * Shows one locally stored document, looked up by the docId intent extra, and offers three
 * actions: share it, open it in another app, or continue editing in KdocActivity. open() loads the
 * record from DocDbManager. start2() uses that record to set the icon, name and hint, and to build
 * the file path. onClick() then acts on that path; filePath stays null until start2() builds it,
 * and the share and open-elsewhere branches check for that before using it.
 */
package cc.norsavio.aiword.activity;

import app.util.FileUtils2;
import app.util.FontUtils;
import app.util.ToastUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.doc.ResourceIdResolver;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.sharelib.view.ShareDocView;

import files.FileOpenUtils;

import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;

import sync.DocPaths;

import com.lxj.xpopup.XPopup;

import java.io.File;

public class KdocHandleActivity extends BaseActivity {

    public String filePath;
    public long docId;
    public NorsavioLocalDoc doc;
    public TextView nameView, tipView, editButton;
    public ImageView typeIcon;
    public Button shareButton, openExternalButton;
    public ShareDocView shareView;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_kdoc_handle);
    }

    @Override
    public void initViews() {
        typeIcon = findViewById(R.id.ivDocIcon);
        nameView = findViewById(R.id.tvDocName);
        tipView = findViewById(R.id.tvDocLimit);

        shareButton = findViewById(R.id.btnShare);
        openExternalButton = findViewById(R.id.btnUseOther);
        editButton = findViewById(R.id.tvDocEdit);

        shareView = new ShareDocView(this);
    }

    @Override
    public void start2() {
        // The doc and docId used here are the ones open() loads; a null doc leaves every view as
        // laid out.
        if (doc != null) {
            typeIcon.setImageResource(ResourceIdResolver.getResourceId(doc.getState()));
            if (!TextUtils.isEmpty(doc.getName())) {
                nameView.setText(doc.getName());
            }
            // States 1 and 2 only change the hint and leave the edit button as laid out; every
            // other state recolours it green and fakes bold text so it reads as a continue-editing
            // link.
            if (doc.getState() == 1 || doc.getState() == 2) {
                tipView.setText("文档格式不兼容，选择其他方式操作");
            } else {
                tipView.setText("文档已准备完毕，选择方式操作");
                editButton.setTextColor(ContextCompat.getColor(this, R.color.title_green));
                editButton.setText("文档打开？继续编辑 >");
                FontUtils.applyFakeBold(editButton);
            }
            // The path is the state's directory, then the doc's relative path, a slash and the
            // name, with no extension yet.
            filePath = DocPaths.docDirectory(this, doc.getState()) + doc.getPath() + "/" + doc.getName();
            NorsavioLocalDocInfo info = DocDbManager.getInstance(this).findLocalDocInfo(docId);
            // A stored summary becomes the extension, e.g. summary "docx" turns ".../report" into
            // ".../report.docx"; a missing info row or an empty summary falls back to the state's
            // default extension from DocPaths.
            filePath += info == null || TextUtils.isEmpty(info.getSummary()) ? DocPaths.docExtension(doc.getState()) : "." + info.getSummary();
            if (!FileUtils2.isExistingFile(filePath)) {
                ToastUtils.show(this, "文件不存在");
                finish();
            }
            // 9 * 1024 * 1024 = 9,437,184 bytes; a larger file hides the edit entry and replaces
            // whichever hint the state branch set above.
            if (new File(filePath).length() > 9 * 1024 * 1024) {
                editButton.setVisibility(View.GONE);
                tipView.setText("文档大小超出限制，选择其他方式操作");
            }
        }
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.doc_handle_way));
        // A missing extra yields 0, which is passed to the lookup like any other id.
        docId = getIntent().getLongExtra("docId", 0);
        doc = DocDbManager.getInstance(this).findLocalDocById(docId);
        if (doc == null) {
            ToastUtils.show(this, "文件不存在");
            // finish() does not stop the lifecycle here, and start2 guards on doc being null
            // for this case.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                if (!TextUtils.isEmpty(filePath)) {
                    shareView.setFilePath(filePath);
                    new XPopup.Builder(this).asCustom(shareView).show();
                }
                break;
            case R.id.btnUseOther:
                if (!TextUtils.isEmpty(filePath)) {
                    FileOpenUtils.openFile(this, new File(filePath));
                }
                break;
            // Forwards the same docId rather than the built path, and unlike the other two
            // branches does not check filePath.
            case R.id.tvDocEdit:
                intent = new Intent(this, KdocActivity.class);
                intent.putExtra("docId", docId);
                startIntent(intent);
                break;
        }
    }

    @Override
    public void bindListeners() {
        // All three views route to onClick(), which switches on the view id.
        shareButton.setOnClickListener(this);
        openExternalButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }
}
