/*
 * Flattens two sections of cloud PC instances, one flagged isPrimary and one not, into a single
 * ListAdapter list of headers, state placeholders, instance cards and a load-more footer, and
 * binds each kind to its own ViewHolder. getItemViewType maps each item subtype to an int from 0
 * to 3, onCreateViewHolder builds the holder for that int, and onBindViewHolder casts the holder
 * back by the item's subtype, so the three mappings must stay in step. Section clicks, retries and
 * paging requests go out through Listener, while card interactions go to the
 * CloudPcCardView.Callback. The adapter also remembers the RecyclerView it is attached to, so
 * scrollToInstance can jump to a card by id.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiListItem
import com.netease.android.cloudgame.plugin.game.view.CloudPcCardView
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setClickListener
import config.LimitedDateConfig
import gamebinding.CloudPcLoadMoreBinding
import gamebinding.CloudPcSectionHeaderBinding
import gamebinding.CloudPcStateBinding
import gameres.GameStrings

/**
 * 负责渲染【我的电脑】与【多台电脑】两个区块的适配器。
 *
 * 该适配器采用了 [ListAdapter] 结合 [CloudPcMultiListItem] 的方案，
 * 将列表内的不同 UI 状态（如：分区标题、加载态、空态、错误态、实例卡片及底部加载更多）
 * 统一展平为单列表，并利用 DiffUtil 处理增量更新。
 */
class CloudPcMultiAdapter(
    private val listener: Listener,
    private val cardCallback: CloudPcCardView.Callback
) : ListAdapter<CloudPcMultiListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * 对外暴露的交互接口。
     * 用于将列表内的点击与加载事件交给外部处理。
     */
    interface Listener {

        /**
         * 当用户点击列表某一区块的标题或空态提示时触发。
         * @param isMine true 表示我的电脑区块，false 表示多台电脑区块
         */
        fun onSectionClick(isMine: Boolean)

        /**
         * 当底部的“加载更多”处于错误状态且用户点击了重试入口时触发。
         */
        fun onLoadMoreClick()

        /**
         * 当区块错误态的重试按钮被点击时触发。
         * @param isMine true 表示我的电脑区块，false 表示多台电脑区块
         */
        fun onRetry(isMine: Boolean)

        /**
         * 底部“加载更多”项以加载中状态绑定时触发，通知外部加载更多。
         */
        fun onLoadMore()
    }

    companion object {
        /**
         * Shared by every adapter instance. DiffUtil consults areContentsTheSame only for pairs
         * that areItemsTheSame accepted, which here means pairs equal by equals; a rejected pair
         * is treated as a removal plus an insertion, and the new item is bound freshly.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CloudPcMultiListItem>() {
            /**
             * 判断两个列表项是否为同一项。
             */
            override fun areItemsTheSame(old: CloudPcMultiListItem, new: CloudPcMultiListItem): Boolean {
                // 两个均处于加载中的加载更多项始终视为不同项，使其重新绑定；其余项按 equals 比较
                return when {
                    // Example: if a new list has a LOADING footer and the old list did too, this
                    // returns false, so the footer is re-inserted, LoadMoreViewHolder.bind runs
                    // again and calls listener.onLoadMore for the next page.
                    old is CloudPcMultiListItem.LoadMoreFooter && new is CloudPcMultiListItem.LoadMoreFooter &&
                            old.state == CloudPcMultiListItem.LoadMoreFooter.FooterState.LOADING &&
                            new.state == CloudPcMultiListItem.LoadMoreFooter.FooterState.LOADING -> false
                    else -> old == new
                }
            }

            /**
             * 比较两个列表项的内容是否相同。
             * 标题与状态项只比较所属区块；卡片比较所属区块与实例 ID。
             */
            override fun areContentsTheSame(old: CloudPcMultiListItem, new: CloudPcMultiListItem): Boolean {
                // 加载更多项之间始终视为内容相同；类型不同则视为不同
                return when {
                    old is CloudPcMultiListItem.SectionHeader && new is CloudPcMultiListItem.SectionHeader ->
                        old.isPrimary == new.isPrimary
                    old is CloudPcMultiListItem.StateItem && new is CloudPcMultiListItem.StateItem ->
                        old.isPrimary == new.isPrimary
                    old is CloudPcMultiListItem.CardItem && new is CloudPcMultiListItem.CardItem ->
                        old.isPrimary == new.isPrimary && old.instance.id == new.instance.id
                    // A footer pair only gets here after areItemsTheSame accepted it as equal, and
                    // returning true means it is not rebound.
                    old is CloudPcMultiListItem.LoadMoreFooter && new is CloudPcMultiListItem.LoadMoreFooter ->
                        true
                    else -> false
                }
            }
        }
    }

    /**
     * 分区标题的 ViewHolder。
     * 展示区块名称与描述，点击时通知区块点击事件。
     */
    inner class SectionHeaderViewHolder(
        private val binding: CloudPcSectionHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Title and description are looked up through LimitedDateConfig by key, with the "letter"
         * argument and a resource string passed with each; primary items use the mycomputer keys,
         * others the multicomputer keys.
         */
        fun bind(item: CloudPcMultiListItem.SectionHeader) {
            if (item.isPrimary) {
                binding.title.text = LimitedDateConfig.getString(
                    "multi_cloud_pc_mycomputer_title",
                    "letter",
                    getResString(GameStrings.myComputerTitle)
                )
                binding.description.text = LimitedDateConfig.getString(
                    "multi_cloud_pc_mycomputer_description",
                    "letter",
                    getResString(GameStrings.myComputerDescription)
                )
            } else {
                binding.title.text = LimitedDateConfig.getString(
                    "multi_cloud_pc_multicomputer_title",
                    "letter",
                    getResString(GameStrings.multiComputerTitle)
                )
                binding.description.text = LimitedDateConfig.getString(
                    "multi_cloud_pc_multicomputer_description",
                    "letter",
                    getResString(GameStrings.multiComputerDescription)
                )
            }
            // The listener is set on every bind, so a recycled header reports the isPrimary of the
            // item it now shows.
            setClickListener(binding.actionView) { listener.onSectionClick(item.isPrimary) }
        }
    }

    /**
     * 固定状态栏（加载中、空态、错误占位提示）的 ViewHolder。
     */
    inner class StateViewHolder(
        private val binding: CloudPcStateBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CloudPcMultiListItem.StateItem) {
            // All three views are hidden before one is shown because holders are recycled; without
            // this, the previous state's view could stay visible next to the new one.
            binding.loadingView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            binding.errorView.visibility = View.GONE
            when (item.state) {
                CloudPcMultiListItem.StateItem.State.LOADING -> {
                    binding.loadingView.visibility = View.VISIBLE
                }
                CloudPcMultiListItem.StateItem.State.EMPTY -> {
                    binding.emptyView.visibility = View.VISIBLE
                    val computer = getResString(GameStrings.blankTitleLetter)
                    val multiplatform = getResString(GameStrings.blankDescriptionLetter)
                    // Primary items use the mycomputer blank keys and others the multi keys, while
                    // the same two resource strings are passed for both sections.
                    val titleKey = if (item.isPrimary) {
                        "multi_cloud_mycomputer_blank_title"
                    } else {
                        "multi_cloud_multi_blank_title"
                    }
                    val descriptionKey = if (item.isPrimary) {
                        "multi_cloud_mycomputer_blank_description"
                    } else {
                        "multi_cloud_multi_blank_description"
                    }
                    binding.emptyTitle.text = LimitedDateConfig.getString(
                        titleKey,
                        "letter",
                        computer
                    )
                    binding.emptyDescription.text = LimitedDateConfig.getString(
                        descriptionKey,
                        "letter",
                        multiplatform
                    )
                    // Only the EMPTY branch installs a handler on emptyAction, and it reports the
                    // section the same way the header does.
                    setClickListener(binding.emptyAction) { listener.onSectionClick(item.isPrimary) }
                }
                CloudPcMultiListItem.StateItem.State.ERROR -> {
                    binding.errorView.visibility = View.VISIBLE
                    // The retry lambda captures this item's isPrimary, so the error view retries
                    // the section it is bound to.
                    binding.errorView.bindRetry(GameStrings.loadErrorTip) { listener.onRetry(item.isPrimary) }
                }
                else -> {}
            }
        }
    }

    /**
     * 承载单个云电脑数据的 ViewHolder。
     */
    inner class CardViewHolder(
        private val binding: CloudPcCardView
    ) : RecyclerView.ViewHolder(binding) {
        fun bind(item: CloudPcMultiListItem.CardItem) {
            // All card rendering is delegated to CloudPcCardView; its callback was already set
            // when the view was created.
            binding.bindInstance(item.instance)
        }
    }

    /**
     * 底部“加载更多”状态栏的 ViewHolder。
     * 根据具体状态动态展示加载圈、重试提示或“没有更多了”。
     */
    inner class LoadMoreViewHolder(
        private val binding: CloudPcLoadMoreBinding
    ) : RecyclerView.ViewHolder(binding.container) {
        fun bind(footer: CloudPcMultiListItem.LoadMoreFooter) {
            // Visibility and the container click are reset first, so a recycled footer last bound
            // as ERROR loses its retry click when rebound as LOADING or NO_MORE.
            binding.loadingView.visibility = View.GONE
            binding.errorView.visibility = View.GONE
            binding.noMoreView.visibility = View.GONE
            binding.container.setOnClickListener(null)
            when (footer.state) {
                CloudPcMultiListItem.LoadMoreFooter.FooterState.LOADING -> {
                    binding.loadingView.visibility = View.VISIBLE
                    // Binding in LOADING state is itself the paging trigger: every bind of a
                    // LOADING footer, including rebinds forced by the diff rule, calls onLoadMore.
                    listener.onLoadMore()
                }
                CloudPcMultiListItem.LoadMoreFooter.FooterState.ERROR -> {
                    binding.errorView.visibility = View.VISIBLE
                    // In ERROR the whole container becomes the retry target.
                    setClickListener(binding.container) { listener.onLoadMoreClick() }
                }
                CloudPcMultiListItem.LoadMoreFooter.FooterState.NO_MORE -> {
                    binding.noMoreView.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it must cover every item subtype; a new subtype needs a
        // case here, in onCreateViewHolder and in onBindViewHolder.
        return when (getItem(position)) {
            is CloudPcMultiListItem.SectionHeader -> 0
            is CloudPcMultiListItem.StateItem -> 1
            is CloudPcMultiListItem.CardItem -> 2
            is CloudPcMultiListItem.LoadMoreFooter -> 3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View type 2 and any unexpected value fall through to the else branch and create a card.
        return when (viewType) {
            0 -> SectionHeaderViewHolder(
                CloudPcSectionHeaderBinding.inflate(inflater, parent, false)
            )
            1 -> StateViewHolder(
                CloudPcStateBinding.inflate(inflater, parent, false)
            )
            3 -> LoadMoreViewHolder(
                CloudPcLoadMoreBinding.inflate(inflater, parent, false)
            )
            else -> CardViewHolder(
                CloudPcCardView(parent.context).apply {
                    // Cards are built in code rather than inflated, so layout params are set here
                    // to fill the row width and wrap the height.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The callback is attached once per created card and stays with it across
                    // recycling.
                    setCallback(cardCallback)
                }
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the holder class that matches
        // getItemViewType; a mismatch throws ClassCastException.
        when (val item = getItem(position)) {
            is CloudPcMultiListItem.SectionHeader -> (holder as SectionHeaderViewHolder).bind(item)
            is CloudPcMultiListItem.StateItem -> (holder as StateViewHolder).bind(item)
            is CloudPcMultiListItem.CardItem -> (holder as CardViewHolder).bind(item)
            is CloudPcMultiListItem.LoadMoreFooter -> (holder as LoadMoreViewHolder).bind(item)
        }
    }

    fun scrollToInstance(instanceId: String) {
        // Searches the list currently shown; for example, with [header, card a, card b] and id b
        // the result is 2, while an unknown id gives -1 and nothing happens.
        val targetPosition = currentList.indexOfFirst { item ->
            item is CloudPcMultiListItem.CardItem && item.instance.id == instanceId
        }
        if (targetPosition >= 0) {
            // Does nothing while the adapter is not attached to a RecyclerView.
            attachedRecyclerView?.scrollToPosition(targetPosition)
        }
    }

    /**
     * Set by onAttachedToRecyclerView; null before attachment and after detachment.
     */
    private var attachedRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Compared by identity, so detaching from a different RecyclerView does not clear the
        // current one.
        if (attachedRecyclerView === recyclerView) {
            attachedRecyclerView = null
        }
    }
}
