/*
 * Bottom popup for choosing what kind of document to create or import. onCreate binds the views
 * and then their click listeners, in that order because bindClicks reads the fields that initViews
 * fills. onClick turns each click into a DocType, dismisses the popup and passes the type to the
 * registered OnCreateDocsListener, while the cancel id only dismisses.
 */
package cc.norsavio.aiword.view;

import app.util.FontUtils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;

import com.lxj.xpopup.core.BottomPopupView;

public class CreateDocsView extends BottomPopupView implements View.OnClickListener  {

    public LinearLayout noteContainer;
    public TextView titleText;
    public LinearLayout templateContainer;
    public LinearLayout aiPptContainer;
    public LinearLayout importContainer;
    public TextView subtitleText;

    public TextView docxText;
    public TextView pptxText;
    public TextView xlsxText;
    public TextView pdfText;
    public TextView importText;
    public TextView scanText;

    /**
     * Set through setOnCreateDocsListener and may stay null, in which case a choice only closes
     * the popup.
     */
    public OnCreateDocsListener createDocsListener;

    public CreateDocsView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.create_docs_view;
    }

    /**
     * Needs the popup's content to be inflated first, which is why onCreate calls it after
     * super.onCreate(). The two title views are drawn fake bold here.
     */
    public final void initViews() {
        noteContainer = (LinearLayout)findViewById(R.id.llNewDoc);
        titleText = (TextView)findViewById(R.id.tvNewTitle);
        templateContainer = (LinearLayout)findViewById(R.id.llTemplateCreate);
        aiPptContainer = (LinearLayout)findViewById(R.id.llAiPPT);
        importContainer = (LinearLayout)findViewById(R.id.llExportDoc);
        subtitleText = (TextView)findViewById(R.id.tvFastTitle);
        docxText = (TextView)findViewById(R.id.tvCreateDocx);
        pptxText = (TextView)findViewById(R.id.tvCreatePptx);
        xlsxText = (TextView)findViewById(R.id.tvCreateXlsx);
        pdfText = (TextView)findViewById(R.id.tvCreatePdf);
        importText = (TextView)findViewById(R.id.tvImportDoc);
        // scanText is bound to the cancel (tvCancel) id, so a click on it reaches onClick with that id.
        scanText = (TextView)findViewById(R.id.tvCancel);

        FontUtils.applyFakeBold(titleText);
        FontUtils.applyFakeBold(subtitleText);
    }

    /**
     * Every view registered here shares this popup's onClick, which tells them apart only by view
     * id.
     */
    public final void bindClicks() {
        templateContainer.setOnClickListener(this);
        aiPptContainer.setOnClickListener(this);

        docxText.setOnClickListener(this);
        pptxText.setOnClickListener(this);
        xlsxText.setOnClickListener(this);
        pdfText.setOnClickListener(this);
        importText.setOnClickListener(this);
        scanText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view falls back to NOTE.
        DocType type = DocType.NOTE;
        // Example: a click on tvCreateXlsx sets XLSX, breaks out of the switch, dismisses the
        // popup and reports XLSX.
        switch (view.getId()) {
            case R.id.llAiPPT:
                type = DocType.AIPPT;
                break;

            case R.id.llTemplateCreate:
                type = DocType.TEMPLATE;
                break;

            case R.id.tvCreateDocx:
                type = DocType.DOCX;
                break;

            case R.id.tvCreatePptx:
                type = DocType.PPTX;
                break;

            case R.id.tvCreateXlsx:
                type = DocType.XLSX;
                break;

            case R.id.tvCreatePdf:
                type = DocType.PDF;
                break;

            case R.id.tvImportDoc:
                type = DocType.IMPORT;
                break;

            // Cancel returns before the listener call, so no type is reported for it.
            case R.id.tvCancel:
                dismiss();
                return;
        }

        // Dismissal is started before the listener is notified, so whatever the listener opens in
        // response comes after this popup is told to close.
        dismiss();
        if(createDocsListener != null) {
            createDocsListener.onDocTypeSelected(type);
        }
    }

    public void setOnCreateDocsListener(OnCreateDocsListener listener) {
        this.createDocsListener = listener;
    }

    // Popup lifecycle hook: binds the views and their click listeners.
    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        bindClicks();
    }

    public interface OnCreateDocsListener {
        void onDocTypeSelected(DocType type);
    }

    /**
     * Values the listener can receive. onClick here produces only NOTE, TEMPLATE, AIPPT, DOCX,
     * PPTX, XLSX, PDF or IMPORT.
     */
    public enum DocType {
        NOTE,
        TEMPLATE,
        AIPPT,
        DOCX,
        PPTX,
        XLSX,
        PDF,
        SCAN,
        DRAW,
        PROCESS,
        IMPORT;
    }
}
