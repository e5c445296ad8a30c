// Stand-in for the andlib sound helpers (org.andlib.helpers.sound), which no registry serves.
package org.andlib.helpers.sound;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays short raw resources once each. */
public class SoundPlayer {
    private static final SoundPlayer sInstance = new SoundPlayer();

    public static SoundPlayer getSharedInstance() {
        return sInstance;
    }

    /** Plays the raw resource once and frees its player when done; one that cannot play is skipped. */
    public void play(Context context, int rawResId) {
        MediaPlayer player = rawResId == 0 ? null : MediaPlayer.create(context, rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
