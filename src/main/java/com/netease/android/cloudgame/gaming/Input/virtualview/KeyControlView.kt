/*
 * A button that shows or hides all keys, with the shown state kept in a companion flag shared by
 * every instance. Outside edit mode, a click flips the flag and updates the icon of each sibling
 * KeyControlView whose item is of type 8. It then posts a VisibilityEvent on the global bus. In
 * edit mode, clicks go to the bound ClickAction and touches go to EditTouchDelegate for dragging.
 * Each instance registers on the global bus when created, can be forced to shown by the
 * "show_all_key" event, and unregisters when detached.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.Input.InputViewUtils
import com.netease.android.cloudgame.gaming.Input.ViewUtils
import com.netease.android.cloudgame.gaming.net.KeyMappingItem
import app.resources.DrawableIds

class KeyControlView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes),
    View.OnTouchListener,
    View.OnClickListener,
    TouchViewCallbacks.KeyItemView {
    private var iconView: ImageView? = null
    private var item: KeyMappingItem? = null
    private var clickListener: TouchViewCallbacks.ClickAction? = null
    private var touchHandler: EditTouchDelegate? = null
    private var editMode = false

    init {
        val iconSize = ViewUtils.dpToPx(24.6f)
        val iconLayoutParams = LayoutParams(iconSize, iconSize)

        val icon = ImageView(context)
        iconView = icon
        icon.setImageResource(DrawableIds.key_control_keys_shown)
        addView(icon, iconLayoutParams)

        setBackgroundResource(DrawableIds.key_control_bg)
        setOnTouchListener(this)
        EventBuses.globalBus.register(this)
        gravity = Gravity.CENTER
    }

    private fun showNormalIcons() {
        val parent = parent as? ViewGroup
        if (parent != null) {
            for (i in 0 until parent.childCount) {
                val item = parent.getChildAt(i)
                // Only siblings that are KeyControlView instances with a type-8 item are updated;
                // other key views are skipped.
                if (item is TouchViewCallbacks.KeyItemView && item.get().oneOfType(8)) {
                    val keyControlView = item as? KeyControlView ?: continue
                    keyControlView.iconView?.setImageResource(DrawableIds.key_control_keys_hidden)
                }
            }
        }
        // Posted after the icons change, whether or not a parent was found.
        EventBuses.globalBus.post(VisibilityEvent(false))
    }

    private fun showSelectedIcons() {
        val parent = parent as? ViewGroup
        if (parent != null) {
            for (i in 0 until parent.childCount) {
                val item = parent.getChildAt(i)
                if (item is TouchViewCallbacks.KeyItemView && item.get().oneOfType(8)) {
                    val keyControlView = item as? KeyControlView ?: continue
                    keyControlView.iconView?.setImageResource(DrawableIds.key_control_keys_shown)
                }
            }
        }
        EventBuses.globalBus.post(VisibilityEvent(true))
    }

    private fun toggleIcons() {
        // The shared flag flips first, so the branch reflects the new state.
        allKeysShown = !allKeysShown
        if (allKeysShown) {
            showSelectedIcons()
        } else {
            showNormalIcons()
        }
    }

    override fun bind(
        item: KeyMappingItem?, editMode: Boolean, clickListener: TouchViewCallbacks.ClickAction?
    ): TouchViewCallbacks.KeyItemView {
        // The shared state is reset from this view's current visibility unless another control
        // already holds it; then this view's icon follows the shared state.
        val siblings = parent as? ViewGroup
        val hasOtherControl = siblings != null &&
            (0 until siblings.childCount).any { siblings.getChildAt(it).let { c -> c !== this && c is KeyControlView } }
        if (hasOtherControl) {
            iconView?.setImageResource(
                if (allKeysShown) DrawableIds.key_control_keys_shown else DrawableIds.key_control_keys_hidden
            )
        } else {
            allKeysShown = visibility == VISIBLE
        }
        this.item = item
        this.clickListener = clickListener
        // Built without a drag callback, unlike the key ball's delegate.
        touchHandler = EditTouchDelegate(item, clickListener)
        applyItem(item)
        setEdit(editMode)
        // A null item is scaled with 0.
        setScale(item?.scale ?: 0)
        return this
    }

    override fun get(): KeyMappingItem? {
        return item
    }

    override fun applyItem(item: KeyMappingItem?): Boolean {
        // Changes no views; only reports whether the item is of type 8.
        return item?.oneOfType(8) == true
    }

    override fun onClick(v: View?) {
        toggleIcons()
    }

    override fun onDetachedFromWindow() {
        // Balances the register call in init, so a detached view stops receiving bus events.
        EventBuses.globalBus.unregister(this)
        super.onDetachedFromWindow()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (editMode) {
            return touchHandler?.onTouchDrag(v, event) ?: false
        }
        return false
    }

    override fun setEdit(editMode: Boolean) {
        this.editMode = editMode
        // In edit mode, clicks go to the bound action, or nowhere if none was given. Outside edit
        // mode, onClick toggles the keys.
        if (editMode) {
            if (clickListener == null) {
                super.setOnClickListener(null)
            } else {
                super.setOnClickListener {
                    clickListener?.onClick(it)
                }
            }
        } else {
            super.setOnClickListener(this)
        }
    }

    override fun setScale(scale: Int) {
        InputViewUtils.applyScale(this, scale)
        // Writes the scale back to the bound item, so it is kept along with the mapping.
        item?.scale = scale
    }

    @Subscribe("show_all_key")
    fun showAllKey(event: ShowAllKeyEvent) {
        // Returns early when keys are already shown, so no duplicate icon update or
        // VisibilityEvent is posted.
        if (allKeysShown) {
            return
        }
        allKeysShown = true
        showSelectedIcons()
    }


    class VisibilityEvent(val visible: Boolean)
    class ShowAllKeyEvent

    companion object {
        /**
         * Shared by all instances in the process, so every control button shows the same state.
         */
        private var allKeysShown = false
        fun createView(container: FrameLayout, item: KeyMappingItem): KeyControlView {
            val keySize = ViewUtils.dpToPx(40)
            val keyView = KeyControlView(container.context)
            val layoutParams = FrameLayout.LayoutParams(keySize, keySize)
            layoutParams.topMargin = ViewUtils.toTopMargin(item.y, keySize)
            layoutParams.leftMargin = ViewUtils.toLeftMargin(item.x, keySize)
            container.addView(keyView, layoutParams)
            val keyCenter = keySize / 2f
            // The pivot sits at the key's center, so scaleX and scaleY set on the view grow it
            // around its middle rather than its top-left corner.
            keyView.pivotX = keyCenter
            keyView.pivotY = keyCenter
            return keyView
        }
    }
}
