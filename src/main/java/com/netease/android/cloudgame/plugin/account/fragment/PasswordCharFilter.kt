package com.netease.android.cloudgame.plugin.account.fragment

import android.text.InputFilter
import android.text.Spanned

/**
 * Password input filter: lets through only printable ASCII without spaces (letters, digits and
 * symbols); any other typed or pasted character is dropped.
 */
class PasswordCharFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (source == null) return null
        val kept = StringBuilder()
        for (i in start until end) {
            if (source[i] in '!'..'~') kept.append(source[i])
        }
        return if (kept.length == end - start) null else kept
    }
}
