/*
 * Displays the details of one spreadsheet formula, chosen by the "tag" string passed in the
 * launching Intent. onCreate inflates the layout, binds the title bar and the three title/body
 * text pairs, and reads the tag. It then scans the bundled json/sheet_formulas.json array for the
 * first object whose tag matches. That object's name becomes the screen title, and its example,
 * explain and desc strings fill the matching text views. Fields that are absent or empty leave the
 * layout's own text in place.
 */
package cc.norsavio.sheetlib.activity;

import app.util.AssetUtils;
import app.util.FontUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.sheetlib.R;
import cc.norsavio.viewlib.view.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetFormulaIntroActivity extends AppCompatActivity implements TopTitleView.TopTitleListener {
    public TopTitleView topTitleView;
    public TextView exampleTitleView,exampleView;
    public TextView explainTitleView,explainView;
    public TextView descTitleView,descView;

    /**
     * Set from the Intent in initData. loadFormula runs only when this is non-empty, so the
     * tag.equals call there never sees null.
     */
    public String tag;

    public final void initViews() {
        topTitleView = findViewById(R.id.topTitleView);
        exampleTitleView = findViewById(R.id.tvExampleTitle);
        exampleView = findViewById(R.id.tvExample);
        explainTitleView = findViewById(R.id.tvExplainTitle);
        explainView = findViewById(R.id.tvExplain);
        descTitleView = findViewById(R.id.tvDescTitle);
        descView = findViewById(R.id.tvDesc);
        FontUtils.applyFakeBold(exampleTitleView);
        FontUtils.applyFakeBold(explainTitleView);
        FontUtils.applyFakeBold(descTitleView);
    }

    public final void loadFormula() {
        String strJson = AssetUtils.readAssetText(this, "json/sheet_formulas.json");
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONArray formulas = new JSONArray(strJson);
                if (formulas.length() > 0) {
                    int len = formulas.length();
                    // This is a linear scan, and the break stops it at the first match, so a
                    // duplicated tag shows only its earliest entry. If nothing matches, nothing on
                    // screen changes. An array element that is not an object makes getJSONObject
                    // throw, which silently ends the whole scan.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = formulas.getJSONObject(i);
                        if (jsonObject != null && jsonObject.has("tag")
                                && tag.equals(jsonObject.getString("tag"))) {
                            if (jsonObject.has("name") && !TextUtils.isEmpty(jsonObject.getString("name"))) {
                                topTitleView.setAppTitle(jsonObject.getString("name"));
                            }
                            // 示例
                            if (jsonObject.has("example") && !TextUtils.isEmpty(jsonObject.getString("example"))) {
                                exampleView.setText(jsonObject.getString("example"));
                            }
                            // 解析
                            if (jsonObject.has("explain") && !TextUtils.isEmpty(jsonObject.getString("explain"))) {
                                explainView.setText(jsonObject.getString("explain"));
                            }
                            // 详情
                            if (jsonObject.has("desc") && !TextUtils.isEmpty(jsonObject.getString("desc"))) {
                                descView.setText(jsonObject.getString("desc"));
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException ignore) {

            }
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMoreClick() {

    }

    public final void initData() {
        // A missing extra yields null, which TextUtils.isEmpty treats as empty, so the screen
        // keeps its layout text and the default title.
        tag = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(tag)) {
            loadFormula();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_formula_intro);
        initViews();
        initData();
        bindListeners();
    }

    public final void bindListeners() {
        topTitleView.setOnTopTitleListener(this);
    }
}
