/*
 * Shows one colored swatch per theme and marks the theme saved in Prefs with a check icon. The
 * selected index is read from Prefs once, in the constructor, and kept in currentTheme. A row tap
 * updates that field, rebinds every row through setItems, then writes the new index back to Prefs.
 */
package com.video.player.hd.mxplayer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.video.player.hd.mxplayer.R;
import com.video.player.hd.mxplayer.customizeUI.ColorItem;
import com.video.player.hd.mxplayer.kxUtil.Prefs;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ThemeChoiceAdapter extends RecyclerView.Adapter<ThemeChoiceAdapter.ThemeViewHolder> {

    ArrayList<ColorItem> items = new ArrayList<>();
    Activity activity;
     Prefs prefs;
    /**
     * Theme index compared with each ColorItem's own index to decide which single row shows the
     * check.
     */
    int currentTheme = 0;

    public ThemeChoiceAdapter(Activity activity) {
        this.activity = activity;
        prefs = new Prefs(activity);
        currentTheme = prefs.getThemeIndex();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {
        ColorItem colorItem = items.get(position);
        Log.d("themchoiceadapter","adapter");
        holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(activity, colorItem.getColorRes()));
        // Only the row whose theme index equals currentTheme gets a visible green check; every
        // other row gets a white, invisible one, so a recycled holder never keeps an old mark.
        holder.btnChoice.setColor(colorItem.getThemeIndex() == currentTheme ? Color.GREEN : Color.WHITE);

        holder.btnChoice.setVisibility(colorItem.getThemeIndex() == currentTheme ? View.VISIBLE : View.INVISIBLE);

        holder.rootView.setOnClickListener(v -> {

            currentTheme = colorItem.getThemeIndex();
            // Passing the adapter's own list ends in notifyDataSetChanged, so both the previously
            // selected row and the new one rebind with the updated currentTheme before the choice
            // is saved.
            setItems(items);
            prefs.setThemeIndex(colorItem.getThemeIndex());
        });

    }

    public void setItems(ArrayList<ColorItem> items) {
        if (items == null) items = new ArrayList<ColorItem>();
        // The copy keeps the data when the argument is this adapter's own list, which clear()
        // would otherwise empty before addAll runs.
        ArrayList<ColorItem> data = new ArrayList<>(items);
        if (this.items.size() != 0) {
            this.items.clear();
        }
        this.items.addAll(data);

        notifyDataSetChanged();

    }
    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_choice_item,null);
        ThemeViewHolder viewHolder = new ThemeViewHolder(itemView);
        return viewHolder;
    }
    public class ThemeViewHolder extends RecyclerView.ViewHolder {

         View rootView;
        protected RelativeLayout layoutRoot;
        protected MaterialIconView btnChoice;

        public ThemeViewHolder(View view) {
            super(view);
            rootView = view;

            layoutRoot = (RelativeLayout)view.findViewById(R.id.layout_root);
            btnChoice = (MaterialIconView)view.findViewById(R.id.btn_choice);
        }
    }
}
