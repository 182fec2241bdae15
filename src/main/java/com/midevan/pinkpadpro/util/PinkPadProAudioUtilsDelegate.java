/*
 * Plays the app's short sound effects through one shared AsyncPlayer, once init has installed a
 * new instance as the AudioUtils delegate. The player and context are static, so all instances
 * share them, and each later call to init replaces both.
 */
package com.midevan.pinkpadpro.util;

import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;

import com.midevan.pinkpad.R;
import com.midevan.pinkpad.util.AudioUtils;
import com.midevan.pinkpad.util.AudioUtilsDelegate;

public class PinkPadProAudioUtilsDelegate implements AudioUtilsDelegate {

    static AsyncPlayer mPlayer;
    static Context mContext;

    public static void init(Context context) {

        PinkPadProAudioUtilsDelegate audioUtilsDelegate = new PinkPadProAudioUtilsDelegate();

        mContext = context;
        // AsyncPlayer plays sounds on its own thread, and the string is only its log tag.
        mPlayer = new AsyncPlayer("aPlayer");

        AudioUtils.setAudioUtilsDelegate(audioUtilsDelegate);
    }

    private void playSound(int id) {
        // init must run first, because the player and context are null until then. The sound plays
        // once (no looping) on the system stream.
        mPlayer.play(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + id), false, AudioManager.STREAM_SYSTEM);
    }

    @Override
    public void playCheckboxPressedAudio() {
        playSound(R.raw.checkbox_pressed);
    }

    @Override
    public void playPageTurnAudio() {
    }

    @Override
    public void playBackwardPageTurnAudio() {
    }

    @Override
    public void playCalendarTurnAudio() {
        playSound(R.raw.calendar_turn);
    }

    @Override
    public void playTabSlideAudio() {
        playSound(R.raw.tab_slide);
    }

    @Override
    public void playNotificationDropletAudio() {
        playSound(R.raw.droplet_alert);
    }

}
