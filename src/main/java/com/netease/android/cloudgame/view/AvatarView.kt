/*
 * Draws a round avatar picture with a border image behind it and a frame image over it, all
 * centred in a FrameLayout. The avatar width comes from the avatarWidth attribute or a
 * setAvatarWidth call. When neither gives one, it comes from an exact width the parent measures.
 * The border and frame are sized from the avatar width. Pictures come from a contact bound through
 * the account ContactApi service, which calls back with updates, or from URLs or a Contact passed
 * in directly. Default pictures are used when a URL is null.
 */
package com.netease.android.cloudgame.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.loadDrawable
import com.netease.android.cloudgame.utils.toPx
import app.contract.ContactApi
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator
import res.AvatarViewAttrs
import res.IconRes

class AvatarView : FrameLayout {

    /**
     * All three children are added in the constructor in this order: the border at the back, then
     * the avatar, then the frame on top.
     */
    var avatar: RoundCornerImageView
    var avatarBorder: ImageView
    var avatarFrame: ImageView

    /**
     * In pixels. 0 means unset, which lets onMeasure take the width from an exact measure spec.
     */
    private var avatarWidth: Float = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            AvatarViewAttrs.styleable,
            defStyleAttr,
            0
        )
        // Only the avatarWidth attribute is read. getDimension converts it to pixels.
        for (i in 0 until typedArray.indexCount) {
            val attr = typedArray.getIndex(i)
            when (attr) {
                AvatarViewAttrs.avatarWidth -> {
                    avatarWidth = typedArray.getDimension(
                        attr,
                        0f
                    )
                }
            }
        }
        // The typed array is recycled once it has been read. The children are created after this
        // and must be added before setAvatarWidth, which casts the layout params that addView gave
        // them.
        typedArray.recycle()
        avatarBorder = ImageView(context)
        addView(avatarBorder)
        avatar = RoundCornerImageView(context)
        addView(avatar)
        avatarFrame = ImageView(context)
        addView(avatarFrame)
        avatar.setCornerRatio(1f)
        // With no attribute the width here is 0, so the avatar and frame get zero size until a
        // width is set.
        setAvatarWidth(avatarWidth)
        setAvatarBorder(IconRes.front_border)

    }

    /**
     * Null does nothing. Otherwise it binds this view to the account's contact status. Each call
     * to onUpdate refreshes both the avatar and the frame, with default pictures while data or its
     * URLs are null.
     */
    fun loadAccount(account: String?) {
        account ?: return

        ServiceLocator.getService("account", ContactApi::class.java).bindContactStatus(
            account,
            this,
            true,
            object : ViewStateUpdater<Contact>() {
                override fun onUpdate(loading: Boolean, data: Contact?) {
                    val loader = ImageLoader.glideLoader
                    loader.displayUrlWithPlaceholder(
                        context,
                        avatar,
                        data?.avatar,
                        IconRes.m_default_avatar
                    )
                    loader.displayUrlWithPlaceholder(
                        context,
                        avatarFrame,
                        data?.avatarFrame,
                        IconRes.m_default_avatar_frame
                    )
                }
            })
    }

    /**
     * Works like loadAccount, but looks the id up through bindContactLabel.
     */
    fun loadYunXin(yunXin: String?) {
        yunXin ?: return
        ServiceLocator.getService("account", ContactApi::class.java).bindContactLabel(
            yunXin,
            this,
            true,
            object : ViewStateUpdater<Contact>() {
                override fun onUpdate(loading: Boolean, data: Contact?) {
                    val loader = ImageLoader.glideLoader
                    loader.displayUrlWithPlaceholder(
                        context,
                        avatar,
                        data?.avatar,
                        IconRes.m_default_avatar
                    )
                    loader.displayUrlWithPlaceholder(
                        context,
                        avatarFrame,
                        data?.avatarFrame,
                        IconRes.m_default_avatar_frame
                    )
                }
            })
    }

    /**
     * Sets the default avatar picture and, through the 0 case of setAvatarBorder, the default
     * frame image as the border. The frame view is left unchanged.
     */
    fun resetAvatar() {
        avatar.setImageResource(IconRes.m_default_avatar)
        setAvatarBorder(0)
    }

    fun loadImages(avatarUrl: String?, frameUrl: String?) {
        val loader = ImageLoader.glideLoader
        loader.displayUrlWithPlaceholder(context, avatar, avatarUrl, IconRes.m_default_avatar)
        loader.displayUrlWithPlaceholder(
            context,
            avatarFrame,
            frameUrl,
            IconRes.m_default_avatar_frame
        )
    }

    fun setByContact(contact: Contact) {
        val loader = ImageLoader.glideLoader
        loader.displayUrlWithPlaceholder(
            context,
            avatar,
            contact.avatar,
            IconRes.m_default_avatar
        )
        loader.displayUrlWithPlaceholder(
            context,
            avatarFrame,
            contact.avatarFrame,
            IconRes.m_default_avatar_frame
        )
    }

    /** A layout that gives no avatarWidth gives the avatar the width it gives this view. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only an exact spec is used. For example, a 48px layout_width with no attribute gives a
        // 48px avatar and a 60px frame. Because avatarWidth is then nonzero, later measures keep
        // that width.
        if (avatarWidth <= 0f && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            setAvatarWidth(MeasureSpec.getSize(widthMeasureSpec).toFloat())
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The avatar is a square of the given width, the border is one toPx unit larger on each side,
     * and the frame is 1.25 times the width. For example, 40px with 1.toPx() = 3 gives an avatar
     * of 40, a border of 46 and a frame of 50. toInt truncates fractions.
     */
    fun setAvatarWidth(width: Float) {
        avatarWidth = width
        val avatarLp = avatar.layoutParams as LayoutParams
        val size = width.toInt()
        avatarLp.width = size
        avatarLp.height = size
        avatarLp.gravity = Gravity.CENTER
        avatar.layoutParams = avatarLp

        val avatarBorderLp = avatarBorder.layoutParams as LayoutParams
        avatarBorderLp.width = size + 1.toPx() * 2
        avatarBorderLp.height = size + 1.toPx() * 2
        avatarBorderLp.gravity = Gravity.CENTER
        avatarBorder.layoutParams = avatarBorderLp

        val frameLp = avatarFrame.layoutParams as LayoutParams
        frameLp.height = (width * 1.25f).toInt()
        frameLp.width = (width * 1.25f).toInt()
        frameLp.gravity = Gravity.CENTER
        avatarFrame.layoutParams = frameLp
    }


    /**
     * The frame is shown when the argument is true and set to GONE otherwise, so it then takes no
     * space.
     */
    fun setNeedShowFrame(isAnonymous: Boolean) {
        avatarFrame.visibility = if (isAnonymous) View.VISIBLE else View.GONE
    }

    /**
     * A value of 0 falls back to the default frame drawable.
     */
    fun setAvatarBorder(color: Int) {
        avatarBorder.setImageDrawable(
            loadDrawable(
                if (color == 0)
                    IconRes.m_default_avatar_frame else color)
        )
    }

    /**
     * A resId of 0 falls back to the default frame drawable.
     */
    fun setAvatarFrame(resId: Int) {
        avatarFrame.setImageDrawable(
            loadDrawable(
                if (resId == 0) IconRes.m_default_avatar_frame
                else resId
            )
        )
    }
}
