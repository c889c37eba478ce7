package com.brinorex.wordcoach;

public interface OnAnswerListener {
    /**
     * AnswerAdapter passes its mode as hitMissPos.
     */
    void onAnswerRecorded(int rAns, int gramPos, String rule, int adapterPos, int hoverPos, int hitMissPos);
}
