// Stand-in for the andlib sound helpers (org.andlib.helpers.sound), which no registry serves.
package org.andlib.helpers.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of sounds (AssetFileDescriptors) one after another on one MediaPlayer at a time,
 * telling the listener before and after each sound and when the list is done.
 */
public class MultipleSoundPlayer<T> {

    public interface MultipleSoundPlayerListener<T> {
        void soundWillBePlayed(T sound);

        void soundPlayFinished(T sound);

        void soundPlayFailed(T sound);

        void allSoundPlaysFinished(boolean allPlaysSuccessful);
    }

    private final MultipleSoundPlayerListener<T> mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer mPlayer;
    private List<T> mQueue;
    private int mNext;
    private int mGapMs;
    private boolean mAllSuccessful;
    private boolean mPaused;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;

    private final Runnable mPlayNext = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };

    public MultipleSoundPlayer(Context context, MultipleSoundPlayerListener<T> listener) {
        mListener = listener;
    }

    /**
     * Starts the sounds after startDelayMs, waiting gapMs after each one. With stopCurrent the
     * sounds already playing are stopped first; without it the new ones are queued after them.
     */
    public void playSounds(List<T> sounds, int startDelayMs, int gapMs, boolean stopCurrent) {
        if (!stopCurrent && mQueue != null) {
            mQueue.addAll(sounds);
            return;
        }
        stop();
        mPaused = false;
        mQueue = new ArrayList<T>(sounds);
        mNext = 0;
        mGapMs = gapMs;
        mAllSuccessful = true;
        mHandler.postDelayed(mPlayNext, startDelayMs);
    }

    private void playNext() {
        if (mNext >= mQueue.size()) {
            mQueue = null;
            mListener.allSoundPlaysFinished(mAllSuccessful);
            return;
        }
        final T sound = mQueue.get(mNext++);
        mListener.soundWillBePlayed(sound);
        try {
            AssetFileDescriptor afd = (AssetFileDescriptor) sound;
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mPlayer.setVolume(mLeftVolume, mRightVolume);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                    // Queued first, so a listener that starts new sounds replaces this step.
                    mHandler.postDelayed(mPlayNext, mGapMs);
                    mListener.soundPlayFinished(sound);
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mp);
                    }
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            release();
            mAllSuccessful = false;
            mHandler.postDelayed(mPlayNext, mGapMs);
            mListener.soundPlayFailed(sound);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    /** Pauses the sound playing, or holds back the next one while none is. */
    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mPlayNext);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        if (mPlayer != null) {
            mPlayer.start();
        } else if (mQueue != null) {
            mHandler.post(mPlayNext);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mPlayNext);
        mQueue = null;
        release();
    }

    public void setVolumes(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
