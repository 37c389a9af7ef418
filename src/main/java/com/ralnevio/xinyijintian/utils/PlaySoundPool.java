/*
 * Builds one SoundPool in getInstance, loads each sound into it and maps the sound's number to its
 * loaded id, which play looks up.
 */
package com.ralnevio.xinyijintian.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ralnevio.xinyijintian.R;

/**
 * The app's short sounds, played by number: 1 is a new chat message.
 */
public class PlaySoundPool {

    private static PlaySoundPool instance;
    private final SoundPool soundPool;
    private final SparseIntArray sounds = new SparseIntArray();

    private PlaySoundPool(Context context) {
        // At most two sounds play at once, routed as notification audio.
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()).build();
        sounds.put(1, soundPool.load(context, R.raw.chat_msg, 1));
    }

    public static synchronized PlaySoundPool getInstance(Context context) {
        if (instance == null) {
            instance = new PlaySoundPool(context.getApplicationContext());
        }
        return instance;
    }

    public void play(int sound) {
        // An unknown number looks up 0 in the SparseIntArray. Plays at full volume on both sides,
        // with no loop and at normal rate.
        soundPool.play(sounds.get(sound), 1f, 1f, 1, 0, 1f);
    }
}
