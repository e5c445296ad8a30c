/*
 * Declares a single callback that receives an int request id when a play has completed.
 */
package com.veldaza.v2021.ldgengvoca.view;

public interface OnPlayCompletedListener {
    void onPlayCompleted(int reqId);
}
