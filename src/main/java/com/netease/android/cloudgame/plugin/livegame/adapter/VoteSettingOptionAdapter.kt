/*
 * Holds an editable list of vote option texts. Each row's input writes every edit straight back
 * into its StringHolder, so getOptions returns the typed texts with no separate save step. The row
 * hint is numbered from one, with the number written as a Chinese numeral. Tapping a row's clear
 * icon reports that row's position through onOptionClick.
 */
package com.netease.android.cloudgame.plugin.livegame.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.livegame.binding.SearchInputBinding
import app.ui.text.StringHolder

class VoteSettingOptionAdapter(context: Context) : HeaderFooterRecyclerAdapter<VoteSettingOptionAdapter.ViewHolder, StringHolder>(context) {

    /**
     * The holder acts as its own TextWatcher and is registered once in init, for the lifetime of
     * the view.
     */
    class ViewHolder(val binding: SearchInputBinding) : RecyclerView.ViewHolder(binding.root), TextWatcher {
        private var option: StringHolder? = null

        init {
            binding.inputText.addTextChangedListener(this)
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(text: Editable?) {
            option?.text = text?.toString()
        }

        fun update(option: StringHolder, position: Int) {
            // option is assigned before setText. The watcher fired by setText therefore writes
            // into the newly bound holder and not into the previous one.
            this.option = option
            // Rows are numbered from one, so position 0 gets the numeral for 1.
            binding.inputText.hint = formatResString(LiveGameStrings.vote_setting_option_hint, toChineseNumeral(position + 1))
            binding.inputText.setText(option.text)
        }

        companion object {
            private const val CHINESE_NUMERAL = "零一二三四五六七八九"
            /**
             * Uses only the last decimal digit, so 12 maps to the same character as 2. Callers
             * pass position + 1, which is always at least 1.
             */
            fun toChineseNumeral(number: Int): String {
                return CHINESE_NUMERAL.substring(number % 10, number % 10 + 1)
            }
        }
    }

    var onOptionClick: ((position: Int) -> Unit)? = null

    override fun onBindItem(holder: ViewHolder, position: Int, additionalItem: List<Any>?) {
        holder.update(items[position], position)
    }

    override fun getItemType(position: Int): Int = 0

    override fun onCreateItemHolder(parent: ViewGroup, position: Int): ViewHolder {
        val holder = ViewHolder(SearchInputBinding.inflate(LayoutInflater.from(context), parent, false))
        // Set once per holder and read at click time, so it reports the row's current position
        // even after items move.
        holder.binding.clearIcon.setDebouncedClickListener {
            onOptionClick?.invoke(holder.adapterPosition)
        }
        return holder
    }

    /**
     * Returns the adapter's own list, whose holders the inputs keep updating.
     */
    fun getOptions(): List<StringHolder>{
        return items
    }
}
