package model

import com.google.gson.annotations.SerializedName

/**
 * One score band of the "grade_text" setting: a performance score from min to max (both
 * inclusive) shows text, styled by the level code in "color" ("0" gold, "1" mint/blue, else plain).
 */
class ScoreCalculator {
    var min: Double = 0.0
    var max: Double = 0.0

    @SerializedName("text")
    var tipsText: String? = null

    @SerializedName("color")
    var levelCode: String? = null

    @SerializedName("image")
    var imageUrl: String? = null

    override fun toString() = "ScoreCalculator(min=$min, max=$max, text=$tipsText, color=$levelCode)"
}
