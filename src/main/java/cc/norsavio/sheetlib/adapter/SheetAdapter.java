/*
 * Backs a RecyclerView list of sheet names, highlights one selected position, and forwards taps to
 * an ActivityCallbacks listener. Each bind first resets the row to a transparent background, the
 * theme text colour and a visible divider. It then hides the dividers around the selection and
 * gives the selected row a white background and selectedColor text. The adapter is the click and
 * long-click handler for every row. Each row layout carries its bound position as a tag so the
 * handlers can report it.
 */
package cc.norsavio.sheetlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;

import cc.norsavio.sheetlib.R;

import java.util.List;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetViewholder> implements  View.OnClickListener, View.OnLongClickListener  {

    public List<String> items;
    public Context context;
    /**
     * Index of the highlighted row. It starts at the first row and changes only through
     * setSelectedPosition.
     */
    public int selectedPosition = 0;
    public int selectedColor;
    public ActivityCallbacks listener;
    
    public SheetAdapter(Context context, List<String> items,
                        int selectColor, ActivityCallbacks listener) {
        this.items = items;
        this.context = context;
        this.selectedColor = selectColor;
        this.listener = listener;
    }

    /**
     * Every property is reset before the special cases because holders are recycled, and a row
     * could otherwise keep an old highlight. Dividers are hidden on the row just before the
     * selection, on the selected row and on the last row. Example: with five items and
     * selectedPosition 2, rows 1, 2 and 4 have no divider, while rows 0 and 3 keep one.
     */
    @Override
    public void onBindViewHolder(@NonNull SheetViewholder holder, int position) {
        holder.getTextView().setBackgroundColor(Color.parseColor("#00000000"));
        holder.getTextView().setTextColor(ContextCompat.getColor(context, R.color.default_theme_color));
        holder.getLineView().setVisibility(View.VISIBLE);
        if (position == selectedPosition-1) {
            holder.getLineView().setVisibility(View.GONE);
        }
        if (position == selectedPosition) {
            holder.getLineView().setVisibility(View.GONE);
            holder.getTextView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.getTextView().setTextColor(selectedColor);
        }
        if (position == items.size()-1) {
            holder.getLineView().setVisibility(View.GONE);
        }
        // A null or empty name skips setText, so a recycled row keeps the text it showed before.
        if (!TextUtils.isEmpty(items.get(position))) {
            holder.getTextView().setText(items.get(position));
        }
        holder.getItemLayout().setTag(position);
        holder.getItemLayout().setOnClickListener(this);
        holder.getItemLayout().setOnLongClickListener(this);
    }

    @NonNull
    @Override
    public SheetViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sheet_default_item, parent, false);
        return new SheetViewholder(view);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, because the old and new selection change, and so do the dividers of
        // the rows just before them.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.rlSheetItem) {
            int position = (int) view.getTag();
            listener.onItemClick(view, position);
        }
    }

    /**
     * Returns true in every case, even with no listener, so the long press is always consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (listener == null) {
            return true;
        }
        if (view.getId() == R.id.rlSheetItem) {
            int position = (int) view.getTag();
            listener.onItemLongClick(view, position);
        }
        return true;
    }

    public class SheetViewholder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RelativeLayout itemLayout;
        public View lineView, itemView;

        public SheetViewholder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;

            textView = itemView.findViewById(R.id.tvSheetText);
            itemLayout = itemView.findViewById(R.id.rlSheetItem);
            lineView = itemView.findViewById(R.id.viewLine);
        }

        public TextView getTextView() { return textView; }
        public RelativeLayout getItemLayout() { return itemLayout; }
        public View getLineView() { return lineView; }

    }
}
