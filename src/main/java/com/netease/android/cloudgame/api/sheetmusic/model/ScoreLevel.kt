/*
 * Score grades, each with the fraction of full score it awards.
 */
package com.netease.android.cloudgame.api.sheetmusic.model

enum class ScoreLevel(val scoreRate: Double) {
    MISS(0.0), GOOD(0.5), PERFECT(1.0);

    companion object
}
