package com.lorsalin.video.entity

/** The most red one reward can give, as the app API's reward query answers (coins). */
class MaxAppReward(val red: Long) {
    companion object {
        /** Without an answer: the smallest amount a text shows, 0.01 yuan. */
        fun createDefault() = MaxAppReward(100L)
    }
}
