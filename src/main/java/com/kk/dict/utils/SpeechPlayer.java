package com.kk.dict.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one reading from the voice package.
 */
public class SpeechPlayer {

    /** Plays dataDir + VOICE_DIR + "/" + name + ".mp3"; a missing or bad file is logged. */
    public static void speak(String name) {
        String path = AppConfig.dataDir + Constants.VOICE_DIR + "/" + name + ".mp3";
        final MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
            ErrorHandler.log("cannot play " + path);
        }
    }
}
