/*
 * Picks a grading band (min, max, text, color) for a numeric score. Bands configured under the
 * "grade_text" setting are checked first, then a built-in list, and finally a synthetic band is
 * made. Both lists are parsed lazily on the first lookup with no thread synchronization, so
 * lookups are meant to run on a single thread.
 */
package com.netease.android.cloudgame.api.sheetmusic.viewmodel

import androidx.lifecycle.ViewModel
import com.netease.android.cloudgame.utils.JsonUtil
import app.constants.SheetMusicConfig
import com.google.gson.reflect.TypeToken as JsonTypeToken
import kotlin.LazyThreadSafetyMode
import logging.Logger
import model.ScoreCalculator

class SheetMusicScoreViewModel : ViewModel() {

    companion object {
        private const val TAG = "SheetMusicScoreViewModel"
    }

    /**
     * Built-in bands have bounds that include both ends, so neighbouring bands share an edge.
     * Because find returns the first match, a score of 86 lands in the 86–100 band and 60 lands in
     * the 60–86 band. A parse failure yields an empty list.
     */
    private val defScoreConfigList = lazy(mode = LazyThreadSafetyMode.NONE) {
        JsonUtil.fromJsonTypeSafe<List<ScoreCalculator>>(
            "[{\"min\":86,\"max\":100,\"text\":\"顶级演奏家，舍我其谁\",\"color\":\"0\"},{\"min\":60,\"max\":86,\"text\":\"中规中矩，有待提高\",\"color\":\"1\"},{\"min\":0,\"max\":60,\"text\":\"手残党，多加练习\",\"color\":\"2\"}]",
            object : JsonTypeToken<List<ScoreCalculator>>() {}.type
        ) ?: listOf()
    }
    /**
     * An empty setting or unparseable JSON gives an empty list, which sends every lookup on to the
     * built-in bands.
     */
    private val settingScoreConfigList = lazy(mode = LazyThreadSafetyMode.NONE) {
        val data = SheetMusicConfig.getString("grade_text")
        if (data.isEmpty()) {
            listOf()
        } else {
            JsonUtil.fromJsonTypeSafe<List<ScoreCalculator>>(
                data,
                object : JsonTypeToken<List<ScoreCalculator>>() {}.type
            ) ?: listOf()
        }
    }

    fun findScoreConfig(score: Double): ScoreCalculator {
        var config = settingScoreConfigList.value.find {
            score <= it.max && it.min <= score
        }
        Logger.info(TAG, "find setting, $config")
        if (config == null) {
            config = defScoreConfigList.value.find {
                score <= it.max && it.min <= score
            }
            Logger.info(TAG, "find def, $config")
            if (config == null) {
                // No band covers the score, for example a negative score when only the built-in
                // bands apply. The result is a band whose min and max both equal the score, with
                // its other fields left at the ScoreCalculator defaults.
                config = ScoreCalculator().also {
                    it.min = score
                    it.max = score
                }
                Logger.warn(TAG, "config not found")
            }
        }
        return config
    }
}
