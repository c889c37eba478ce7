/*
 * Callback for a tapped, selectable word tile in AnswerAdapter's pair modes.
 */
package com.brinorex.wordcoach;

public interface OnAnswerListener {
    void onAnswerRecorded(int answerId, int gramPos, String word, int adapterPos, int hoverPos, int mode);
}
