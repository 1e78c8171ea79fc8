/*
 * Keeps its own copy of the calendar days and one selected day, which is compared by identity.
 * Binding colours each circle by whether the day has a sign record and rings the selected one. A
 * tap moves the selection, redraws every row, and then calls the listener.
 */
package signadapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import signmodel.SignItem

/**
 * The days of the sign-in calendar in a row: each day shows its number, filled green once signed,
 * ringed when selected. Tapping a day selects it and tells the listener.
 */
class SignAdapter(private val context: Context) : RecyclerView.Adapter<SignAdapter.ViewHolder>() {
    private val signItems = ArrayList<SignItem>()
    private var selectedItem: SignItem? = null
    private var listener: SignItemSelectListener? = null

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setOnSignItemSelectListener(listener: SignItemSelectListener) {
        this.listener = listener
    }

    /**
     * Neither this nor setSelectedItem redraws, so the caller must notify the adapter afterwards.
     * The list is copied, so later changes to items are not seen.
     */
    fun setSignItems(items: List<SignItem>) {
        signItems.clear()
        signItems.addAll(items)
    }

    /**
     * The selection is matched with ===, so after new items are set the old selection rings
     * nothing until an item of the new list is passed here.
     */
    fun setSelectedItem(item: SignItem?) {
        selectedItem = item
    }

    fun getSignItemCount(): Int = signItems.size

    /**
     * A position outside the list counts as not signed instead of throwing.
     */
    fun isSigned(position: Int): Boolean = signItems.getOrNull(position)?.signRecord != null

    override fun getItemCount(): Int = signItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val size = dp2px(24)
        val textView = TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            gravity = Gravity.CENTER
            textSize = 11f
        }
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = signItems[position]
        val signed = item.signRecord != null
        holder.textView.text = item.index.toString()
        holder.textView.setTextColor(Color.WHITE) // readable on the green and the dark grey circle
        holder.textView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (signed) getResColor(R.color.cloud_game_green) else getResColor(R.color.color_61686f))
            if (item === selectedItem) {
                setStroke(dp2px(2), Color.WHITE)
            }
        }
        holder.textView.setDebouncedClickListener {
            selectedItem = item
            // Redraws all rows so the previous ring goes away before the listener hears of the new
            // day.
            notifyDataSetChanged()
            listener?.onSignItemSelected(item)
        }
    }
}
