/*
 * Shows one toast view at a time inside a caller-supplied FrameLayout and queues any request that
 * arrives while one is visible. showToast inflates a text-and-button toast for a ToastItem, and
 * show inflates a richer image toast for a ToastEvent. Each toast waits at least one second, fades
 * out over two seconds, and then calls dismissAndShowNext. That method removes the view, clears
 * currentView and shows the next regular item, falling back to the event queue only when no
 * regular item is waiting.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import app.binding3.GuidelineBinding
import app.binding3.ImageGroupBinding
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import res.R
import java.util.LinkedList
import kotlin.math.max

class TopToastHandler {
    // Currently shown toast view and the container it was added to
    private var currentView: View? = null
    /**
     * Holds the container of the toast that was actually shown, so dismissAndShowNext removes the
     * view from it and shows queued entries there; the containers passed with queued requests are
     * discarded.
     */
    private var container: FrameLayout? = null

    // Queue for regular toasts (FIFO)
    private val queue = LinkedList<ToastItem>()

    // Queue for events, shown only when no regular toast is waiting
    private val eventQueue = LinkedList<ToastEvent>()

    /**
     * Requests are dropped silently when the container is null or detached or the text is null or
     * empty, so only requests that pass these checks reach the queue.
     */
    fun showToast(item: ToastItem, toastContainer: FrameLayout?) {
        if (toastContainer == null || !ViewCompat.isAttachedToWindow(toastContainer)) return
        val message = item.text
        if (message.isNullOrEmpty()) return
        // Display time has a 1000 ms floor: a duration of 300 becomes a 1000 ms start delay, then
        // the 2000 ms fade, so the toast is on screen for about 3 s in total.
        val duration = max(item.duration, 1000)
        if (currentView != null) {
            queue.offer(item)
        } else {
            container = toastContainer
            val binding = GuidelineBinding.inflate(LayoutInflater.from(toastContainer.context), toastContainer, true)
            currentView = binding.root
            binding.descriptionText.text = item.text
            binding.actionButton.setTextOrHide(item.iconUrl)
            // The button dismisses first, so the next queued toast may already be on screen when
            // the item's listener runs.
            binding.actionButton.setDebouncedClickListener {
                dismissAndShowNext()
                item.listener?.onClick(it)
            }
            binding.root.isFocusable = false // 不获取焦点
            binding.root.isClickable = false // 点击穿透

            binding.root.animate()
                .alpha(0f)
                .setDuration(2000)
                .setStartDelay(duration.toLong())
                .setListener(object : Animator.AnimatorListener {
                    // Runs after the fade completes; dismissAndShowNext detaches this listener
                    // before cancelling, so this path runs at most once per toast.
                    override fun onAnimationEnd(animator: Animator) {
                        dismissAndShowNext()
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                }).start()
        }
    }

    /**
     * Detaching the listener before cancel stops the cancellation from reaching onAnimationEnd and
     * dismissing; the view stays attached and currentView stays set, so later requests keep
     * queueing until a tap dismisses it.
     */
    fun cancelAnimation() {
        currentView?.animate()?.setListener(null)?.cancel()
    }

    fun show(event: ToastEvent, toastContainer: FrameLayout?) {
        if (toastContainer == null || !ViewCompat.isAttachedToWindow(toastContainer)) return
        val message = event.text
        if (message.isNullOrEmpty()) return
        if (currentView != null) {
            eventQueue.offer(event)
        } else {
            // Runs only when the event is actually displayed, which includes the later case where
            // it is taken from eventQueue.
            event.milestoneListener?.invoke(Unit)
            container = toastContainer
            val viewBinding = ImageGroupBinding.inflate(LayoutInflater.from(toastContainer.context), toastContainer, true)
            currentView = viewBinding.root
            viewBinding.captionText.text = event.text
            viewBinding.captionText.isSelected = true
            // The right image only dismisses, while a tap anywhere else on the toast also forwards
            // to submitListener after dismissing.
            viewBinding.rightImage.setDebouncedClickListener {
                dismissAndShowNext()
            }
            viewBinding.root.setDebouncedClickListener {
                dismissAndShowNext()
                event.submitListener?.onClick(it)
            }
            // load icon
            val icon = event.iconUrl
            if (!icon.isNullOrEmpty()) {
                ImageLoader.glideLoader.display(
                        toastContainer.context,
                        viewBinding.centerImage,
                        ImageRequestOptions(event.iconUrl)
                                .also { it.error = getDrawable(R.drawable.toast_icon_default) }
                )
            }
            // load image
            val image = event.imageUrl
            if (!image.isNullOrEmpty()) {
                ImageLoader.glideLoader.display(
                        toastContainer.context,
                        viewBinding.leftImage,
                        ImageRequestOptions(event.imageUrl)
                                .also { it.error = getDrawable(R.drawable.toast_image_default) }
                )
                // frameGroup is hidden only when an image URL is given; the icon load above never
                // changes it.
                viewBinding.frameGroup.visibility = View.GONE
            }
            val duration = max(event.duration, 1000)
            viewBinding.root.animate()
                    .alpha(0f)
                    .setDuration(2000)
                    .setStartDelay(duration.toLong())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            dismissAndShowNext()
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    }).start()
        }
    }


    private fun dismissAndShowNext() {
        // The listener is removed before cancel so the cancellation cannot call back into this
        // method.
        currentView?.animate()?.setListener(null)?.cancel()
        currentView?.let { container?.removeView(it) }
        currentView = null
        // Regular items have priority: an event is polled only when queue is empty, and whichever
        // entry is chosen is shown in the remembered container.
        var item: ToastItem? = queue.poll()
        if (item != null) {
            showToast(item, container)
        }
        if (item == null) {
            val event = eventQueue.poll()
            if (event != null) {
                show(event, container)
            }
        }
    }

    /**
     * Data for the image toast built by show; milestoneListener runs when the toast appears and
     * submitListener runs on a tap of its body.
     */
    class ToastEvent(
            val text: CharSequence,
            val duration: Int,
            val iconUrl: String,
            val imageUrl: String,
            val milestoneListener: ((Unit) -> Unit)?,
            val submitListener: View.OnClickListener?
    )

    class ToastItem @JvmOverloads constructor(
            val text: CharSequence,
            val duration: Int = 3000,
            val iconUrl: String = "",
            val listener: View.OnClickListener? = null
    )

}
