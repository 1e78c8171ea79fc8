/*
 * A padded ConstraintLayout that builds, in code, one 32dp indeterminate ProgressBar drawn with a
 * loading icon and centered by constraints to all four parent edges.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.netease.android.cloudgame.utils.dpSize
import com.netease.android.cloudgame.utils.drawableById
import res.IconRes

class RefreshLoadingView: ConstraintLayout {
    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private lateinit var progressBar: ProgressBar

    /**
     * initView is public. Each call adds another ProgressBar and points the field at the newest
     * one; the constructor calls it once.
     */
    fun initView(context: Context) {
        setPadding(dpSize(8), dpSize(8), dpSize(8), dpSize(8))

        progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.indeterminateDrawable = drawableById(IconRes.loadingIcon)

        val params = LayoutParams(dpSize(32), dpSize(32))
        params.startToStart = ConstraintSet.PARENT_ID
        params.topToTop = ConstraintSet.PARENT_ID
        params.endToEnd = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        addView(progressBar, params)
    }
}
