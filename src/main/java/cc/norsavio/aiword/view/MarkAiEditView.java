/*
 * Bottom popup for starting an AI generation. Three tabs choose a mode, a text box takes a theme
 * or description, and an optional preview row shows an attached file. onCreate binds the views,
 * resets the state and then sets the click listeners. The selected tab is kept in selectedTab as
 * 0, 1 or 2, and updateTabStyles redraws the tabs from it. Generate, submit and clear-file clicks
 * report that index, and for submit the text, to OnMarkAiEditListener.
 */
package cc.norsavio.aiword.view;

import app.util.DensityUtils;
import app.util.ToastUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.aiword.R;
import cc.norsavio.viewlib.view.ClearEditText;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class MarkAiEditView extends BottomPopupView implements View.OnClickListener {

    public TextView noteTab;
    public TextView aiTab;
    public TextView templateTab;
    public ClearEditText inputEditText;
    public LinearLayout filePreviewContainer;
    public ImageView fileIcon;
    public TextView fileNameText;
    public ImageView clearFileButton;
    public ImageView generateButton;
    public ImageView submitButton;

    /**
     * 0 is noteTab, 1 is aiTab and 2 is templateTab; updateTabStyles treats any other value as 0.
     */
    public int selectedTab = 0;

    public OnMarkAiEditListener listener;

    public MarkAiEditView(@NonNull Context context) {
        super(context);
    }

    /**
     * Needs the views bound, so onCreate runs it right after initViews. Unlike reset(), it also
     * caps the file name width at the app width minus 240 dp in pixels. For example, a
     * 1080-pixel-wide app where 240 dp converts to 720 pixels leaves 360 pixels for the name.
     */
    public final void resetState() {
        selectedTab = 0;
        updateTabStyles();

        inputEditText.setText("");

        showFilePreview("", false);

        fileNameText.setMaxWidth(XPopupUtils.getAppWidth(getContext())
                - (int) DensityUtils.dp2px(getContext(), 240.0F));
    }

    /**
     * Returns the popup to the first tab, an empty input and a hidden file preview. It keeps the
     * name width set earlier by resetState.
     */
    public void reset() {
        // Does nothing until the views are bound, since the fields are still null before onCreate() runs.
        if(filePreviewContainer == null) {
            return;
        }

        selectedTab = 0;
        updateTabStyles();
        inputEditText.setText("");

        showFilePreview("", false);
    }

    public final void initViews() {
        noteTab = (TextView) findViewById(R.id.noteTab);
        aiTab = (TextView) findViewById(R.id.aiTab);
        templateTab = (TextView) findViewById(R.id.templateTab);
        inputEditText = (ClearEditText) findViewById(R.id.etThemeContent);
        filePreviewContainer = (LinearLayout) findViewById(R.id.llUploadDoc);
        fileIcon = (ImageView) findViewById(R.id.ivUploadDocIcon);
        fileNameText = (TextView) findViewById(R.id.tvUploadDocName);
        clearFileButton = (ImageView) findViewById(R.id.ivUploadDocClear);
        generateButton = (ImageView) findViewById(R.id.generateButton);
        submitButton = (ImageView) findViewById(R.id.submitButton);
    }

    public final void bindClicks() {
        noteTab.setOnClickListener(this);
        aiTab.setOnClickListener(this);
        templateTab.setOnClickListener(this);

        generateButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        clearFileButton.setOnClickListener(this);
    }

    /**
     * First gives all three tabs the unselected border, grey text and normal weight. Then it
     * styles only the tab that selectedTab points at, so exactly one tab looks selected after each
     * call.
     */
    public final void updateTabStyles() {
        noteTab.setBackgroundResource(R.drawable.language_tag_border);
        aiTab.setBackgroundResource(R.drawable.language_tag_border);
        templateTab.setBackgroundResource(R.drawable.language_tag_border);

        noteTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey));
        aiTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey));
        templateTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey));

        noteTab.getPaint().setFakeBoldText(false);
        aiTab.getPaint().setFakeBoldText(false);
        templateTab.getPaint().setFakeBoldText(false);

        TextView selectedTabView = noteTab;
        if(selectedTab == 2) {
            selectedTabView = templateTab;
        } else if(selectedTab == 1) {
            selectedTabView = aiTab;
        }

        selectedTabView.setBackgroundResource(R.drawable.language_selected_tag_border);
        selectedTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        selectedTabView.getPaint().setFakeBoldText(true);
    }

    /**
     * A null or empty name hides the row and sets the no-file hint; any other name shows the row
     * with an icon. When isUrl is true, the image icon is used whatever the name. Otherwise the
     * suffix is matched without regard to case: "Notes.Docx" ends with ".DOCX" once upper-cased
     * and gets the docx icon, while a name with no listed suffix gets the unknown icon.
     */
    public void showFilePreview(String name, Boolean isUrl) {
        if(filePreviewContainer == null) {
            return;
        }

        if(!TextUtils.isEmpty(name)) {
            filePreviewContainer.setVisibility(View.VISIBLE);
            fileNameText.setText(name);

            if (isUrl) {
                fileIcon.setImageResource(R.mipmap.icon_png);
            } else {
                if (name.toUpperCase().endsWith(".DOC")
                        || name.toUpperCase().endsWith(".DOCX")) {
                    fileIcon.setImageResource(R.mipmap.icon_docx);
                } else if (name.toUpperCase().endsWith(".PDF")) {
                    fileIcon.setImageResource(R.mipmap.icon_pdf);
                } else if (name.toUpperCase().endsWith(".MD")) {
                    fileIcon.setImageResource(R.mipmap.icon_md);
                } else if (name.toUpperCase().endsWith(".TXT")) {
                    fileIcon.setImageResource(R.mipmap.icon_png);
                } else {
                    fileIcon.setImageResource(R.mipmap.icon_unknown);
                }
            }

            // The hint set here for the file-attached state differs from the one set when the row
            // is hidden.
            inputEditText.setHint("输入更多描述内容");
        } else {
            filePreviewContainer.setVisibility(View.GONE);
            inputEditText.setHint("输入主题，生成PPT");
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.mark_ai_edit_view;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.noteTab) {
            selectedTab = 0;
            updateTabStyles();
        } else if(view.getId() == R.id.aiTab) {
            selectedTab = 1;
            updateTabStyles();
        } else if(view.getId() == R.id.templateTab) {
            selectedTab = 2;
            updateTabStyles();
        } else if(view.getId() == R.id.generateButton) {
            if(listener != null) {
                listener.onGenerate(selectedTab);
            }
        } else if(view.getId() == R.id.submitButton) {
            // Text is required only when no file is shown. With a file attached, empty text is
            // allowed and reaches onSubmit as "".
            if(filePreviewContainer.getVisibility() == View.GONE && TextUtils.isEmpty(inputEditText.getText())) {
                ToastUtils.show(getContext(), "请输入主题");

                return;
            }

            if(listener != null) {
                listener.onSubmit(selectedTab, inputEditText.getText().toString());
            }
        } else if(view.getId() == R.id.ivUploadDocClear) {
            // The row is hidden here whether or not a listener is set; the listener is told only
            // afterwards.
            showFilePreview("", false);

            if(listener != null) {
                listener.onClearFile();
            }
        }
    }

    public void setOnMarkAiEditListener(OnMarkAiEditListener listener) {
        this.listener = listener;
    }

    // Popup lifecycle hook: binds the views, resets the state and sets the click listeners.
    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        resetState();
        bindClicks();
    }

    /**
     * type is the selectedTab index, 0 to 2.
     */
    public interface OnMarkAiEditListener {
        void onGenerate(int type);
        void onSubmit(int type, String text);
        void onClearFile();
    }
}
