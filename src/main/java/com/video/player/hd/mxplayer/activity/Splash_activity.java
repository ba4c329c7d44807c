package com.video.player.hd.mxplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.l;
import com.video.player.hd.mxplayer.R;

/**
 * Startup screen: sets up ads, asks for storage permission, then opens FirstActivity.
 */
public class Splash_activity extends androidx.appcompat.app.c_2 {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        l.a(this, getResources().getString(R.string.app_id));

        // Kept in a static field so FolderDetailActivity can use the same instance after this
        // screen finishes.
        interstitialAd = new j(this);
        interstitialAd.a(getResources().getString(R.string.inters));
        loadInterstitialAd();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The request is made only when both permissions are missing; if either is granted
                // the splash goes on.
                if (b.g.h.a_2.a(Splash_activity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        b.g.h.a_2.a(Splash_activity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (!androidx.core.app.a_2.a(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            !androidx.core.app.a_2.a(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Request code 100 must match the case in onRequestPermissionsResult.
                        androidx.core.app.a_2.a(Splash_activity.this, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100);
                    }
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
                // after a grant.
                if (( grantResults.length > 0 ) &&  ( grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    runSplashTask();
                } else {
                    androidx.core.app.a_2.a(this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                }
            }
        }
    }

    private void runSplashTask() {
        // The task does no background work of its own; it only leads to onPostExecute on the main
        // thread.
        new SplashTask().execute("");
    }

    private class SplashTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            return "whatever result you have";
        }

        @Override
        protected void onPostExecute(String result) {
            // Open the main screen after a fixed delay
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                            // FirstActivity starts 3000 ms after the task ends, and this screen
                            // finishes so back does not return to it.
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

    public static j interstitialAd;

    public void loadInterstitialAd() {
        interstitialAd.a(new b_2() {

            @Override
            public void a(int errorCode) {
                // Load failures are only logged; the static field keeps its instance.
                Log.e("loadfail",errorCode + "");
            }

            @Override
            public void a() {
                // Load the next interstitial.
                interstitialAd.a(new d_2.a_2().a());
            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void n() {

            }

        });
        interstitialAd.a(new d_2.a_2().a());
    }
}
