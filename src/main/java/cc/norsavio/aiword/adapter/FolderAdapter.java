/*
 * Lists folders in a RecyclerView, one row each, with dividers set so the first row has a top line
 * and the last row has no bottom line. Each row's container and its more button carry the row
 * position as a tag. onClick hands that position to the listener, which tells the two apart by the
 * clicked view.
 */
package cc.norsavio.aiword.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.ActivityCallbacks;

import cc.norsavio.aiword.R;
import cc.norsavio.lib.bean.FolderBean;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewholder> implements View.OnClickListener {

    public List<FolderBean> folders;
    public Context context;
    public ActivityCallbacks listener;
    /**
     * When true, the more button is hidden on every row; it is unboxed in onBindViewHolder.
     */
    public Boolean hideActions;

    public class FolderViewholder extends RecyclerView.ViewHolder {

        public View root;

        public TextView nameText;
        public View bottomDivider;
        public View topDivider;

        public RelativeLayout itemContainer;
        public ImageButton moreButton;

        public FolderViewholder(View root) {
            super(root);

            this.root = root;
            this.bottomDivider = root.findViewById(R.id.viewLine);
            this.topDivider = root.findViewById(R.id.viewTop);
            this.nameText = (TextView) root.findViewById(R.id.tvFolder);

            this.itemContainer = (RelativeLayout) root.findViewById(R.id.rlFolder);
            this.moreButton = (ImageButton) root.findViewById(R.id.ibtnMore);
        }
    }

    public FolderAdapter(Context context, List<FolderBean> folders, ActivityCallbacks listener, Boolean hideActions) {
        super();
        this.folders = folders;
        this.context = context;
        this.listener = listener;
        this.hideActions = hideActions;
    }

    @Override
    public void onBindViewHolder(FolderViewholder holder, int position) {
        FolderBean folder = this.folders.get(position);

        // Reset on every bind because holders are recycled; the top line comes back only at
        // position 0.
        holder.topDivider.setVisibility(View.GONE);
        if (folder != null) {

            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.VISIBLE);

            // Hidden here when actions are off, and again below for folders whose id is 0 or 1,
            // whatever hideActions says.
            if (this.hideActions) {
                holder.moreButton.setVisibility(View.GONE);
            }

            if (position == 0)
                holder.topDivider.setVisibility(View.VISIBLE);

            // With a single folder, the row shows the top line and no bottom line.
            if (position == this.folders.size() - 1)
                holder.bottomDivider.setVisibility(View.GONE);

            // Setting an empty text clears a name left from the holder's previous binding.
            if (!TextUtils.isEmpty(folder.getName())) {
                holder.nameText.setText(folder.getName());
            } else {
                holder.nameText.setText("");
            }

            if (folder.getId() == 1 || folder.getId() == 0)
                holder.moreButton.setVisibility(View.GONE);


        }

        // Tags and listeners are set even for a null folder, so its row still reports clicks.
        holder.moreButton.setTag(position);
        holder.itemContainer.setTag(position);

        holder.moreButton.setOnClickListener(this);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public FolderViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_item, parent, false);

        return new FolderViewholder(view);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtnMore || v.getId() == R.id.rlFolder) {
            if (v.getTag() != null) {
                // The reported value is the position this holder was last bound at, as stored in
                // the tag.
                int position = (int) v.getTag();

                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        }
    }

}
