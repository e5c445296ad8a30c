/*
 * Callbacks the card views use for swipes, flip and sound playback requests.
 */
package com.veldaza.v2021.ldgengvoca.view;

public interface VocaViewListener
{
    public void swipeUp();
    public void swipeDown();
    public void playSound(String fileName, int fromWhere, int seq, int playCount, OnPlayCompletedListener listener);
    public void clickFlip();
}
