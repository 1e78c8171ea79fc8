package com.netease.android.cloudgame.utils

import android.icu.text.Transliterator

/**
 * Han characters to toneless pinyin, for sorting names; other characters stay as they are.
 */
object PinyinUtils {
    private val hanToLatin: Transliterator by lazy { Transliterator.getInstance("Han-Latin; Latin-ASCII") }

    /** Each Han character becomes its syllable; syllables that follow one another are joined by separator. */
    @JvmStatic
    fun toPinyin(text: String?, separator: String): String {
        if (text.isNullOrEmpty()) return ""
        val sb = StringBuilder()
        var lastHan = false
        for (ch in text) {
            val han = Character.UnicodeScript.of(ch.code) == Character.UnicodeScript.HAN
            if (han) {
                if (lastHan) sb.append(separator)
                sb.append(hanToLatin.transliterate(ch.toString()))
            } else {
                sb.append(ch)
            }
            lastHan = han
        }
        return sb.toString()
    }
}
