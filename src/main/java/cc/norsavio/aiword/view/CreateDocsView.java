package cc.norsavio.aiword.view;

import app.util.FontUtils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.aiword.R;

import com.lxj.xpopup.core.BottomPopupView;

/**
 * Bottom sheet for picking a document type; the choice goes to the listener after the sheet
 * closes.
 */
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

    public OnCreateDocsListener createDocsListener;

    public CreateDocsView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.create_docs_view;
    }

    public final void initViews() {
        noteContainer = (LinearLayout)findViewById(R.id.noteContainer);
        titleText = (TextView)findViewById(R.id.docsTitleText);
        templateContainer = (LinearLayout)findViewById(R.id.templateContainer);
        aiPptContainer = (LinearLayout)findViewById(R.id.aiPptContainer);
        importContainer = (LinearLayout)findViewById(R.id.importContainer);
        subtitleText = (TextView)findViewById(R.id.subtitleText);
        docxText = (TextView)findViewById(R.id.docxText);
        pptxText = (TextView)findViewById(R.id.pptxText);
        xlsxText = (TextView)findViewById(R.id.xlsxText);
        pdfText = (TextView)findViewById(R.id.pdfText);
        importText = (TextView)findViewById(R.id.importText);
        // scanText is bound to the cancelView id, so a click on it reaches onClick with that id.
        scanText = (TextView)findViewById(R.id.cancelView);

        FontUtils.applyFont(titleText);
        FontUtils.applyFont(subtitleText);
    }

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
        switch (view.getId()) {
            case R.id.aiPptContainer:
                type = DocType.AIPPT;
                break;

            case R.id.templateContainer:
                type = DocType.TEMPLATE;
                break;

            case R.id.docxText:
                type = DocType.DOCX;
                break;

            case R.id.pptxText:
                type = DocType.PPTX;
                break;

            case R.id.xlsxText:
                type = DocType.XLSX;
                break;

            case R.id.pdfText:
                type = DocType.PDF;
                break;

            case R.id.importText:
                type = DocType.IMPORT;
                break;
        }

        // The sheet is closed before the listener runs, so the listener sees it already
        // dismissing.
        n();
        if(createDocsListener != null) {
            createDocsListener.onDocTypeSelected(type);
        }
    }

    public void setOnCreateDocsListener(OnCreateDocsListener listener) {
        this.createDocsListener = listener;
    }

    // Popup lifecycle hook: binds the views and their click listeners.
    @Override
    public void y() {
        super.y();
        initViews();
        bindClicks();
    }

    public interface OnCreateDocsListener {
        void onDocTypeSelected(DocType type);
    }

    /**
     * SCAN, DRAW and PROCESS are never produced by onClick in this class.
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
