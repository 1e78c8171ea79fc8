/*
 * Shows game topics as selectable chips in a four-column grid inside a ViewStub that is inflated
 * on demand. The grid is either collapsed to two rows with a "more" chip or fully expanded with a
 * collapse chip. setData stores the list and selection, and making the stub visible inflates it,
 * which runs the inflate listener that assigns gridLayout; only after that can setExpanded and
 * updateSelection touch the grid. refreshGrid matches existing children against the wanted topics
 * by index, using each chip's tag as its topic. Clicks flow back through selectedTopic,
 * updateSelection and topicListener.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.GridLayout
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.plugin.export.data.GameTopicData
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getChildCount
import com.netease.android.cloudgame.utils.getChildViews
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.sizeOrZero
import app.binding5.GridLayoutBinding
import app.binding5.TextBannerBinding
import kotlin.math.ceil
import kotlin.math.max
import app.ids.DrawableIds

class GameFilterPresenter(lifecycleOwner: LifecycleOwner, private val stub: ViewStub) : AbstractViewPresenter(lifecycleOwner, stub) {

    /**
     * Assigned only in the inflate listener, so any code that reads it before the stub is inflated
     * throws.
     */
    private lateinit var gridLayout: GridLayout
    /**
     * The full list; when collapsed, the grid may show only a prefix of it.
     */
    private var topics: List<GameTopicData.Topic>? = null
    private var selectedTopic: GameTopicData.Topic? = null

    var topicListener: ((GameTopicData.Topic) -> Unit)? = null
    /**
     * When set, it takes over the expand and collapse handling of the two extra chips instead of
     * setExpanded.
     */
    var expandListener: ExpandListener? = null

    init {
        stub.setOnInflateListener { _, view ->
            val binding = GridLayoutBinding.bind(view)
            binding.gridLayout.columnCount = COLUMN_COUNT
            gridLayout = binding.gridLayout
        }
    }

    fun setExpanded(expanded: Boolean) {
        val size = topics.sizeOrZero()
        if (expanded) {
            topics?.let {
                // Example: 10 topics exceed the 8 slots of two rows, so all 10 are shown plus a
                // collapse chip; 8 or fewer get no extra chip.
                val last = if (size > COLUMN_COUNT * 2) {
                    1
                } else {
                    -1
                }
                refreshGrid(it, last)
            }
        } else {
            topics?.let {
                val expand = size > COLUMN_COUNT * 2
                // With more than 8 topics only the first 7 are kept, so the eighth slot (row 1,
                // column 3) is free for the "more" chip; e.g. 10 topics show 7 chips plus "more".
                val subList = it.subList(0, if (expand) COLUMN_COUNT * 2 -1 else size)
                refreshGrid(subList, if (expand) 0 else -1)
            }
        }
    }

    /**
     * Reads gridLayout at once, so it needs the stub to have been inflated by an earlier setData
     * with a non-empty list.
     */
    fun selectTopic(topicName: String) {
        updateSelection(topicName)
        // The highlight is applied before this lookup, so an unknown name clears every highlight
        // while selectedTopic and the listener stay unchanged; the lookup searches the full list,
        // not only the visible chips.
        val topic = topics?.firstOrNull { it.name == topicName } ?: return
        selectedTopic = topic
        topicListener?.invoke(topic)
    }

    fun setData(topics: List<GameTopicData.Topic>?, selectedTopic: GameTopicData.Topic?) {
        this.topics = topics
        this.selectedTopic = selectedTopic
        // A null or empty list hides the grid and leaves its current children as they were.
        if (topics.isNullOrEmpty()) {
            stub.visibility = View.GONE
            return
        }
        // Making the stub visible inflates it on first use, which assigns gridLayout, so this must
        // come before setExpanded.
        stub.visibility = View.VISIBLE
        setExpanded(false)
        // The highlight of existing items is updated here; the selectedTopic field is set above,
        // and refreshGrid reads that field for newly inflated items.
        selectedTopic?.name?.let { updateSelection(it) }
    }

    // extra: 1 appends a collapse button, 0 appends a "more" button, anything else appends nothing
    private fun refreshGrid(topics: List<GameTopicData.Topic>, extra: Int) {
        val size = topics.size
        // Walks the longer of the wanted list and the current children so that surplus children,
        // including an old extra chip, get removed.
        var maxIndex = max(size, gridLayout.getChildCount())
        // A snapshot taken before any change; removals go by view reference, so index shifts in
        // the live grid during the loop don't affect them.
        var childViewList = gridLayout.getChildViews()
        for (i in 0 until  maxIndex) {
            val topic = topics.getOrNull(i)
            val childView: View? = childViewList?.getOrNull(i)
            var shouldInsertView = false
            var shouldRemoveView = false

            if (topic != null) {
                if (childView == null) {
                    shouldInsertView = true
                } else {
                    // A child whose tag does not equal the topic, such as a previous extra chip
                    // with no tag, is replaced at the same index; an equal one is kept, along with
                    // its selected state.
                    shouldInsertView = topic != (childView.tag)
                    shouldRemoveView = shouldInsertView
                }
            } else if (childView != null) {
                shouldRemoveView = true
            }

            if (shouldRemoveView && childView != null) {
                gridLayout.removeView(childView)
            }
            if (shouldInsertView && topic != null) {
                val itemBinding = TextBannerBinding.inflate(LayoutInflater.from(gridLayout.context), gridLayout, false)
                itemBinding.root.tag = topic
                itemBinding.text.text = topic.name
                // Only the topic equal to the value from TopicDefaults.get() gets the left icon.
                if (topic == GameTopicData.TopicDefaults.get()) {
                    itemBinding.text.setDrawableLeft(getDrawable(DrawableIds.defaultTopicIcon))
                }
                itemBinding.root.setDebouncedClickListener {
                    selectedTopic = topic
                    topic.name?.let { updateSelection(it) }
                    topicListener?.invoke(topic)
                }
                // New chips are only ever set selected here; kept chips get their highlight from
                // updateSelection.
                if (topic == selectedTopic) {
                    itemBinding.root.isSelected = true
                }
                // Auto-placed in the next free cell with row weight 1 and a fixed 80x22 dp size.
                val param = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1)).apply {
                    width = dpToPx(80)
                    height = dpToPx(22)
                    leftMargin = dpToPx(4)
                    rightMargin = dpToPx(4)
                    topMargin = dpToPx(6)
                    bottomMargin = dpToPx(6)
                }
                gridLayout.addView(itemBinding.root, i, param)
            }
        }

        when (extra) {
            1 -> {
                val itemBinding = TextBannerBinding.inflate(LayoutInflater.from(gridLayout.context), gridLayout, false)
                itemBinding.text.setDrawableRight(getDrawable(DrawableIds.collapseIcon))
                itemBinding.text.text = "收起"
                itemBinding.root.setDebouncedClickListener {
                    // onCollapse returns Unit, so the fallback runs only when no listener is set.
                    expandListener?.onCollapse() ?: run {
                        setExpanded(false)
                    }
                }
                // Puts the chip in the last column of the row holding slot index size; e.g. 10
                // topics give ceil(11/4)-1 = 2, while 12 topics give row 3 because rows 0 to 2 are
                // full.
                val row = ceil((size+1) * 1f / COLUMN_COUNT).toInt() - 1
                val param = GridLayout.LayoutParams(GridLayout.spec(row, 1, 1f), GridLayout.spec(COLUMN_COUNT - 1, 1)).apply {
                    width = dpToPx(80)
                    height = dpToPx(22)
                    leftMargin = dpToPx(4)
                    rightMargin = dpToPx(4)
                    topMargin = dpToPx(6)
                    bottomMargin = dpToPx(6)
                }
                gridLayout.addView(itemBinding.root, param)
            }
            0 -> {
                val itemBinding = TextBannerBinding.inflate(LayoutInflater.from(gridLayout.context), gridLayout, false)
                itemBinding.text.setDrawableRight(getDrawable(DrawableIds.expandIcon))
                itemBinding.text.text = "更多"
                itemBinding.root.setDebouncedClickListener {
                    if (expandListener == null) {
                        setExpanded(true)
                    } else {
                        expandListener!!.onExpand()
                    }
                }
                // Fixed at row 1, column 3, the slot left free by the 7 collapsed items.
                val param = GridLayout.LayoutParams(GridLayout.spec(1, 1, 1f), GridLayout.spec(COLUMN_COUNT - 1, 1)).apply {
                    width = dpToPx(80)
                    height = dpToPx(22)
                    leftMargin = dpToPx(4)
                    rightMargin = dpToPx(4)
                    topMargin = dpToPx(6)
                    bottomMargin = dpToPx(6)
                }
                gridLayout.addView(itemBinding.root, param)
            }
        }
    }

    private fun updateSelection(name: String) {
        val childViews = gridLayout.getChildViews() ?: return
        for (child in childViews) {
            // Extra chips carry no topic tag and are skipped; matching is by name, so every chip
            // sharing that name is highlighted.
            val topic = child.tag as? GameTopicData.Topic ?: continue
            child.isSelected = topic.name == name
        }
    }

    interface ExpandListener {
        fun onExpand()
        fun onCollapse()
    }

    companion object {
        /**
         * Two full rows hold 8 slots, the count above which the extra chips appear.
         */
        private const val COLUMN_COUNT = 4
    }
}
