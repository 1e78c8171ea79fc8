/*
 * Hosts the sheet-music tool as a stack of full-size pages in a FrameLayout, with the square panel
 * added in init as the bottom child that trimming never removes. Global event-bus messages,
 * received only while the view is attached, push studio, setting or perform pages on top through
 * showView. showView first drops any page of the same exact class and then hides every other
 * child, keeping them as a back stack. Back events pop pages with trimViews and re-show the new
 * top, while showSquarePanel removes every other page outright. Touch dispatch clears focus and
 * the soft keyboard when a touch ends outside the focused EditText.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.view.iterator
import funccheck.SheetMusicFuncChecker
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.utils.JsonUtil
import app.plugin.spi.MenuPluginComponent
import keyboard.KeyboardUtils
import logging.Logger
import app.res2.ServiceLocator
import app.constants.SheetMusicConfig
import model.SheetMusic
import sheetmusicapi.SheetMusicFloatApi
import app.text2.SheetMusicToolShowEvent
import plugin.sheetmusic.model.BooleanValue
import plugin.sheetmusic.model.IntValue
import plugin.sheetmusic.model.PerformState
import plugin.sheetmusic.model.SheetMusicHolder
import plugin.sheetmusic.model.StateHolder
import viewswitch.StudioHolder

class SheetMusicToolView constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object

    /**
     * Bottom page of the stack; reset and the hide event release it, and showSquarePanel refreshes
     * its empty state.
     */
    private val squarePanel = SheetMusicSquarePanelView(context)
    /**
     * Reused buffer for the focused EditText's on-screen rect in dispatchTouchEvent.
     */
    private val hitRect = Rect()

    /**
     * Order matters: stale pages of cls are removed before the new one is added, so only the new
     * instance matches when setViewsVisibility marks it VISIBLE and sets every other child GONE
     * without removing it. Class matching is exact, so subclasses do not count as cls.
     */
    private fun showView(cls: Class<out View>, factory: () -> View) {
        removeViewsOfClass(cls)
        addFullView(factory())
        setViewsVisibility(cls, false)

    }

    private fun addFullView(view: View) {
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun trimViews(count: Int) {
        // A count of zero or less pops everything but the bottom child; e.g. with 4 children, -1
        // gives remain 3 and leaves only the square panel. The childCount > 1 guard keeps the
        // bottom child even when count exceeds the stack.
        val remain = if (count <= 0) childCount - 1 else count
        var i = 0
        while (i < remain && childCount > 1) {
            removeViewAt(childCount - 1)
            i++
        }
        // Pages below were set GONE by showView, so the page now on top must be made visible
        // again.
        if (childCount > 0) {
            getChildAt(childCount - 1)?.visibility = VISIBLE
        }
    }

    /**
     * An empty or null musicId never matches. On a match, backCount equals the number of pages
     * above the match, and that many pages are trimmed from the top.
     */
    private fun updateExistingSetting(event: StateHolder): Boolean {
        val musicId = event.state.musicId
        if (musicId.isNullOrEmpty()) {
            return false
        }
        // Example: 4 children with the match at index 1 give backCount 2, so trimViews(2) removes
        // indexes 3 and 2 and makes the match visible.
        for (i in 0..<childCount) {
            val childView = getChildAt(i)
            if (childView is SheetMusicSettingView && musicId == childView.musicId) {
                // 更新乐谱信息
                childView.updateSheetMusicInfo(event.state)
                val backCount = childCount - 1 - i
                if (backCount > 0) {
                    trimViews(backCount)
                }
                return true
            }
        }
        return false
    }

    private fun clearFocusAndHideKeyboard(v: View) {
        if (v.hasFocus()) {
            // 失去焦点
            v.clearFocus()
            KeyboardUtils.hideKeyboard(v)
        }
    }

    private fun removeViewsOfClass(cls: Class<*>) {
        val iterator = iterator()
        while (iterator.hasNext()) {
            if (iterator.next().javaClass == cls) {
                iterator.remove()
            }
        }
    }

    /**
     * Every child whose exact class is cls is made visible; with remove false the others are
     * hidden but kept, with remove true they are taken out of the layout.
     */
    private fun setViewsVisibility(cls: Class<*>, remove: Boolean) {
        val iterator = iterator()
        while (iterator.hasNext()) {
            val v = iterator.next()
            if (v.javaClass == cls) {
                v.visibility = VISIBLE
            } else if (remove) {
                iterator.remove()
            } else {
                v.visibility = GONE
            }
        }
    }

    init {
        addFullView(squarePanel)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val dispatched = super.dispatchTouchEvent(event)
        // Checked after super has dispatched, so children see the touch first; only the end of a
        // gesture counts, and rawX/rawY are compared with the focused EditText's global visible
        // rect.
        if (event.action == MotionEvent.ACTION_UP) {
            findFocus()?.let { focus ->
                if (focus is EditText) {
                    focus.getGlobalVisibleRect(hitRect)
                    if (!hitRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        // Clearing focus is deferred by one animation frame delay instead of
                        // running inside this dispatch.
                        postDelayed({ clearFocusAndHideKeyboard(focus) }, ValueAnimator.getFrameDelay())
                    }
                }
            }
        }
        return dispatched
    }

    fun reset() {
        // Pops every page down to the square panel, makes it visible, then releases the panel.
        trimViews(-1)
        squarePanel.release()
    }

    fun onOrientationChange(orientation: Int) {
        Logger.info("SheetMusicToolView", "onOrientationChange $orientation")
        // Only a non-landscape orientation while FloatWindowUtils reports this view detached
        // triggers the dismiss; otherwise the change is only logged.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && FloatWindowUtils.isViewDetached(this)) {
            // 小窗隐藏乐谱工具
            ServiceLocator.getService("sheetmusic", SheetMusicFloatApi::class.java).onFloatModeDismiss()
        }
    }

    fun showSquarePanel() {
        // remove true discards all other pages, so the back stack is lost whenever the square
        // panel is shown.
        setViewsVisibility(SheetMusicSquarePanelView::class.java, true)
        squarePanel.refreshEmptyState()
    }

    @Subscribe("sheet_music_tool_show")
    fun on(event: SheetMusicToolShowEvent) {
        showSquarePanel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attachment, so the @Subscribe handlers receive events only while
        // this view is in a window.
        EventBuses.globalBus.register(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (CGApp.appInfo.isDebug) {
            Logger.info("SheetMusicToolView", "onConfigurationChanged $newConfig")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
    }

    @Subscribe("view_switch_square")
    fun on(holder: SheetMusicHolder) {
        showSquarePanel()
    }

    @Subscribe("view_switch_studio")
    fun on(event: StudioHolder) {
        // A null result from the checker ends the handler without changing pages.
        SheetMusicFuncChecker.check(context, SheetMusicFunc.RECORD) ?: return
        // Only render types gy and nsh create a studio page; any other value leaves the stack
        // unchanged. The page gets the result of JsonUtil.copyObject rather than the event's
        // object, and a null sheetMusic is passed on as null.
        if (SheetMusicConfig.renderType() == "gy") {
            showView(SheetMusicStudioView::class.java) {
                SheetMusicStudioView(context, null, event.sheetMusic?.let { JsonUtil.copyObject(it, SheetMusic::class.java) })
            }
        } else if (SheetMusicConfig.renderType() == "nsh") {
            showView(NSHSheetMusicStudioView::class.java) {
                NSHSheetMusicStudioView(context, null, event.sheetMusic?.let { JsonUtil.copyObject(it, SheetMusic::class.java) })
            }
        }
    }

    @Subscribe("view_switch_setting")
    fun on(event: StateHolder) {
        SheetMusicFuncChecker.check(context, SheetMusicFunc.EDIT) ?: return
        // An open setting page for the same musicId is updated and brought back to the top instead
        // of being stacked again.
        if (!updateExistingSetting(event)) {
            showView(SheetMusicSettingView::class.java) {
                SheetMusicSettingView(context, null, event.state.let { JsonUtil.copyObject(it, SheetMusic::class.java) })
            }
        }
    }

    @Subscribe("view_switch_perform")
    fun on(event: PerformState) {
        // Unlike studio and setting, no function check runs here and event.state is handed over
        // without copyObject; render types other than gy and nsh show nothing.
        if (SheetMusicConfig.renderType() == "gy") {
            showView(SheetMusicPerformView::class.java) {
                SheetMusicPerformView(context, null, event.state, event.mode)
            }
        } else if (SheetMusicConfig.renderType() == "nsh") {
            showView(NSHSheetMusicPerformView::class.java) {
                NSHSheetMusicPerformView(context, null, event.state, event.mode)
            }
        }
    }

    @Subscribe("view_switch_back")
    fun on(event: IntValue) {
        // value <= 0 pops to the square panel; a larger value pops that many pages but never the
        // bottom one.
        trimViews(event.value)
    }

    @Subscribe("view_switch_hide")
    fun on(event: BooleanValue) {
        // When detached the float mode is dismissed; otherwise the square panel is hidden and
        // released without popping other pages, and event.value is passed as the menu's
        // visibility.
        if (FloatWindowUtils.isViewDetached(this)) {
            ServiceLocator.getService("sheetmusic", SheetMusicFloatApi::class.java).onFloatModeDismiss()
        } else {
            squarePanel.visibility = GONE
            squarePanel.release()
            val menu = ServiceLocator.getService("gaming", MenuPluginComponent::class.java)
            menu.setMenuVisible(event.value, false)
        }
    }
}
