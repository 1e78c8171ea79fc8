package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

/**
 * 多个 view 嵌套的情况下，外层 view（相当于 ParentGroup） 设置 displayMode = GONE，
 * 再次设置 displayMode = VISIBLE 的时候，内层 view（相当于 ChildGroup） 也被设置为 VISIBLE，
 * 即使 ChildGroup 之前设置 displayMode = GONE。
 *
 * 这个 group 会在 displayMode = GONE 的时候，备份子 view 的 displayMode，并将用户设置的显示内容放入；
 * 在 displayMode 从 gone 变回 visible 的时候，重新从备份中获取子 view 的 displayMode 显示。
 */
class ParentGroup(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : Group (context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Visibilities are saved once per hidden period, so repeated calls keep the first snapshot
     * until the group is shown again.
     */
    private var visibilitySaved: Boolean = false
    private val childVisibilities = SparseIntArray()

    private fun saveChildVisibilities() {
        if (visibilitySaved)
            return
        // Without a ConstraintLayout parent nothing is saved and the flag stays false, so a later
        // call tries again.
        val layout = parent as? ConstraintLayout ?: return
        visibilitySaved = true
        for (index in 0 until mCount) {
            val viewId = mIds[index]
            val viewInLayout = layout.getViewById(viewId)
            if (viewInLayout != null)
                childVisibilities.put(viewId, viewInLayout.visibility)
        }
    }

    override fun applyLayoutFeatures(container: ConstraintLayout) {
        // While visible, each member gets its saved visibility once instead of the group's;
        // members never saved keep their own. Clearing the flag and the saved values lets the next
        // hide take a fresh snapshot.
        if (visibility == View.VISIBLE) {
            visibilitySaved = false
            for (index in 0 until mCount) {
                val viewId = mIds[index]
                val viewInLayout = container.getViewById(viewId)
                if (viewInLayout != null) {
                    viewInLayout.visibility = childVisibilities.get(viewId, viewInLayout.visibility)
                    if (elevation > 0f)
                        viewInLayout.translationZ = viewInLayout.translationZ + elevation
                }
            }
            childVisibilities.clear()
            return
        }
        saveChildVisibilities()
        super.applyLayoutFeatures(container)
    }

    /**
     * While hidden, this returns the value the member will get when the group is shown. Views
     * outside the group report their own visibility, and unsaved members fall back to the group's
     * visibility.
     */
    fun getChildVisibility(view: View): Int {
        if (visibility == View.VISIBLE || !mIds.contains(view.id))
            return view.visibility
        return childVisibilities.get(view.id, visibility)
    }

    /**
     * While hidden, the value is stored and applied on the next show instead of changing the view
     * now.
     */
    fun setChildVisibility(view: View, visibility: Int) {
        if (this.visibility == View.VISIBLE || !mIds.contains(view.id))
            view.visibility = visibility
        else
            childVisibilities.put(view.id, visibility)
    }

}
