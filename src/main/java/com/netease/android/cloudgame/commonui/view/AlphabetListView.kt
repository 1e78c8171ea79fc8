/*
 * Lays an AlphabetIndexView over the right edge of a RecyclerView and keeps the two in step both
 * ways. Picking a letter scrolls the list to that letter's first item, shifted past the headers.
 * Scrolling the list highlights the letter of the first visible item, unless a finger is on the
 * index. Both directions cast the adapter to LetterIndexAdapter, so setAlphabetAdapter is the
 * expected way to supply one. Its data observer then rebuilds the letters whenever items change.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.getDimenPx
import commonui.DimenRes
import logging.Logger

/**
 * 可按字母快速定位的列表
 */
class AlphabetListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), AlphabetIndexView.SelectAlphabetListener {

    private val TAG = "AlphabetListView"
    private val recyclerView = RecyclerView(context)
    private val indexView = AlphabetIndexView(context)

    /**
     * The index view is added after the list, so the FrameLayout draws it on top and offers it
     * touches first.
     */
    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val indexViewLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            rightMargin = getDimenPx(DimenRes.alphabetIndexMarginRight)
        }
        addView(indexView, indexViewLp)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // Default index until an adapter is set. The data observer then replaces it with
        // adapter.getIndexLetters().
        indexView.setAlphabetIndexList(LetterIndexAdapter.LETTERS + LetterIndexAdapter.DEFAULT_LETTER)

        indexView.selectAlphabetListener = this
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // While the finger drives the index, the first visible item must not override the
                // letter under the finger.
                if (indexView.isTouching) {
                    return
                }
                // 滚动时候改变选择
                val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val adapter = this@AlphabetListView.recyclerView.adapter as LetterIndexAdapter<*, *>
                // Headers and footers carry no letter, so the current highlight is kept.
                if (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)) {
                    return
                }
                val letter = (this@AlphabetListView.recyclerView.adapter as LetterIndexAdapter<*, *>).getLetterAt(position)
                // selectAlphabet does not notify, so this update never loops back into
                // onSelectAlphabet.
                indexView.selectAlphabet(letter)
            }
        })
        recyclerView.itemAnimator = null
    }

    /**
     * getPositionOf gives a content index, and the headers are added to reach the adapter
     * position. E.g. 2 headers and content index 5 scroll to 7. A negative result means no item
     * has that letter, so nothing scrolls.
     */
    override fun onSelectAlphabet(char: Char, index: Int) {
        Logger.info(TAG, "onSelectAlphabet $char, index $index")
        val adapter = recyclerView.adapter
        adapter ?: return
        adapter as LetterIndexAdapter<*, *>
        val contentIndex = adapter.getPositionOf(char)
        Logger.info(TAG, "contentIndex $contentIndex")
        if (contentIndex >= 0) {
            val headerCount = adapter.getHeaderCount()
            recyclerView.scrollToPosition(contentIndex + headerCount)
        }
    }

    /**
     * Only full changes, inserts and removes rebuild the index, and each rebuild also clears the
     * highlight.
     */
    fun setAlphabetAdapter(adapter: LetterIndexAdapter<*, *>) {
        recyclerView.adapter = adapter
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                indexView.setAlphabetIndexList(adapter.getIndexLetters())
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                indexView.setAlphabetIndexList(adapter.getIndexLetters())
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                indexView.setAlphabetIndexList(adapter.getIndexLetters())
            }
        })
    }
}
