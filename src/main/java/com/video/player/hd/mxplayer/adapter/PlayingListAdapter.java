/*
 * Shows the videos of the current playing list, each row with title, duration, path and a Glide
 * thumbnail loaded from the file path. Tapping a row makes that video AppState's current video and
 * asks the video service to play it from the start. The remove button drops the row and hands the
 * adapter's own list object to AppState.playlist, so the adapter and AppState then share one list.
 * setItems replaces the contents and reports the change to RecyclerView as a remove of the old
 * range followed by an insert of the new one.
 */
package com.video.player.hd.mxplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.PlayingViewHolder>{
    /**
     * Owned by the adapter; setItems copies the caller's elements into it rather than keeping the
     * caller's list object.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    Activity activity;
    public PlayingListAdapter(Activity activity) {
        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PlayingViewHolder holder, final int position) {
    final VideoItem item = items.get(position);
        holder.txtVideoTitle.setText(item.getTitle());
        holder.txtVideoDuration.setText(item.getDuration());
        Glide.with(activity.getApplicationContext()).load(item.getPath()).into(holder.thumbnail);
        holder.txtVideoPath.setText(item.getPath());
        holder.rootView.setOnClickListener(v -> {
            AppState.getInstance().currentVideo = item;
            // 0L starts playback from the beginning, not from AppState.playPosition.
            AppState.getInstance().videoService.play(0L, false);

        });
        // After the removal the same list is published to AppState.playlist and then passed back
        // into setItems, which rebuilds every row from a copy of that list.
        holder.btnRemove.setOnClickListener(v -> {
            items.remove(position);
            notifyItemRemoved(position);
            AppState.getInstance().playlist = items;
            setItems(items);
        });

    }
    public void setItems(ArrayList<VideoItem> items) {
        if (items == null) items = new ArrayList<VideoItem>();
        // The copy is needed because callers such as the remove button pass this.items itself, and
        // the clear() below would otherwise empty the source before addAll reads it. Example: with
        // 3 old rows and 5 new ones, RecyclerView hears remove(0, 3) and then insert(0, 5); a null
        // argument ends with an empty list and insert(0, 0).
        ArrayList<VideoItem> filterItem = new ArrayList<>(items);
        int currentSize = this.items.size();
        if (currentSize != 0) {
            this.items.clear();
            this.items.addAll(filterItem);
            notifyItemRangeRemoved(0, currentSize);
        }else{
            this.items.addAll(filterItem);
        }
        notifyItemRangeInserted(0, filterItem.size());

    }
    @Override
    public PlayingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_playing,null);
        PlayingViewHolder viewHolder = new PlayingViewHolder(itemView);
        return viewHolder;
    }
    public class PlayingViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected MaterialIconView btnRemove;
        protected TextView txtVideoPath;
        protected TextView txtVideoTitle;
        protected ImageView thumbnail;
        protected TextView txtVideoDuration;
        public PlayingViewHolder(View view) {
            super(view);
            rootView = view;
            txtVideoPath = (TextView)view.findViewById(R.id.txtVideoPath);
            txtVideoTitle = (TextView)view.findViewById(R.id.txtVideoTitle);
            thumbnail = (ImageView)view.findViewById(R.id.imageView);
            txtVideoDuration = (TextView)view.findViewById(R.id.txtVideoDuration);
            btnRemove = (MaterialIconView)view.findViewById(R.id.btn_remove_to_playingList);

        }
    }
}
