/*
 * Shows a list of VideoItem rows in a RecyclerView, either as a one-column list or a two-column
 * grid, with Glide thumbnails and a theme background read from Prefs. Row taps and the options
 * sheet write the tapped item, the whole list and a start position into the shared AppState
 * singleton, then start playback through its video service, open the popup player or open
 * PlayVideoActivity. When AppState.selectionMode is on, taps toggle each item's selected flag
 * instead; a long press in FolderDetailActivity turns that mode on. The options sheet can also
 * share, rename, show details or delete the file, and a delete also removes the item from the
 * backing list. setVideos refills that list, and getVideos, countSelected and getSelectedVideos
 * read it.
 */
package com.video.player.hd.mxplayer.adapter2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.video.player.hd.mxplayer.AppState;
import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.activity.BaseActivity;
import com.video.player.hd.mxplayer.activity.FolderDetailActivity;
import com.video.player.hd.mxplayer.activity.PlayVideoActivity;
import com.video.player.hd.mxplayer.activity.SearchActivity;
import com.video.player.hd.mxplayer.files.RenameDialogFragment;
import com.video.player.hd.mxplayer.kxUtil.FileUtils;
import com.video.player.hd.mxplayer.kxUtil.Prefs;
import com.video.player.hd.mxplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One mutable list backs every row; the tap handlers, delete handler and selection queries all
 * read or change that same object, and AppState.playlist is given the same reference.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    /**
     * The field is never reassigned; setVideos clears and refills it, so a reference handed to
     * AppState earlier still sees the new contents.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * The host's runtime type decides behaviour: SearchActivity forces the list layout,
     * FolderDetailActivity enables long-press selection, and BaseActivity hosts get subtitle,
     * overlay and list callbacks.
     */
    Activity activity;

    public VideoListAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The theme colours are applied once, when the holder is built, and are not reapplied in
     * onBindViewHolder, so a recycled holder keeps the colours it was created with.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        protected TextView titleView;
        protected TextView durationView;
        CardView cardView;
        protected ImageView thumbnailView;
        protected ImageView optionButton;
        LinearLayout layoutMain;

        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.txtVideoTitle);
            cardView = view.findViewById(R.id.cv_image_region);
            thumbnailView = view.findViewById(R.id.imageView);
            durationView = view.findViewById(R.id.txtVideoDuration);
            optionButton = view.findViewById(R.id.imageViewOption);
            // The stored theme index is read for every holder but only used in list mode.
            int currentBgColorIndex = Prefs.getInstance(activity).getThemeIndex();
            layoutMain = view.findViewById(R.id.ln_f_video_main);
            // the background colour theme only applies to the list layout
            if (!showsGrid()) {
                // Indexes outside 0..10 fall back to 0; for example a stored 12 gives the black
                // background with white text.
                if (currentBgColorIndex < 0 || currentBgColorIndex > 10) {
                    currentBgColorIndex = 0;
                }

                // Index 0 is the only dark background here, so it is also the only branch that
                // turns the title, duration and option icon white.
                if (currentBgColorIndex == 0) {
                    layoutMain.setBackgroundResource(R.color.black);
                    titleView.setTextColor(activity.getResources().getColor(R.color.white));
                    durationView.setTextColor(activity.getResources().getColor(R.color.white));
                    optionButton.setColorFilter(activity.getResources().getColor(R.color.white));
                } else if (currentBgColorIndex == 1) {
                    layoutMain.setBackgroundResource(R.color.nice_green_light);
                } else if (currentBgColorIndex == 2) {
                    layoutMain.setBackgroundResource(R.color.nice_pink_light);
                } else if (currentBgColorIndex == 3) {
                    layoutMain.setBackgroundResource(R.color.nice_pink1_light);
                } else if (currentBgColorIndex == 4) {
                    layoutMain.setBackgroundResource(R.color.nice_pink2_light);
                } else if (currentBgColorIndex == 5) {
                    layoutMain.setBackgroundResource(R.color.nice_blue_light);
                } else if (currentBgColorIndex == 6) {
                    layoutMain.setBackgroundResource(R.color.nice_red_light);
                } else if (currentBgColorIndex == 7) {
                    layoutMain.setBackgroundResource(R.color.nice_pink3_light);
                } else if (currentBgColorIndex == 8) {
                    layoutMain.setBackgroundResource(R.color.nice_green1_light);
                } else if (currentBgColorIndex == 9) {
                    layoutMain.setBackgroundResource(R.color.nice_purple_light);
                } else {
                    // After the range check only index 10 can reach this branch.
                    layoutMain.setBackgroundResource(R.color.nice_yellow_light);
                }
            }
        }
    }


    /**
     * The same holder class serves both layouts and looks up the same view ids in each.
     */
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
         View view;
        // SearchActivity always inflates the list item, and onBindViewHolder and the holder
        // constructor apply the list rules there too (showsGrid).
        if (!showsGrid()) {
             view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, viewGroup, false);
        } else {
             view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_grid, viewGroup, false);
        }

        return new VideoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        VideoItem video = videos.get(position);
        // In grid mode the title view is filled with the duration string rather than the title.
        if (showsGrid()) {
            videoViewHolder.titleView.setText(video.getDuration());
        } else {
            videoViewHolder.titleView.setText(video.getTitle());


        }
        if (showsGrid()) {
            // In the two-column grid even positions are the left column and odd positions the
            // right, so the outer edge gets 10dp and the inner side 5dp.
            int i = position % 2;
            if (i == 0) {
                // A left cell is in the last row when it is the last item (odd count) or the
                // second to last (even count); with 6 videos, position 4 gets a 10dp bottom
                // margin, and with 5 videos position 4 does.
                if (position == videos.size() - 1 || position == videos.size() - 2) {
                    // last row
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(10), dpToPx(5), dpToPx(5), dpToPx(10));
                } else {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(10), dpToPx(5), dpToPx(5), dpToPx(5));
                }

                // The margins are changed on the existing layout params object, and requestLayout
                // asks for the new layout pass that applies them.
                videoViewHolder.cardView.requestLayout();
            } else if (i != 0) {

                // A right cell is in the last row only when it is the last item; with 6 videos
                // that is position 5, while position 3 keeps a 5dp bottom margin.
                if (position == videos.size() - 1) {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(10));

                } else {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
                }
                videoViewHolder.cardView.requestLayout();
            }

        } else {


            int i = position  % 1;
            if (i == 0) {


                if (position == videos.size() - 1 || position == videos.size() - 2) {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                } else {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                }

                videoViewHolder.cardView.requestLayout();
            } else if (i != 0){
                if (position == videos.size() - 1) {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

                } else {
                    ((ViewGroup.MarginLayoutParams) videoViewHolder.cardView.getLayoutParams()).setMargins(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
                }
                videoViewHolder.cardView.requestLayout();
            }
        }
        // Glide loads the image for the video's file path; the application context ties the
        // request to the app rather than to the activity's lifecycle.
        Glide.with(activity.getApplicationContext())
                .load(video.getPath())
                .into(videoViewHolder.thumbnailView);
        // A recycled holder may carry another video's highlight, so each bind sets its own.
        videoViewHolder.rootView.setBackgroundColor(video.isSelected()
                ? ContextCompat.getColor(activity, R.color.multiselected) : Color.TRANSPARENT);
        // A long press only acts in FolderDetailActivity; elsewhere it is still consumed but
        // changes nothing.
        videoViewHolder.rootView.setOnLongClickListener(
                view -> {
                    if (activity instanceof FolderDetailActivity) {

                        if (video.isSelected())
                            videoViewHolder.rootView.setBackgroundColor(
                                    ContextCompat.getColor(activity, R.color.multiselected));
                        else videoViewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);

                            // selectionMode lives in AppState and this adapter never clears it, so
                            // from here on every row tap toggles selection instead of playing.
                            AppState.getInstance().selectionMode = true;
                            video.setPressed(true);
                            // The selected flag is flipped, so a second long press on the same row
                            // deselects it.
                            video.setSelected(!video.isSelected());

                            if (video.isSelected())
                                videoViewHolder.rootView.setBackgroundColor(
                                        ContextCompat.getColor(activity, R.color.multiselected));
                            else videoViewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);

                        if (activity instanceof BaseActivity)
                            ((BaseActivity) activity).updateSubtitle();
                    }
                    // Returning true consumes the long press, so no click on release toggles the
                    // row back.
                    return true;
                });

        videoViewHolder.rootView.setOnClickListener(
                view -> {
                    // The playlist, current video and a start position of 0 are stored before any
                    // check, so they change even when there is no player or selection mode is on.
                    AppState.getInstance().playlist = this.videos;
                    AppState.getInstance().currentVideo = video;
                    AppState.getInstance().playPosition = 0L;
                    // With no player nothing further happens on a tap: no playback and no
                    // selection toggle.
                    if (AppState.getInstance().getPlayer() == null) {
                        return;
                    }
                    if (!AppState.getInstance().selectionMode) {

                        // Popup mode hands off to the host's overlay-permission check instead of
                        // opening the player screen.
                        if (AppState.getInstance().isPopupMode()) {
                            ((BaseActivity) activity).checkOverlayPermission(activity, true);
                        } else {
                            // Playback starts in the service from playPosition, which was just set
                            // to 0, before PlayVideoActivity is opened and startPlayback is
                            // called.
                            AppState.getInstance().videoService.play(AppState.getInstance().playPosition, false);
                            Intent intent = new Intent(activity, PlayVideoActivity.class);
                            activity.startActivity(intent);
                            if (AppState.getInstance().videoService != null) {
                                AppState.getInstance().videoService.startPlayback();
                            }
                        }
                    } else {
                        // In selection mode the position captured at bind time is checked against
                        // the current list size, and an item whose entry is locked is not toggled.
                        if (isValidPosition(videos, position)) {
                            VideoItem video1 = videos.get(position);
                            if (!video1.isLocked()) {
                                video.setSelected(!video.isSelected());
                                if (video.isSelected())
                                    videoViewHolder.rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.multiselected));
                                else videoViewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);

                                if (activity instanceof BaseActivity) ((BaseActivity) activity).updateSubtitle();
                            }
                        }
                    }
                    try {
                        // Any tap clears the pressed flag that a long press set.
                        video.setPressed(false);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                });
        videoViewHolder.optionButton.setOnClickListener(
                view -> showOptionsDialog(video));
    }

    /**
     * Cập nhật danh sách Video
     *
     * @param listFileVideosWithInfo danh sách video ở dạng VideoItem
     */
    public void setVideos(ArrayList<VideoItem> listFileVideosWithInfo) {
        // use an empty list if listFileVideosWithInfo is null
        if (listFileVideosWithInfo == null) listFileVideosWithInfo = new ArrayList<>();
        // The input is copied into a new list, so later changes to the caller's list do not reach
        // the adapter.
        final ArrayList<VideoItem> newVideos = new ArrayList<>(listFileVideosWithInfo);
        final int oldCount = videos.size();
        // Existing rows are reported removed before the new ones are reported inserted; going from
        // 3 to 5 videos sends remove(0, 3) and then insert(0, 5), while an empty adapter sends
        // only the insert.
        if (oldCount != 0) {
            videos.clear();
            this.videos.addAll(newVideos);
            notifyItemRangeRemoved(0, oldCount);
        } else {
            this.videos.addAll(newVideos);
        }

        notifyItemRangeInserted(0, newVideos.size());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /** Grid when the preference says so, except in SearchActivity, which always lists. */
    private boolean showsGrid() {
        // Prefs is read on every call, so the constructor, onCreateViewHolder and onBindViewHolder
        // each see the current grid setting.
        return !(activity instanceof SearchActivity) && Prefs.getInstance(activity).isGridView();
    }

    public int dpToPx(int dp) {
        // The display density scales dp to px: at density 2, dpToPx(10) returns 20.
        float density = activity.getResources().getDisplayMetrics().density;

        return Math.round((float) dp * density);
    }

    /**
     * Builds a bottom sheet for one video; each option's listener captures that video and the
     * sheet and dismisses the sheet when it is used.
     */
    private void showOptionsDialog(VideoItem video) {


        View vi = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);


        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        vi.findViewById(R.id.option_play_popup)
                .setOnClickListener(
                        view -> {
                            // Popup play sets only the current video and playlist and leaves
                            // playPosition as it was, then asks a BaseActivity host for overlay
                            // permission.
                            AppState.getInstance().currentVideo = video;
                            AppState.getInstance().playlist = videos;
                            if(activity instanceof BaseActivity) {
                                ((BaseActivity) activity).checkOverlayPermission(activity, true);
                            }
                            dialog.dismiss();
                        });

        vi.findViewById(R.id.option_play_audio)
                .setOnClickListener(
                        view -> {
                           Prefs.getInstance(activity)
                                    .setPlayAudio(true);
                            AppState.getInstance().playlist = videos;
                            AppState.getInstance().currentVideo = video;
                            // Like a row tap, audio playback starts the video from 0. The audio
                            // preference is set to true before playback starts.
                            AppState.getInstance().playPosition = 0L;
                            // Playback goes to the service directly; no player activity is opened
                            // for audio.
                            AppState.getInstance().videoService.play(AppState.getInstance().playPosition,
                                    false);
                            dialog.dismiss();
                        });

        vi.findViewById(R.id.option_share)
                .setOnClickListener(
                        view -> {
                            // The share intent built by FileUtils is wrapped in a system chooser
                            // titled with the action_share string.
                            activity.startActivity(
                                    Intent.createChooser(
                                            FileUtils.createShareIntent(activity, video),
                                            activity.getString(R.string.action_share)));
                            dialog.dismiss();
                        });
        // rename
        vi.findViewById(R.id.option_rename)
                .setOnClickListener(
                        view -> {
                            // The rename fragment receives this adapter as well as the video and
                            // is shown on the support fragment manager, so the host must be an
                            // AppCompatActivity.
                            RenameDialogFragment.newInstance(activity, this, null, video)
                                    .show(((AppCompatActivity) activity).getSupportFragmentManager(), "");
                            dialog.dismiss();
                        });
        // information
        vi.findViewById(R.id.option_info)
                .setOnClickListener(
                        view -> {
                            // The sheet is dismissed first so it and the details dialog are not on
                            // screen together.
                            dialog.dismiss();
                            showVideoInfo(video);
                        });
        // delete
        vi.findViewById(R.id.option_delete)
                .setOnClickListener(
                        view -> {
                            dialog.dismiss();
                            // Deletion asks for confirmation first; the message is the confirm
                            // string, a space, the video title and " ?".
                            MaterialDialog.Builder builder =
                                    new MaterialDialog.Builder(activity);
                            builder.title(activity.getString(R.string.delete_video));
                            builder.content(
                                    activity.getString(R.string.confirm)
                                            + " "
                                            + video.getTitle()
                                            + " ?");
                            builder.positiveText(activity.getString(R.string.confirm_delete));
                            builder.negativeText(activity.getString(R.string.confirm_cancel));
                            builder.onPositive(
                                    (dialog1, which) -> {
                                        // Only when the file exists and File.delete returns true
                                        // is the item removed from the list, every row rebound,
                                        // and the updated list passed to a BaseActivity host; a
                                        // missing file or a failed delete leaves the list
                                        // unchanged.
                                        File file = new File(video.getPath());
                                        if (file.exists()) {
                                            boolean success = file.delete();
                                            if (success) {
                                                videos.remove(video);
                                                notifyDataSetChanged();
                                                if (activity instanceof BaseActivity)
                                                    ((BaseActivity) activity).setVideoList(videos);
                                            }
                                        }
                                    });
                            builder.onNegative((dialog1, which) -> dialog1.dismiss());
                            builder.show();
                        });
        dialog.setContentView(vi);
        dialog.show();
    }

    /**
     * Fills content_video_info from the item's stored title, path, duration, date added, size and
     * resolution; only the format is derived here, from the path, by FileUtils.
     */
    private void showVideoInfo(VideoItem video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialog_layout = inflater.inflate(R.layout.content_video_info, null);

        // Nhan đoi tuong dialog
        final TextView txtVideoTitle = dialog_layout.findViewById(R.id.txtVideoTitle);
        txtVideoTitle.setText(video.getTitle());
        final TextView txtLocation_value = dialog_layout.findViewById(R.id.txtLocation_value);
        txtLocation_value.setText(video.getPath());
        final TextView txtFormat_value = dialog_layout.findViewById(R.id.txtFormat_value);
        txtFormat_value.setText(FileUtils.getFormat(video.getPath()));
        final TextView txtDuration_value = dialog_layout.findViewById(R.id.txtDuration_value);
        txtDuration_value.setText(video.getDuration());
        final TextView txtDateAdded_value = dialog_layout.findViewById(R.id.txtDateAdded_value);
        txtDateAdded_value.setText(video.getDateAdded());
        final TextView txtFileSize_value = dialog_layout.findViewById(R.id.txtFileSize_value);
        txtFileSize_value.setText(video.getSize());
        final TextView txResolution_value = dialog_layout.findViewById(R.id.txResolution_value);
        txResolution_value.setText(video.getResolution());

        builder.setView(dialog_layout);

        // creating alert dialog
        AlertDialog alertDialog = builder.create();

        // displaying the alert dialog
        alertDialog.show();
    }

    /**
     * True for 0 <= position < size; with 3 videos it accepts 0, 1 and 2 and rejects 3 and -1.
     */
    private boolean isValidPosition(List<VideoItem> list, int position) {
        return list.size() > position && position >= 0;
    }

    /**
     * Đếm số video được chọn
     *
     * @return số video được chọn
     */
    public int countSelected() {
        int count = 0;
        if (videos == null || videos.size() == 0) return count;

        // Each selected item adds one; flags true, false, true give 2.
        for (VideoItem video : videos) if (video.isSelected()) count++;

        return count;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that changes it changes the rows
     * without any notify call.
     */
    public ArrayList<VideoItem> getVideos() {
        if (videos == null) return new ArrayList<>();

        return videos;
    }

    /**
     * The result is a new list in row order; removing from it does not touch the rows, though it
     * holds the same VideoItem objects.
     */
    public ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
        for (VideoItem v : videos) if (v.isSelected()) selectedVideos.add(v);
        return selectedVideos;
    }
}
