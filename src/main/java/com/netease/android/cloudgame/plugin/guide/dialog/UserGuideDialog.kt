/*
 * Shows a guide of one type as a dialog holding a pager wrapper. onCreate finds the pager and
 * wrapper and adjusts the note text and layout per guide type, after which loadItems installs an
 * adapter built from the items. For the live-tab type a page listener records each distinct frame
 * shown, and onDismiss reports the type together with those frames. Callers show the dialog before
 * loading items, since the pager is only found once onCreate has run.
 */
package com.netease.android.cloudgame.plugin.guide.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper
import com.netease.android.cloudgame.commonui.view.CustomViewPager
import com.netease.android.cloudgame.plugin.export.data.UserGuideItem
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService.GuideType
import com.netease.android.cloudgame.plugin.guide.adapter.UserGuideAdapter
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import guide.color
import guide.drawable
import guide.id
import guide.layout
import guide.string
import app.report.ReportServiceHolder

class UserGuideDialog(activity: Activity, val type: GuideType) :
    BaseDialog2(activity) {
    /**
     * Distinct frame values in first-seen order; only the live-tab listener adds to it, so other
     * types report an empty list.
     */
    private val frames = ArrayList<Int>()
    private var pager: CustomViewPager? = null
    /**
     * Handed to the wrapper once, in onCreate.
     */
    private var switchInterval: Long = 5000

    init {
        setContentLayout(layout.user_guide_dialog)
        setWindowBackground(getResDrawable(drawable.dialog_background))
        // Touches outside do not close the dialog; the close button wired in onCreate calls
        // dismiss.
        setOutsideCancelable(false)
    }

    /**
     * Does nothing while pager is null, that is before onCreate; Dialog.show() runs onCreate on
     * first show, so show then loadItems works. Each call builds a new adapter.
     */
    fun loadItems(items: List<UserGuideItem>) {
        pager?.let {
            val adapter = UserGuideAdapter(type)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
            pager?.adapter = adapter
        }
    }

    private lateinit var wrapper: CGViewPagerWrapper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wrapper = findViewById<CGViewPagerWrapper>(id.view_pager_wrapper)!!
        pager = findViewById(id.view_pager)
        wrapper.setSwitchInterval(switchInterval)

        findViewById<ImageView>(id.close_btn)!!.setDebouncedClickListener {
            dismiss()
        }
        when (type) {
            IGuideService.GuideType.type_live_tab -> {
                val noteView = findViewById<TextView>(id.guide_note)!!
                noteView.setCompoundDrawablesWithIntrinsicBounds(
                    getResDrawable(drawable.live_tab_note_icon),
                    null,
                    getResDrawable(drawable.live_tab_note_icon),
                    null
                )
                noteView.text = getResString(string.live_tab_note)
                noteView.setTextColor(getResColor(color.live_tab_note))

                // Only the top padding changes, to 48dp; the other sides keep their values.
                wrapper.setPadding(
                    wrapper.paddingLeft,
                    dp2px(48),
                    wrapper.paddingRight,
                    wrapper.paddingBottom
                )

                // Auto-switching is turned on only for the live-tab guide.
                wrapper.setAutoSwitch(true)
                // Remember every frame the user has seen, reported when the dialog closes
                wrapper.setPageSelectedListener(object : CGViewPagerWrapper.PageSelectedListener {
                    override fun onPageSelected(position: Int, frame: Int) {
                        // Keeps each frame once even when the pager loops back, e.g. seeing frames
                        // 0, 1, 0, 2 leaves [0, 1, 2].
                        if (!frames.contains(frame)) {
                            frames.add(frame)
                        }
                    }
                })
            }
            IGuideService.GuideType.type_live_room -> {
                val noteView = findViewById<TextView>(id.guide_note)!!
                noteView.text = getResString(string.live_room_note)
            }

            IGuideService.GuideType.type_growth -> {
                val noteView = findViewById<TextView>(id.guide_note)!!
                noteView.text = getResString(string.growth_note)
            }
            else -> {
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent on every dismiss whatever the type, with the enum name and the frames list.
        ReportServiceHolder.getService().userV2("htmlexpose", HashMap<String, Any>().apply {
            put("htmltype", type.name)
            put("html_frames", frames)
        })
    }
}
