/*
 * Shows a level as text; each level assignment rewrites the label.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A user's level as a short label ("Lv.3").
 */
class UserLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var level: Int = 0
        set(value) {
            field = value
            // For example, level 12 shows "Lv.12". The text stays empty until level is first
            // assigned.
            text = "Lv.$value"
        }
}
