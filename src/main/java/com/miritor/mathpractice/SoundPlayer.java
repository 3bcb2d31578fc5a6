/*
 * Plays short sound clips on request, including one of four "correct" or four "wrong" clips picked
 * at random. Each call makes and starts a new player without stopping earlier ones, so clips
 * played in quick succession can overlap.
 */
package com.miritor.mathpractice;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Random;

/**
 * Plays raw sound resources using the context passed in; each call builds its own MediaPlayer and
 * releases it when the sound ends.
 */
public class SoundPlayer {

    /**
     * Used by every MediaPlayer.create call to look up the raw resources.
     */
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void playSound(int soundResId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, soundResId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // The player is kept in no field, so this listener is the only place its resources
                // are freed once playback finishes.
                player.release();
            }
        });
        mediaPlayer.start();
    }

    public void playRandomCorrect() {
        // nextInt(4) returns 0 to 3 with equal odds, so a draw of 2 plays correct3.
        int randomCorrect = new Random().nextInt(4);
        switch (randomCorrect) {
            case 0:
                playSound(R.raw.correct1);
                break;
            case 1:
                playSound(R.raw.correct2);
                break;
            case 2:
                playSound(R.raw.correct3);
                break;
            case 3:
                playSound(R.raw.correct4);
                break;
            case 4:
                playSound(R.raw.correct4);
                break;
        }
    }

    public void playRandomWrong() {
        // Same uniform 0 to 3 draw as for correct sounds; a draw of 0 plays wrong1.
        int randomWrong = new Random().nextInt(4);
        switch (randomWrong) {
            case 0:
                playSound(R.raw.wrong1);
                break;
            case 1:
                playSound(R.raw.wrong2);
                break;
            case 2:
                playSound(R.raw.wrong3);
                break;
            case 3:
                playSound(R.raw.wrong4);
                break;
            case 4:
                playSound(R.raw.wrong4);
                break;
        }
    }
}
