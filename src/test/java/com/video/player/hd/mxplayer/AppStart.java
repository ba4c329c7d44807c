/*
 * Seeds four clips in two folders, advances the splash screen's clock in 500 ms steps until it
 * finishes, then builds the FirstActivity it started and waits for the folder adapter to hold two
 * entries. The screen is then measured and laid out by hand at 480x800 so the RecyclerView creates
 * its rows. It prints the action-bar title and each row's name and count, renders the screen to a
 * PNG and asserts the printed text.
 */
package com.video.player.hd.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.player.hd.mxplayer.activity.FirstActivity;
import com.video.player.hd.mxplayer.activity.Splash_activity;
import com.video.player.hd.mxplayer.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: launches Splash_activity as Android would, plays the host's part, and
 * prints what the main screen shows, with a screenshot in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startsFromTheSplashToTheFolders() throws Exception {
        Host.device("Movies/Holiday/beach.mp4", "Movies/Holiday/sunset.mp4",
                "Movies/Holiday/party.mkv", "DCIM/Camera/clip.mp4");
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        Host.idleUntil(() -> {
            // Each round advances the main looper clock by 500 ms, so delayed splash work runs
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        FirstActivity main = Host.next(splash, FirstActivity.class);
        // The four paths fall into two parent folders, Holiday and Camera, so the count here is 2.
        Host.idleUntil(() -> MainFragment.listAdapter != null && MainFragment.listAdapter.getItemCount() == 2);
        RecyclerView folders = main.findViewById(R.id.recyclerView);
        View screen = main.getWindow().getDecorView();
        // The RecyclerView only creates its child rows after a measure and layout pass, so without
        // this getChildCount would be 0.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);

        StringBuilder shown = new StringBuilder(main.getSupportActionBar().getTitle() + "\n");
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            shown.append("  ").append(((TextView) row.findViewById(R.id.txtFolderName)).getText())
                    .append(": ").append(((TextView) row.findViewById(R.id.txtFolderSize)).getText()).append('\n');
        }
        System.out.print(shown);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Camera is listed before Holiday, and both counts use the word "video" whether there is
        // one file or three.
        assertEquals("Video Player\n  Camera: 1 video\n  Holiday: 3 video\n", shown.toString());
    }
}
