/*
 * Shows a picker of spreadsheet formulas read from the bundled asset json/sheet_formulas.json and
 * returns the picked entry's tag to the screen that launched it. onCreate inflates the layout,
 * looks up the title bar and list, and loads the JSON array into a FormulaAdapter. Only after that
 * does it register this activity as the title and item-click listener. The parsed array stays in
 * formulas so that a clicked position can be mapped back to its JSON object.
 */
package cc.norsavio.sheetlib.activity;

import app.util.AssetUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.sheetlib.R;
import cc.norsavio.viewlib.view.TopTitleView;

import adapter.FormulaAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetFormulaActivity extends AppCompatActivity implements TopTitleView.TopTitleListener, AdapterView.OnItemClickListener {
    public TopTitleView topTitleView;
    public ListView formulaList;
    public FormulaAdapter adapter;
    public JSONArray formulas;

    public final void initViews() {
        topTitleView = findViewById(R.id.topTitleView);
        formulaList = findViewById(R.id.lvFormulas);
    }

    /**
     * Empty asset text leaves formulas null and the list without an adapter. A parse failure is
     * swallowed with the same result. A parsed but empty array is stored, but no adapter is set.
     */
    public final void loadFormulas() {
        String strJson = AssetUtils.readAssetText(this, "json/sheet_formulas.json");
        if (!TextUtils.isEmpty(strJson)) {
            try {
                formulas = new JSONArray(strJson);
                if (formulas.length() > 0) {
                    adapter = new FormulaAdapter(formulas);
                    formulaList.setAdapter(adapter);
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
        loadFormulas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_formula);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check covers clicks that arrive with no loaded array. The list position is
        // used directly as the array index. If an entry has no "tag" key, getString throws, the
        // exception is swallowed, and the screen stays open without setting a result.
        if (formulas != null && position >= 0 && position < formulas.length()) {
            try {
                // Hand the chosen formula tag back to the caller
                Intent result = new Intent();
                JSONObject jsonObject = formulas.getJSONObject(position);

                result.putExtra("tag", jsonObject.getString("tag"));

                // The result uses code 10001, not RESULT_OK. finish() follows so the result is
                // delivered to the caller at once.
                setResult(10001, result);
                finish();
            } catch (JSONException ignore) {

            }
        }
    }

    public final void bindListeners() {
        topTitleView.setOnTopTitleListener(this);
        formulaList.setOnItemClickListener(this);
    }
}
