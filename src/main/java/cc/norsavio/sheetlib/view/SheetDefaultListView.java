/*
 * Shows the sheets as a horizontal list with an add-sheet button. setListDatas builds a
 * SheetAdapter over the names and passes this view as its ActivityCallbacks, so item taps and long
 * presses come back to onItemClick and onItemLongClick, which forward the position to the
 * listener. setSelectPos marks and scrolls to a sheet. It needs setListDatas to have run first,
 * since the adapter is only created there.
 */
package cc.norsavio.sheetlib.view;

import callback.ActivityCallbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.adapter.SheetAdapter;

import java.util.List;

public class SheetDefaultListView extends SheetBaseView implements ActivityCallbacks {

    public SheetAdapter sheetAdapter;
    public RecyclerView sheetRecycler;
    public RelativeLayout addSheetButton;
    public LinearLayoutManager layoutManager;
    public RelativeLayout addSheetContainer;



    public SheetDefaultListView(Context context) {
        this(context, null);
    }

    public SheetDefaultListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_list_view, this);

        bindViews();

        setupClickListeners();

    }

    public final void bindViews(){

        addSheetContainer = findViewById(R.id.rlAddSheetContainer);
        addSheetButton = findViewById(R.id.rlAddSheet);

        sheetRecycler = findViewById(R.id.recyclerSheets);
        // Horizontal orientation lays the sheet items out in a single scrolling row.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sheetRecycler.setLayoutManager(layoutManager);
    }

    public final void setupClickListeners() {
        addSheetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        // Only the add button is wired to this handler, so any other id does nothing.
        if (view.getId() == R.id.rlAddSheet) {


            listener.addSheet();


        }

    }

    @Override
    public void onItemClick(View view, int position) {

        if (listener == null) {
            return;
        }

        // Tap selects the sheet at position; long-press selects it and opens the rename/delete
        // menu through onListItemClick.
        listener.setSheetIndex(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {

        if (listener == null) {
            return;
        }

        listener.onListItemClick(position);
    }

    @Override
    public void setSelectPos(int position) {

        // Throws NullPointerException if no adapter exists yet; scrolling afterwards brings the
        // selected item into view.
        sheetAdapter.setSelectedPosition(position);
        sheetRecycler.scrollToPosition(position);

    }

    @Override
    public void setListDatas(List<?> names) {
        super.setListDatas(names);

        // Each call replaces the previous adapter with a new one. The raw List cast passes the
        // names through unchecked, and defaultColor goes to the adapter with them.
        sheetAdapter = new SheetAdapter(getContext(), (List) names, defaultColor, this);
        sheetRecycler.setAdapter(sheetAdapter);
    }


    @Override
    public void setHide(SheetToolAction action) {

        // Only ADDSHEET is handled. GONE hides the whole container and removes its space from the
        // layout.
        if (action == SheetToolAction.ADDSHEET){
            addSheetContainer.setVisibility(GONE);
        }

    }

    @Override
    public void setShow(SheetToolAction action) {

        // Restores the add-sheet container; other actions are ignored.
        if (action == SheetToolAction.ADDSHEET){
            addSheetContainer.setVisibility(VISIBLE);
        }
    }

}
