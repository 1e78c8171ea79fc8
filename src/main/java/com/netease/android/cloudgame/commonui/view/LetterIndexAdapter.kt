/*
 * Adapter for lists ordered by an index key that records the data position of the first item for
 * each initial letter A–Z or '#', so a side index can jump to it. updateLetterIndex rebuilds that
 * map and the items together, and adapter positions pass through toDataPosition before any lookup.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

abstract class LetterIndexAdapter<VH : RecyclerView.ViewHolder, T : LetterIndexAdapter.IndexedItem>(
    context: Context)
    : HeaderFooterRecyclerAdapter<VH, T>(context) {

    companion object {
        val LETTERS = listOf(
            'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z')
        val DEFAULT_LETTER = '#'
    }

    /**
     * Maps a letter to the data position of its first item. The map keeps insertion order, so
     * getIndexLetters returns letters in list order.
     */
    private val letterPositions = mutableMapOf<Char, Int>()

    /**
     * An empty key maps to '#'. Only A–Z map to themselves; anything else maps to '#'.
     */
    private fun toIndexLetter(indexKey: String): Char {
        return if (indexKey.isNotEmpty() && LETTERS.contains(indexKey[0])) {
            indexKey[0]
        } else {
            DEFAULT_LETTER
        }
    }

    fun getLetterAt(pos: Int): Char {
        return toIndexLetter(items[toDataPosition(pos)].indexKey.uppercase(Locale.getDefault()))
    }

    fun getIndexLetters(): List<Char> {
        return letterPositions.keys.toList()
    }

    fun getPositionOf(letter: Char): Int {
        // Any non-letter is looked up as '#'. A letter absent from the list yields -1, and so does
        // a lowercase letter, because keys are stored uppercase.
        return letterPositions[if (letter.isLetter()) letter else DEFAULT_LETTER]
            ?: -1
    }

    fun hasLetterAt(pos: Int): Boolean {
        // True only for the first item of each letter group, e.g. for the list [Apple, Avocado,
        // Banana] it is true at data positions 0 and 2.
        return letterPositions.values.contains(toDataPosition(pos))
    }

    open fun updateLetterIndex(list: List<T>) {
        letterPositions.clear()
        list.forEachIndexed { index, item ->
            val indexKey = item.indexKey.uppercase(Locale.getDefault())
            // Items with an empty key get no entry, though getLetterAt still reports '#' for them.
            if (indexKey.isNotEmpty()) {
                val letter = toIndexLetter(indexKey)
                if (!letterPositions.containsKey(letter)) {
                    if (LETTERS.contains(letter)) {
                        letterPositions[letter] = index
                    } else {
                        letterPositions[DEFAULT_LETTER] = index
                    }
                }
            }
        }
        setItems(list)
        notifyDataSetChanged()
    }

    abstract class IndexedItem {
        abstract val indexKey: String
    }
}
