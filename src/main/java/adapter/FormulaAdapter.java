package adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.activity.SheetFormulaIntroActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the formula list (asset json/sheet_formulas.json): the formula's tag and name, and a
 * help icon that opens SheetFormulaIntroActivity for that tag.
 */
public class FormulaAdapter extends BaseAdapter {
    public JSONArray formulas;

    public FormulaAdapter(JSONArray formulas) {
        this.formulas = formulas;
    }

    @Override
    public int getCount() {
        return formulas == null ? 0 : formulas.length();
    }

    @Override
    public Object getItem(int position) {
        return formulas.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_formula_item, parent, false);
        JSONObject formula = formulas.optJSONObject(position);
        String tag = formula == null ? "" : formula.optString("tag");
        String name = formula == null ? "" : formula.optString("name");
        TextView nameText = view.findViewById(R.id.tvName);
        nameText.setText(name.isEmpty() ? tag : tag + "  " + name);
        ImageView helpIcon = view.findViewById(R.id.ivHelp);
        // The icon takes its own click, so tapping the row still picks the formula.
        helpIcon.setFocusable(false);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SheetFormulaIntroActivity.class);
                intent.putExtra("tag", tag);
                v.getContext().startActivity(intent);
            }
        });
        return view;
    }
}
