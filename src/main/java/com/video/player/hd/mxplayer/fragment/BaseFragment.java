package com.video.player.hd.mxplayer.fragment;

/**
 * Common parent of the app's fragments.
 */
public abstract class BaseFragment extends androidx.fragment.app.Fragment {
}
