package com.video.player.hd.mxplayer.fragment;

/**
 * Placeholder list whose actions all do nothing; BaseActivity's currentFragment until a screen
 * sets its own.
 */
public class DefaultVideoFragment extends BaseListFragment {
}
