/*
 * Lists videos in a grid or list layout chosen from Prefs, binding thumbnails, titles, durations,
 * selection highlight and per-position card margins. A row tap writes the adapter's list, the
 * tapped video and a start position of 0 into AppState, then either plays and opens
 * PlayVideoActivity, routes through the overlay permission check in popup mode, or toggles
 * selection when AppState.selectionMode is on. The option icon opens a bottom sheet whose entries
 * play in a popup, play audio only, share, rename, show file info or delete the file. Deleting
 * removes the item from both this adapter and MainFragment.videoList.
 */
package com.video.player.hd.mxplayer.adapter2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.activity.BaseActivity;
import com.video.player.hd.mxplayer.activity.PlayVideoActivity;
import com.video.player.hd.mxplayer.files.RenameDialogFragment;
import com.video.player.hd.mxplayer.fragment.MainFragment;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {


    /**
     * This list object itself is assigned to AppState.playlist on taps and play options, so later
     * changes to it are also seen through AppState.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    Activity activity;

    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills the info layout with strings taken from the item; only the format is derived, from the
     * file path through FileUtils.getFormat.
     */
    private void showVideoInfo(VideoItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.content_video_info, null);
        ((TextView) view.findViewById(R.id.txtVideoTitle)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.txtLocation_value)).setText(item.getPath());
        ((TextView) view.findViewById(R.id.txtFormat_value)).setText(FileUtils.getFormat(item.getPath()));
        ((TextView) view.findViewById(R.id.txtDuration_value)).setText(item.getDuration());
        ((TextView) view.findViewById(R.id.txtDateAdded_value)).setText(item.getDateAdded());
        ((TextView) view.findViewById(R.id.txtFileSize_value)).setText(item.getSize());
        ((TextView) view.findViewById(R.id.txResolution_value)).setText(item.getResolution());
        builder.setView(view);
        builder.create().show();
    }

    /**
     * path is the file path used by the share option; the other options work on item.
     */
    private void showOptionsDialog(VideoItem item, String path) {

        // Each option listener closes over item and the sheet, so the actions work on the video
        // whose option icon was pressed.
        final View view = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        ((LinearLayout) view.findViewById(R.id.option_play_popup)).setOnClickListener(view2 -> {
            // Current video and playlist are stored first, so they are set before BaseActivity's
            // overlay permission check runs; a host that is not a BaseActivity only gets the state
            // change and the dismiss.
            AppState.getInstance().currentVideo = item;
            AppState.getInstance().playlist = VideoAdapter.this.items;
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).checkOverlayPermission(activity, true);
            }
            bottomSheetDialog.dismiss();
        });
        ((LinearLayout) view.findViewById(R.id.option_play_audio)).setOnClickListener(view2 -> {
            // The audio-only flag is saved before playback starts; like a row tap, playback
            // starts the video from 0.
            Prefs.getInstance(activity).setPlayAudio(true);
            AppState.getInstance().playlist = items;
            AppState.getInstance().currentVideo = item;
            AppState.getInstance().playPosition = 0L;
            AppState.getInstance().videoService.play(AppState.getInstance().playPosition, false);
            bottomSheetDialog.dismiss();
        });
        ((LinearLayout) view.findViewById(R.id.option_share)).setOnClickListener(view2 -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            String id = activity.getPackageName();
            // The content URI authority is the package name plus ".provider", so it has to match a
            // FileProvider registered under that authority, or getUriForFile throws.
            Uri uriForFile = FileProvider.getUriForFile(activity, id + ".provider", new File(path));
            // Grants the receiving app read access to the content URI for this share.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.putExtra(Intent.EXTRA_TEXT, "I\u2019ve use this Application. Download on Google Play......https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            // With no app able to take the share, the exception is swallowed and nothing is shown.
            try {
                activity.startActivity(Intent.createChooser(intent, "Share Video..."));
            } catch (ActivityNotFoundException ignored) {
            }
        });
        ((LinearLayout) view.findViewById(R.id.option_rename)).setOnClickListener(view2 -> {
            // The adapter and item are handed to the rename dialog; the cast assumes the host is
            // an AppCompatActivity, as getSupportFragmentManager needs.
            RenameDialogFragment.newInstance(activity, null, VideoAdapter.this, item).show(((AppCompatActivity) activity).getSupportFragmentManager(), "");
            bottomSheetDialog.dismiss();
        });
        ((LinearLayout) view.findViewById(R.id.option_info)).setOnClickListener(view2 -> {
            // The sheet is closed before the info dialog opens, so the two never overlap.
            bottomSheetDialog.dismiss();
            showVideoInfo(item);
        });
        ((LinearLayout) view.findViewById(R.id.option_delete)).setOnClickListener(view2 -> {
            bottomSheetDialog.dismiss();
            MaterialDialog.Builder deleteVideoDialog = new MaterialDialog.Builder(activity);
            deleteVideoDialog.title(activity.getString(R.string.delete_video));
            deleteVideoDialog.content(activity.getString(R.string.confirm));
            deleteVideoDialog.positiveText(activity.getString(R.string.confirm_delete));
            deleteVideoDialog.negativeText(activity.getString(R.string.confirm_cancel));
            deleteVideoDialog.onPositive((dialog, which) -> {
                File file = new File(item.getPath());
                // The lists change only when the file exists and delete() succeeds; otherwise both
                // lists stay untouched and the dialog simply closes.
                if (file.exists() && file.delete()) {
                    items.remove(item);
                    MainFragment.videoList.remove(item);
                    // A full refresh is used because only the item, not its position, is known
                    // here.
                    notifyDataSetChanged();
                }
            });
            deleteVideoDialog.onNegative((dialog, which) -> dialog.dismiss());
            deleteVideoDialog.show();
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    private boolean isValidPosition(List<VideoItem> list, int i) {
        if (list.size() >= i && i >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        final VideoItem item = items.get(position);
        // In grid cells the title view shows the duration; list rows show the title.
        if (Prefs.getInstance(activity).isGridView()) {
            holder.txtTitle.setText(item.getDuration());
        } else {
            holder.txtTitle.setText(item.getTitle());
        }
        holder.txtDuration.setText(item.getDuration());
        // Glide loads the thumbnail straight from the file path.
        Glide.with(activity).load(item.getPath()).into(holder.imgThumbnail);
        // A recycled holder may carry another item's highlight, so each bind sets its own.
        holder.rootView.setBackgroundColor(item.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);
        // Grid: the left and right columns get the wider margin on their outer side, the last row a wider bottom margin
        if (Prefs.getInstance(activity).isGridView()) {
            switch (position % 2) {
                case 0:
                    // Example with 4 items: positions 2 and 3 form the last row, so both get a 10
                    // dp bottom margin; with 5 items only position 4 does.
                    if (position == items.size() - 1 || position == items.size() - 2) {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(10), dp(5), dp(5), dp(10));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(10), dp(5), dp(5), dp(5));
                    }
                    holder.cardGrid.requestLayout();
                    break;
                case 1:
                    // Right-column cells get 10 dp on the right, and 10 dp at the bottom only when
                    // they are the last item.
                    if (position == items.size() - 1) {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(10), dp(10));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(10), dp(5));
                    }
                    holder.cardGrid.requestLayout();
                    break;
            }
        } else {
            // In list layout this leads to 5 dp margins on every side for every row.
            switch (position % 1) {
                case 0:
                    if (position == items.size() - 1) {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(5), dp(5));
                    } else if (position == items.size() - 2) {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(5), dp(5));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(5), dp(5));
                    }
                    holder.cardGrid.requestLayout();
                    break;
                case 1:
                    if (position == items.size() - 1) {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(5), dp(5));
                    } else {
                        ((ViewGroup.MarginLayoutParams) holder.cardGrid.getLayoutParams()).setMargins(dp(5), dp(5), dp(10), dp(5));
                    }
                    holder.cardGrid.requestLayout();
                    break;
            }
        }



        // Playlist, current video and a start position of 0 are stored before any check, so they
        // change even when the early return below is taken.
        holder.rootView.setOnClickListener(v -> {
            Log.d("click","container");
            AppState.getInstance().playlist = items;
            AppState.getInstance().currentVideo = item;
            AppState.getInstance().playPosition = 0L;
            // Without a player nothing else happens: no playback, no selection toggle, no
            // setPressed reset.
            if (AppState.getInstance().getPlayer() == null)
                return;

            // Outside selection mode a tap plays the video; inside it, a tap toggles the row's
            // selection.
            if (!AppState.getInstance().selectionMode) {
                Log.d("click","multiselectenable");
                if (!AppState.getInstance().isPopupMode()) {
                    // Playback is started from playPosition, which was just reset to 0, before
                    // PlayVideoActivity opens.
                    AppState.getInstance().videoService.play(AppState.getInstance().playPosition, false);
                    Intent intent2 = new Intent(activity, PlayVideoActivity.class);
                    activity.startActivity(intent2);
                    if(AppState.getInstance().videoService != null)
                        AppState.getInstance().videoService.startPlayback();
                } else {
                    ((BaseActivity) activity).checkOverlayPermission(activity, true);
                }

            } else if(isValidPosition(items,position) && !items.get(position).isLocked()){
                // Multi-select: toggle this item's selection
                Log.d("click","check error");
                // Locked items cannot be toggled; the transparent background clears the highlight.
                item.setSelected(!item.isSelected());
                holder.rootView.setBackgroundColor(item.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);
                // Lets a BaseActivity host refresh its subtitle after the selection changes.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).updateSubtitle();
                }
            }
            try{
                // Runs after either branch, so every completed tap leaves the item with pressed
                // cleared.
                item.setPressed(false);
            }catch (IndexOutOfBoundsException ee){
                ee.printStackTrace();
            }

        });
        holder.imgOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Log.d("folderiten", "" + items.get(position).getPath());
                // The path is read from the list at click time using the bound position and is
                // used only by the share option.
                String path = items.get(position).getPath();
                showOptionsDialog(item, path);

            }
        });


    }

    public void setItems(ArrayList<VideoItem> items) {
        if (items == null) items = new ArrayList<VideoItem>();
        // The copy keeps the data when the argument is this adapter's own list, which clear()
        // would otherwise empty. Example: 10 old and 6 new videos give remove(0, 10) then
        // insert(0, 6); a null argument leaves an empty list.
        ArrayList<VideoItem> filterItem = new ArrayList<>(items);
        int currentSize = this.items.size();
        if (currentSize != 0) {
            this.items.clear();
            this.items.addAll(filterItem);
            notifyItemRangeRemoved(0, currentSize);
        } else {
            this.items.addAll(filterItem);
        }
        notifyItemRangeInserted(0, filterItem.size());

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The grid preference is read per holder creation, so a holder keeps the layout it was
        // inflated with.
        boolean isGrid = Prefs.getInstance(activity).isGridView();
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(isGrid ? R.layout.all_video_adapter_grid : R.layout.all_video_adapter_list, viewGroup, false);
        return new VideoViewHolder(itemView);



    }


    /**
     * Both layouts are read through the same view ids, which the binding and margin code rely on
     * for either mode.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView txtTitle;
        TextView txtDuration;
        ImageView imgOption;
        CardView cardGrid;
        LinearLayout listLayout;
        ImageView imgThumbnail;


        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            txtTitle = (TextView) view.findViewById(R.id.tv_allvideo_title_grid);
            txtDuration = (TextView) view.findViewById(R.id.tv_allvideo_duration_grid);
            imgOption = (ImageView) view.findViewById(R.id.iv_allvideo_nonscroll);
            imgThumbnail = (ImageView) view.findViewById(R.id.iv_allvideo_grid);
            cardGrid = (CardView) view.findViewById(R.id.ln_grid);
            // Theme colors are applied once, when the holder is built, and only to list rows; grid
            // holders keep their layout's colors.
            if (!Prefs.getInstance(activity).isGridView()) {
                int i = Prefs.getInstance(activity).getThemeIndex();
                // Indexes outside 0..10 fall back to 0, the dark theme, which also turns the
                // title, duration and option icon white.
                if (i < 0 || i > 10) {
                    i = 0;
                }
                listLayout = (LinearLayout) view.findViewById(R.id.ln_list_main);
                if (i == 0) {
                    listLayout.setBackgroundResource(R.color.black);
                    txtTitle.setTextColor(activity.getResources().getColor(R.color.white));
                    txtDuration.setTextColor(activity.getResources().getColor(R.color.white));
                    imgOption.setColorFilter(activity.getResources().getColor(R.color.white));
                } else if (i == 1) {
                    listLayout.setBackgroundResource(R.color.nice_green_light);
                } else if (i == 2) {
                    listLayout.setBackgroundResource(R.color.nice_pink_light);
                } else if (i == 3) {
                    listLayout.setBackgroundResource(R.color.nice_pink1_light);
                } else if (i == 4) {
                    listLayout.setBackgroundResource(R.color.nice_pink2_light);
                } else if (i == 5) {
                    listLayout.setBackgroundResource(R.color.nice_blue_light);
                } else if (i == 6) {
                    listLayout.setBackgroundResource(R.color.nice_red_light);
                } else if (i == 7) {
                    listLayout.setBackgroundResource(R.color.nice_pink3_light);
                } else if (i == 8) {
                    listLayout.setBackgroundResource(R.color.nice_green1_light);
                } else if (i == 9) {
                    listLayout.setBackgroundResource(R.color.nice_purple_light);
                } else {
                    // Index 10, the last one left after the checks above, gets the yellow
                    // background.
                    listLayout.setBackgroundResource(R.color.nice_yellow_light);
                }
            }
        }
    }


    /**
     * Scales by the display density: at density 2, dp(10) returns 20 px.
     */
    public int dp(int value) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, dp(5) is 7.5 and becomes 8.
        return (int) Math.round((float) value * density);
    }
}
