/*
 * Shows purchase-bonus entries in a RecyclerView that uses one layout and one ViewHolder type for
 * every row. For each bound row, the holder reports a view event, loads the icon and builds a
 * title. When an entry has more than one award, the title gets a tinted "more" icon and becomes a
 * tap target that opens GamingBonusAwardsDialog. Recharge name, price and prompt fill the
 * remaining views, and the action button forwards the item to the adapter's listener, which is
 * read when the tap happens rather than when the row is bound.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding3.ConstraintButtonBinding
import app.report.ReportServiceHolder
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import app.text.CenteredImageSpan
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.gaming.data.GamingBonuses
import com.netease.android.cloudgame.gaming.view.dialog.GamingBonusAwardsDialog
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide

class GamingBonusListAdapter(private val gameCode: String, context: Context) : HeaderFooterRecyclerAdapter<GamingBonusListAdapter.ViewHolder, GamingBonuses>(context) {

    interface OnBonusClickListener {
        fun onItemClick(item: GamingBonuses)
    }

    var listener: OnBonusClickListener? = null

    override fun getItemType(index: Int): Int {
        return LayoutRes.gaming_bonus_list_item
    }

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The adapter position is converted with toDataPosition before indexing items, so the
        // value passed to bindData is a data index.
        holder.bindData(items[toDataPosition(position)])
    }

    override fun onCreateItemHolder(parent: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(ConstraintButtonBinding.inflate((LayoutInflater.from(context)), parent, false))
    }

    inner class ViewHolder(val binding: ConstraintButtonBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindData(data: GamingBonuses) {
            // Fires on every bind, including when a recycled row is bound again; a null activityId
            // or recharge id is reported as an empty string.
            ReportServiceHolder.getReporter().report("view_run_fuli_vip_bonus", hashMapOf("game_code" to gameCode, "activity_id" to (data.activityId ?: ""), "recharge_id" to (data.recharge?.id ?: "")))

            // icon
            ImageLoader.load(context, binding.imageIcon, data.icon, DrawableIds.default_icon)

            // title
            val titleBuilder = SpannableStringBuilder(data.activityName)
            // The extra icon and the dialog tap only apply with two or more awards; a single award
            // gets a plain title.
            if (data.activityAwardList.size > 1) {
                val start = titleBuilder.length
                // A placeholder string is appended first so the image span has characters to
                // replace; the span covers exactly the appended range from start to the new
                // length.
                titleBuilder.append(getResString(ResourceIdsPrimary.span_placeholder))
                val icon = getDrawable(DrawableIds.ic_title_more).apply {
                    setTint(Color.parseColor("#F6DE86"))
                }
                titleBuilder.setSpan(CenteredImageSpan(icon), start, titleBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.textValue.setDebouncedClickListener {
                    context.getActivity()?.let { activity ->
                        GamingBonusAwardsDialog(activity, data.activityAwardList).show()
                        ReportServiceHolder.getReporter().report("float_vip_gift_click", hashMapOf("game_code" to gameCode, "activity_id" to (data.activityId ?: ""), "recharge_id" to (data.recharge?.id ?: "")))
                    }
                }
            } else {
                // Holders are recycled, so a listener left over from an earlier multi-award item
                // is removed here.
                binding.textValue.setOnClickListener(null)
            }
            binding.textValue.setTextOrHide(titleBuilder)

            // Without a recharge entry, the recharge fields are cleared and the button does nothing.
            val info = data.recharge
            if (info == null) {
                binding.textTitle.text = null
                binding.textValueCarry.setTextOrHide("")
                binding.discountText.setTextOrHide("")
                binding.button.setOnClickListener(null)
                return
            }
            // description
            binding.textTitle.text = info.name

            // price
            binding.textValueCarry.setTextOrHide(info.price)

            // prompt
            binding.discountText.setTextOrHide(info.prompt)

            // action button
            binding.button.setDebouncedClickListener {
                // The listener is looked up at click time, so setting it after binding still takes
                // effect.
                listener?.onItemClick(data)
            }
        }
    }
}
