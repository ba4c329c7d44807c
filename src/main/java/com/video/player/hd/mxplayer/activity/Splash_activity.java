/*
 * Launch screen that initializes mobile ads and starts loading an interstitial held in a static
 * field for other screens. After 500 ms it checks storage permission. If permission is there, it
 * runs SplashTask, which opens FirstActivity 3 seconds after finishing and closes the splash. If
 * not, the system prompt appears and onRequestPermissionsResult continues the flow. The
 * interstitial reloads each time it is closed, so the shared instance can be shown again later.
 */
package com.video.player.hd.mxplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.video.player.hd.mxplayer.R;

public class Splash_activity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The ads SDK is initialized before the first ad request below.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        // Static, so FolderDetailActivity can reach it; it stays null until this screen has run.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inters));
        loadInterstitialAd();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The request is made only when both write and read are denied. If either one is
                // granted, the task runs at once.
                if (ContextCompat.checkSelfPermission(Splash_activity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Splash_activity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // Asked also after a refusal on an earlier launch: the splash can't go on
                    // without storage. Request code 100 must match the case in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Splash_activity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                } else {
                    runSplashTask();
                }
            }
        }, 500);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE by request
                // order; on denial the same request is sent again, so FirstActivity opens only
                // after a grant. After "don't ask again" the system shows no rationale and would
                // refuse a new request at once, so none is sent.
                if (( grantResults.length > 0 ) &&  ( grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    runSplashTask();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                }
            }
        }
    }

    private void runSplashTask() {
        // doInBackground ignores the argument.
        new SplashTask().execute("");
    }

    private class SplashTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // onPostExecute does not read this value; it only starts the delayed hand-off on the
            // main thread.
            return "whatever result you have";
        }

        @Override
        protected void onPostExecute(String result) {
            // Open the main screen after a fixed delay
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                            // Runs 3000 ms after the task finishes; finish removes the splash from
                            // the back stack.
                            Intent i = new Intent(Splash_activity.this, FirstActivity.class);
                            startActivity(i);

                            // close this activity
                            finish();
                }
            }, 3000);

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Shared across screens and reloaded by its own close listener.
     */
    public static InterstitialAd interstitialAd;

    public void loadInterstitialAd() {
        // The listener is attached before the first load so that load's failure and close events
        // are received.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged under the error code; no retry follows.
                Log.e("loadfail",errorCode + "");
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

        });
        // First load. Later loads come only from onAdClosed.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
