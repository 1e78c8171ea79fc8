/*
 * Shows a grid of rounded color swatches, one of which is drawn as selected with a ring and a
 * larger size. A click goes through onColorClicked: an optional pre-select listener may veto it,
 * otherwise the selection moves and the selection listener receives the color. setColorList
 * rebuilds a normal and a selected drawable for every color. getView picks one of them by
 * comparing the position with selectedPosition. onMeasure supplies a concrete width when the
 * parent leaves the width unspecified.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.loadDrawable
import res.IconRes
import res.LayoutIds
import res.ViewIds
import logging.Logger

class SelectColorGridView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : GridView(context, attrs, defStyleAttr) {

    /**
     * Falls back to the platform gridViewStyle as the default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.gridViewStyle)

    interface OnColorSelectedListener {
        fun onColorSelected(color: Int)
    }

    interface OnPreSelectedColorListener {
        fun canSelect(color: Int): Boolean
    }

    private val tag = "SelectColorGridView"
    private var onSelectedColorListener: OnColorSelectedListener? = null
    private var onPreSelectedColorListener: OnPreSelectedColorListener? = null
    /**
     * Starts at 0, so the first color shows as selected as soon as a list is set. A position past
     * the end just highlights nothing, because getView only compares for equality.
     */
    private var selectedPosition: Int = 0

    init {
        adapter = SelectColorGridAdapter()
        selector = IconRes.SELECTOR_BACKGROUND.loadDrawable()
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            onColorClicked(position)
        }
    }

    private fun onColorClicked(position: Int) {
        Logger.d(tag, "onClick position $position, color ${adapter.getItem(position)}")
        // With no pre-select listener every click is accepted. When canSelect returns false, the
        // selection and the selection listener are left untouched.
        if (onPreSelectedColorListener == null ||
                onPreSelectedColorListener!!.canSelect(adapter.getItem(position) as Int)) {
            setSelectedPosition(position)
            onSelectedColorListener?.onColorSelected(adapter.getItem(position) as Int)
        }
    }

    /**
     * Only changes the highlight and does not notify onSelectedColorListener, so callers can set
     * an initial selection silently.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        (adapter as SelectColorGridAdapter).notifyDataSetChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an unspecified width and a fixed column count, the width is pinned to the column
        // total. For example, 5 columns of 60px give an exact 300px, and horizontal spacing is not
        // added.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED &&
                numColumns != AUTO_FIT) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    numColumns * columnWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setColorList(list: List<Int>) {
        (adapter as SelectColorGridAdapter).setColors(list)
        (adapter as SelectColorGridAdapter).notifyDataSetChanged()
    }

    fun setOnPreSelectedColorListener(listener: OnPreSelectedColorListener?) {
        onPreSelectedColorListener = listener
    }

    fun setOnSelectedColorListener(listener: OnColorSelectedListener?) {
        onSelectedColorListener = listener
    }

    private inner class SelectColorGridAdapter : BaseAdapter() {
        /**
         * The three lists are indexed by position and rebuilt together in setColors, so the
         * drawables for one index always belong to the same color.
         */
        private val colors = ArrayList<Int>(8)
        private val selectedDrawables = ArrayList<Drawable>()
        private val normalDrawables = ArrayList<Drawable>()

        fun setColors(list: List<Int>) {
            colors.clear()
            selectedDrawables.clear()
            normalDrawables.clear()
            colors.addAll(list)

            list.forEach {
                // The normal swatch is a filled shape with a 24dp radius on all eight
                // corner-radius values and no inner hole.
                normalDrawables.add(ShapeDrawable(RoundRectShape(
                        FloatArray(8) { dpToPx(24).toFloat() },
                        null, null)).apply {
                            paint.color = it
                            paint.style = Paint.Style.FILL
                        })
                // The selected swatch has two layers. The first is a ring whose 2dp inset on every
                // side leaves a 2dp band, with an inner hole radius of 24dp. The second is a
                // filled shape inset 4dp, so on the 28dp selected view it becomes a 20dp dot, with
                // a 2dp gap inside the ring.
                selectedDrawables.add(LayerDrawable(arrayOf(ShapeDrawable(RoundRectShape(
                        FloatArray(8) { dpToPx(28).toFloat() },
                        RectF(dpToPx(2).toFloat(), dpToPx(2).toFloat(), dpToPx(2).toFloat(), dpToPx(2).toFloat()),
                        FloatArray(8) { dpToPx(24).toFloat() }
                )).apply {
                    paint.color = it
                    paint.style = Paint.Style.FILL
                }, ShapeDrawable(RoundRectShape(
                        FloatArray(8) { dpToPx(24).toFloat() },
                        null, null)).apply {
                    paint.color = it
                    paint.style = Paint.Style.FILL
                })).apply {
                    setLayerInset(1, dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4))
                })
            }
        }

        override fun getCount(): Int {
            return colors.size
        }

        override fun getItem(position: Int): Any {
            return colors[position]
        }

        override fun getItemId(position: Int): Long {
            // The color value doubles as the id, so duplicate colors in the list share an id.
            return colors[position].toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled item views are reused. New ones are inflated from the application context
            // without being attached to the grid.
            val view = convertView ?: LayoutInflater.from(CGApp.getApplication()).inflate(
                    LayoutIds.LAYOUT_COLOR_ITEM, parent, false)
            // Tags the item view with its color value.
            view.tag = getItem(position)
            val colorImage = view.findViewById<ImageView>(ViewIds.VIEW_ID_COLOR_IMAGE)!!
            if (position == selectedPosition) {
                colorImage.background = selectedDrawables[position]
                // The cast requires the swatch image in the item layout to sit inside a
                // ConstraintLayout. The size is set on every bind because recycled views may carry
                // the other state's size.
                val params = colorImage.layoutParams as ConstraintLayout.LayoutParams
                params.width = dpToPx(28)
                params.height = dpToPx(28)
                colorImage.layoutParams = params
            } else {
                colorImage.background = normalDrawables[position]
                val params = colorImage.layoutParams as ConstraintLayout.LayoutParams
                params.width = dpToPx(24)
                params.height = dpToPx(24)
                colorImage.layoutParams = params
            }
            return view
        }
    }
}
