/*
 * Shows an action key above a key ball view, with an animated arrow below the key, and places
 * itself from the ball's layout params. The companion create sets the ball, both mapping items and
 * the action key, then adds the view to the container and positions it. That order matters because
 * keyBallView, actionKeyItem and actionKeyView are lateinit and most methods read them. Callers
 * report touch points through handleTouch. setActionPressed then sends a press or release through
 * InputSender, restyles the key and toggles a click listener that releases and resets the ball.
 * The arrow animation runs only while the view is visible, not pressed and not in edit mode.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.android.cloudgame.gaming.Input.InputViewUtils
import com.netease.android.cloudgame.gaming.Input.InputSender
import com.netease.android.cloudgame.gaming.Input.ViewUtils
import com.netease.android.cloudgame.gaming.core.GameSession
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.gaming.net.KeyMappingItem
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import numbers.NumberUtils
import app.resources.DrawableIds

@SuppressLint("ClickableViewAccessibility")
class KeyBallActionView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TouchViewCallbacks.KeyItemView, View.OnTouchListener {
    /**
     * Mapping item of the key ball, returned by get(); set by create, setItem or bind.
     */
    private lateinit var item: KeyMappingItem
    /**
     * Item sent to InputSender on press and release; set only in create.
     */
    private lateinit var actionKeyItem: KeyMappingItem
    private var editMode = false
    private var touchHandler: EditTouchDelegate? = null
    private val itemFactory: GameSession = RunningContexts.getRunningContext(context)

    /**
     * Slop that widens the hit area in isTouchInside on every side.
     */
    private var touchSlop = dpToPx(5, context)

    private val keySize = ViewUtils.dpToPx(40)
    private val keyContainer: FrameLayout

    /**
     * Height of the arrow row, and the gap that updatePosition and getLayoutHeight leave between
     * the key and the ball.
     */
    private val bottomMargin = dpToPx(55, context)
    private val arrowView: ImageView
    private var arrowAnimation: AnimationDrawable? = null
    /**
     * Records the requested animation state so start and stop run only on a change.
     */
    private var arrowAnimStarted = false
    private var pressed = false
    private lateinit var actionKeyView: KeyView

    /**
     * Installed on the key container only while pressed: a click releases the action key and
     * resets the ball.
     */
    private val clickListener: (View) -> Unit = {
        setActionPressed(false)
        keyBallView.reset()
    }

    private lateinit var keyBallView: KeyBallView

    /**
     * Children are added key container first, then arrow, so the vertical orientation puts the
     * arrow under the key.
     */
    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL

        val keyLayoutParams = LayoutParams(keySize, keySize)
        keyContainer = FrameLayout(context)
        addView(keyContainer, keyLayoutParams)

        val imageView = ImageView(context)
        imageView.setImageResource(DrawableIds.key_ball_action_arrow)
        // Null when the drawable is not an AnimationDrawable; setArrowAnimStarted then only
        // updates its flag.
        arrowAnimation = imageView.drawable as? AnimationDrawable
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        arrowView = imageView
        val arrowSize = dpToPx(13.3f, context)
        val arrowPadding = dpToPx(13.3f, context)
        arrowView.setPadding(
            arrowView.paddingLeft, arrowPadding, arrowView.paddingRight, arrowPadding
        )
        // The arrow row is exactly bottomMargin tall, which keeps the key's placement in
        // updatePosition consistent.
        val arrowLayoutParams = LayoutParams(arrowSize, bottomMargin)
        addView(arrowView, arrowLayoutParams)
        setOnTouchListener(this)
    }

    // Whether the point lies within the action key area, widened by the touch slop.
    private fun isTouchInside(x: Float, y: Float): Boolean {
        // The range starts at 0, so x and y must be relative to the key container's top-left
        // corner. For example, with a 120px container and a 10px slop, x from -10 to 130 counts as
        // inside.
        return x in (-touchSlop.toFloat())..(keyContainer.width + touchSlop.toFloat()) && y in (-touchSlop.toFloat())..(keyContainer.height + touchSlop.toFloat())
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
        visibility = if (edit) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout height stays the same
        // in edit mode.
        arrowView.visibility = if (edit) View.INVISIBLE else View.VISIBLE
    }

    fun applyScale(scale: Int) {
        InputViewUtils.applyScale(actionKeyView, scale, false)

        val params = keyContainer.layoutParams as ViewGroup.LayoutParams
        // Rounded up from the scaled size; for example, keySize 120 and scaleX 1.5 gives 180.
        // updatePosition then re-centers using this new width.
        params.width = NumberUtils.ceilToInt(keySize * actionKeyView.scaleX)
        params.height = NumberUtils.ceilToInt(keySize * actionKeyView.scaleY)
        keyContainer.layoutParams = params
        updatePosition()
    }

    fun setViewSelected(selected: Boolean) {
        super.setSelected(selected)
    }

    fun setItem(item: KeyMappingItem) {
        this.item = item
    }

    fun setActionPressed(pressed: Boolean) {
        // Press and release are sent only on a state change, so repeated handleTouch calls with
        // the same result send nothing.
        if (this.pressed == pressed) {
            return
        }
        this.pressed = pressed
        updateArrowAnim()
        if (pressed) {
            actionKeyView.setBackgroundResource(DrawableIds.key_ball_action_pressed_bg)
            actionKeyView.setPrimaryTextColor(0xFF32FFA0.toInt())
            actionKeyView.setSecondaryTextColor(0x8032FFA0.toInt())
            keyContainer.setDebouncedClickListener(clickListener)
            InputSender.pressItem(actionKeyItem, itemFactory)
        } else {
            actionKeyView.setBackgroundResource(DrawableIds.key_ball_action_normal_bg)
            actionKeyView.setPrimaryTextColor(0xFFFFFFFF.toInt())
            actionKeyView.setSecondaryTextColor(0x80E7E7E7.toInt())
            keyContainer.setOnClickListener(null)
            // setOnClickListener(null) leaves the view clickable in Android, so clickability is
            // cleared explicitly.
            keyContainer.isClickable = false
            InputSender.releaseItem(actionKeyItem, itemFactory)
        }
    }

    // Places this view horizontally centered above the key ball.
    fun updatePosition() {
        val ballLayoutParams =
            this.keyBallView.layoutParams as? FrameLayout.LayoutParams ?: return
        val actionLayoutParams =
            this.keyContainer.layoutParams as? LayoutParams ?: return
        val actionLayoutWidth = actionLayoutParams.width
        // This view must already be in a FrameLayout; create adds it before calling here.
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        // The container width stands in for its height because the key is square. The last term
        // lifts the view by half the extra height of the ball scaled about its center. Example:
        // ball top 500, gap 110, width 120, height 300, scaleY 1.2 gives 500-110-120-30 = 240.
        layoutParams.topMargin =
            (ballLayoutParams.topMargin - bottomMargin - actionLayoutWidth - ballLayoutParams.height * (this.keyBallView.scaleY - 1) / 2).toInt()
        // For example, ball left 100 and width 300 with a 120 key gives 100 + 90 = 190.
        layoutParams.leftMargin =
            ballLayoutParams.leftMargin + (ballLayoutParams.width - actionLayoutWidth) / 2
        setLayoutParams(layoutParams)
    }

    override fun get(): KeyMappingItem {
        return item
    }

    fun getLayoutHeight(): Int {
        val layoutParams = keyContainer.layoutParams as? LayoutParams
        // Counts the key as 0 when its params are missing or of another type.
        return layoutParams?.height.intOrZero() + bottomMargin
    }

    override fun applyItem(item: KeyMappingItem?): Boolean {
        // Forwards to the ball view and reports success whatever the ball does.
        keyBallView.applyItem(item)
        return true
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (editMode) {
            // Only edit mode consumes touches, for dragging; otherwise returns false so the event
            // is not consumed.
            return touchHandler?.onTouchDrag(v, event) ?: false
        }
        return false
    }

    override fun setEdit(edited: Boolean) {
        keyBallView.setEdit(edited)
    }

    override fun setScale(scale: Int) {
        keyBallView.setScale(scale)
    }

    override fun setSelected(selected: Boolean) {
        keyBallView.setSelected(selected)
    }

    override fun setVisibility(visibility: Int) {
        // Repositions only on a change to VISIBLE, and before super so the view appears at the
        // right place.
        if (visibility == VISIBLE && getVisibility() != visibility) {
            updatePosition()
        }
        super.setVisibility(visibility)
    }

    fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
        // Unlike a plain visibility change, this also refreshes the arrow animation.
        updateArrowAnim()
    }

    fun handleTouch(x: Float, y: Float): Boolean {
        val inside = isTouchInside(x, y)
        setActionPressed(inside)
        return inside
    }

    override fun bind(
        item: KeyMappingItem, editable: Boolean, clickAction: TouchViewCallbacks.ClickAction
    ): KeyBallActionView {
        this.item = item
        // Drags are not handled here; interceptDrag lets the key ball decide through handleDrag.
        touchHandler = EditTouchDelegate(item, clickAction, object : EditTouchDelegate.DragCallback {
            override fun onDragged(v: View, rawX: Float, rawY: Float) {

            }

            override fun interceptDrag(v: View, rawX: Float, rawY: Float): Boolean {
                return keyBallView.handleDrag(rawX, rawY)
            }

        })
        actionKeyView.bind(actionKeyItem, editable, clickAction)
        // The action key is stripped of touch handling so presses reach this view and its
        // container instead.
        actionKeyView.setOnTouchListener(null)
        actionKeyView.isClickable = false
        return this
    }

    fun isActionPressed(): Boolean {
        return pressed
    }

    private fun setArrowAnimStarted(started: Boolean) {
        if (arrowAnimStarted == started) {
            return
        }
        arrowAnimStarted = started
        val animation = arrowAnimation ?: return
        if (started) {
            animation.start()
        } else {
            animation.stop()
            // Rewinds to the first frame so a stopped arrow shows its starting image.
            animation.selectDrawable(0)
        }
    }

    private fun updateArrowAnim() {
        val shouldPlay = visibility == View.VISIBLE && !isActionPressed() && !editMode
        setArrowAnimStarted(shouldPlay)
    }

    private fun addActionKey() {
        val actionKeyView = KeyView.create(keyContainer, actionKeyItem)
        // The key is centered in the container with zero margins, so resizing the container in
        // applyScale keeps it centered.
        actionKeyView.layoutParams = (actionKeyView.layoutParams as FrameLayout.LayoutParams).apply {
            val margin = 0
            topMargin = margin
            leftMargin = margin
            gravity = Gravity.CENTER
        }
        actionKeyView.setOnTouchListener(null)
        this.actionKeyView = actionKeyView
    }

    companion object {
        @JvmStatic
        fun create(
            container: FrameLayout,
            keyBallView: KeyBallView,
            keyBallItem: KeyMappingItem,
            keyItem: KeyMappingItem
        ): KeyBallActionView {
            val view = KeyBallActionView(container.context)
            view.keyBallView = keyBallView
            view.item = keyBallItem
            view.actionKeyItem = keyItem
            view.addActionKey()
            val layoutParams = FrameLayout.LayoutParams(-2, -2)
            container.addView(view, layoutParams)
            view.updatePosition()
            return view
        }
    }
}
