/*
 * Lists media folders as rows or grid cells, each showing the folder name and how many videos it
 * holds. The grid or list layout is picked from Prefs when a holder is created, and the name color
 * from the saved theme index at each bind. Tapping a folder stores it in AppState.currentFolder
 * and then opens FolderDetailActivity with a slide animation; the intent itself carries no folder
 * data.
 */
package com.video.player.hd.mxplayer.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.activity.FolderDetailActivity;
import com.video.player.hd.mxplayer.folder.FolderInfo;
import com.video.player.hd.mxplayer.kxUtil.Prefs;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private ArrayList<FolderInfo> items = new ArrayList<>();
    Activity activity;

    public FolderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        final FolderInfo item = items.get(position);
        int i = Prefs.getInstance(activity).getThemeIndex();
        // Indexes outside 0..10 fall back to 0; theme 0 gets white folder names and every other
        // theme black ones.
        if (i < 0 || i > 10) {
            i = 0;
        }
        if (i == 0) {
            holder.txtFolderName.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.txtFolderName.setTextColor(activity.getResources().getColor(R.color.black));
        }
        holder.txtFolderName.setText(item.getName());
        // The count is the number of videos, a space and the localized video word; a folder with
        // 12 videos shows "12 " followed by that string.
        holder.txtFolderSize.setText(String.valueOf(item.getVideos().size()).concat(" ").concat(activity.getString(R.string.video)));

        holder.rootView.setOnClickListener(v -> {
            // Set before startActivity, so the chosen folder is already in AppState when the
            // detail screen is launched.
            AppState.getInstance().currentFolder = item;
            Intent intent = new Intent(activity, FolderDetailActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
        });

    }

    public void setItems(ArrayList<FolderInfo> items) {
        if (items == null) items = new ArrayList<FolderInfo>();
        // RecyclerView hears a remove of the old count and then an insert of the new count; 4 old
        // and 7 new folders give remove(0, 4) then insert(0, 7), and a null argument leaves the
        // list empty.
        int currentSize = this.items.size();
        if (currentSize != 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyItemRangeRemoved(0, currentSize);
        } else {
            this.items.addAll(items);
        }
        notifyItemRangeInserted(0, items.size());

    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = null;
        // The grid preference is read each time a holder is created, so holders built earlier keep
        // the layout they were inflated with.
        if (Prefs.getInstance(activity).isGridView()) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_grid, viewGroup, false);
            return new FolderViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder, viewGroup, false);
            return new FolderViewHolder(itemView);
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtFolderName;
        protected TextView txtFolderSize;
        View rootView;

        public FolderViewHolder(View view) {
            super(view);
            rootView = view;
            txtFolderName = (TextView) view.findViewById(R.id.txtFolderName);
            txtFolderSize = (TextView) view.findViewById(R.id.txtFolderSize);
        }
    }
}
