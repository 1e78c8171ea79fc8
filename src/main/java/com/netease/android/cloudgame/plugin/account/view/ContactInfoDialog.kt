/*
 * Shows a user's card in a dialog, with nickname, avatar, host tag, follow state, profile fields,
 * badges and a "more" menu for blocking, unblocking and reporting. Callers set display options and
 * either a user id or a fallback id before the dialog is created, because onCreate reads them.
 * onCreate asks ContactApi to keep a Contact current for that id; each Contact update calls
 * refreshContactViews. Once a real user id is known, it also subscribes to a detailed FriendInfo,
 * and each of those updates calls bindInfo. That path in turn wires the follow button and popup
 * menu and then fills the profile through bindProfileFields.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import account.binding.UserCardBinding
import app.activityresult.ApplicationHolder
import app.contract.ContactApi
import app.contract.PresenterProvider
import app.contract.RequestApi
import app.contract.ViewStateUpdater
import app.device.CustomizeSettings
import app.res2.ServiceLocator
import app.social.FollowApi
import app.toast.ToastUtils
import router.Router
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import com.netease.android.cloudgame.commonui.view.FollowButton
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.export.data.DialogOptions
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hide
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.view.AvatarView

/**
 * Built on BaseDialog2, so content layout, sizing and background are set up in init before the
 * dialog is created.
 */
class ContactInfoDialog(activity: Activity) :
    BaseDialog2(activity) {

    /**
     * Assigned in onCreate; bindInfo reads binding.coverImage, so info must not be bound before
     * onCreate has run.
     */
    private lateinit var binding: UserCardBinding
    /**
     * Comes from ContactApi contact updates, or from info.contact when no contact has arrived yet.
     */
    private var contact: Contact? = null
    private var info: FriendInfo? = null
    /**
     * An empty string means the id is still unknown; onCreate fills it from the first contact when
     * the caller gave only a fallback id.
     */
    private var userId = ""
    /**
     * Used only when userId is empty; it is passed to bindContactView with isPrimary set to false.
     */
    private var fallbackUserId = ""
    private var displayOptions: DialogOptions? = null
    /**
     * Created in onCreate; bindInfo wires the "more" button only when this is non-null.
     */
    private var menuPopup: RelativePopupWindow? = null

    init {
        setContentLayout(LayoutRes.contactInfo)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 6dp in landscape and 48dp in portrait; onCreate uses the same values for the profile
        // view's top margin.
        params.bottomMargin = dpToPx(if (isLandscape) 6 else 48)
        setContentLayoutParams(params)
        setContentBackground(getDrawable(AccountDrawableRes.dialogBackground))
    }

    /**
     * Creates and stores a default DialogOptions on first read, so callers that never set options
     * still get a non-null value.
     */
    private var mDisplayOptions: DialogOptions
        get() {
            var displayOption = displayOptions
            if (displayOption == null) {
                displayOption = DialogOptions()
                displayOptions = displayOption
            }
            return displayOption
        }
        set(value) {
            displayOptions = value
        }

    /**
     * Does nothing while contact is null; each call sets the click listeners again, replacing the
     * earlier ones.
     */
    private fun refreshContactViews() {
        contact?.let { contact ->
            findViewById<TextView>(IdRes.nickname).text = contact.nickName
            // The nickname colour comes from Contact.pickColor, with white passed as the fallback.
            findViewById<TextView>(IdRes.nickname).setTextColor(Contact.pickColor(contact, Color.WHITE))

            // The host tag is shown only when the options enable it and the contact's id matches
            // the current room's host id; a missing room info passes null to the comparison.
            if (mDisplayOptions.isHostTagEnabled()) {
                val roomApi = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
                findViewById<View>(IdRes.host).isVisible = contact.userId.equalsNonEmpty(roomApi.getRoomInfo()?.hostUserId)
            } else {
                findViewById<View>(IdRes.host).isVisible = false
            }
            findViewById<View>(IdRes.personalPage).setOnClickListener {
                // Reads the dialog's contact field at click time, so it uses the newest contact
                // and not the one captured when the listener was set.
                val path = String.format(ApiUrls.webBaseUrl + "/#/userdetail/%s?from=netease", this@ContactInfoDialog.contact!!.userId)
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", path).navigation(context)
            }
            findViewById<View>(IdRes.chat).setDebouncedClickListener {
                val pluginLiveChat = ServiceLocator.get(IPluginLiveChat::class.java)
                // Starts the chat with the userId field, not contact.userId, then closes the card.
                pluginLiveChat.startPrivateChat(context, userId, null, false, "contact_info")
                dismiss()
            }
            findViewById<AvatarView>(IdRes.avatar).loadAccount(contact.userId)
        }
    }

    /**
     * Returns early until detailed info exists; info.contact is adopted only if bindContactView
     * has not supplied a contact.
     */
    private fun bindInfo() {
        val info = info ?: return
        if (contact == null) {
            contact = info.contact
            refreshContactViews()
        }
        // The invisible marker is only ever made visible here; a later update with isInvisible
        // false does not hide it again.
        if (info.isInvisible) {
            findViewById<View>(IdRes.invisible).visibility = View.VISIBLE
        }
        if (info.isFriend) {
            findViewById<View>(IdRes.vip).isVisible = true
            findViewById<View>(IdRes.vip).setOnClickListener {
                WebViewLauncher.openFormattedUrl(context, "#/pay?paytype=%s&from=%s", info.nickname, "chat_vip")
                ApplicationHolder.getReportService().trackEvent("personal_info_card_vip", null)
            }
        }
        if (info.isVerified) {
            binding.coverImage.isVisible = true
            val coverUrl = CustomizeSettings.getString("game_limit_mobile_vip", "icon")
            ImageLoader.glideLoader.displayUrl(binding.coverImage.context, binding.coverImage, coverUrl)
        }
        val fans = findViewById<TextView>(IdRes.fans)
        if (mDisplayOptions.isFansCountEnabled()) {
            fans.visibility = View.VISIBLE
            fans.text = context.getString(AccountStrings.fansFollowFormat, info.fansCount, info.followCount)
        } else {
            fans.visibility = View.GONE
        }
        val btnFollow = findViewById<FollowButton>(IdRes.follow)
        btnFollow.setUserRel(info.gender)
        // An "on" switch means the user is already followed, so a toggle while on sends unfollow
        // and a toggle while off sends follow.
        btnFollow.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
            override fun onSwitchChange(view: View, isOn: Boolean, fromUser: Boolean) {
                if (isOn) {
                    ServiceLocator.getService("account", FollowApi::class.java).unFollow(contact?.userId.toString()) { response ->
                        if (isShowing) {
                            ToastUtils.showErrorToastRes(AccountStrings.unfollowDone)
                            btnFollow.setChecked(false)
                        }
                    }
                } else {
                    ServiceLocator.getService("account", FollowApi::class.java).follow(contact?.userId.nullToEmpty()) { response ->
                        if (isShowing) {
                            ToastUtils.showErrorToastRes(AccountStrings.followDone)
                            btnFollow.setChecked(true)
                        }
                    }
                }
            }
        })

        // Copied to a local value so the listeners capture a non-null popup.
        val pop = menuPopup
        if (pop != null) {
            val btnMore = findViewById<SwitchImageView>(IdRes.more)
            btnMore.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
                override fun onSwitchChange(view: View, isOn: Boolean, fromUser: Boolean) {
                    if (fromUser) {
                        // The menu is rebuilt on every user-driven open, so it reflects the
                        // current info.isVip after a block or unblock.
                        buildMenu(pop)
                        pop.showOnAnchor(btnMore, RelativePopupWindow.VerticalPosition.ABOVE, RelativePopupWindow.HorizontalPosition.CENTER)
                    } else {
                        pop.dismiss()
                    }
                }
            })

            // Any dismissal of the popup, including the one after a menu choice, turns the "more"
            // switch back off.
            pop.setOnDismissListener {
                btnMore.setIsOn(false)
            }
        }
        bindProfileFields(info)
        // The badge background is set only when ContactApi reports the score as a visible type and
        // the returned value passes isValidColor; the orientation chooses the landscape or
        // portrait variant.
        if (ServiceLocator.getService("account", ContactApi::class.java).isVisibleType(info.score)) {
            val isLandscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val bgRes = ServiceLocator.getService("account", ContactApi::class.java).getBadgeCount(info.score, isLandscape)
            if (bgRes.isValidColor()) {
                findViewById<ImageView>(IdRes.badge).setBackgroundResource(bgRes)
            }
        }
        // For busy users the more, follow, chat and personal-page controls are hidden after their
        // listeners are set.
        if (info.isBusy) {
            findViewById<View>(IdRes.more).hide()
            findViewById<View>(IdRes.follow).hide()
            findViewById<View>(IdRes.chat).hide()
            findViewById<View>(IdRes.personalPage).hide()
        }
    }

    /**
     * Clears the list and adds Unblock when info.isVip is true, otherwise Block, and then Report;
     * item ids are MenuId ordinals (BLOCK 0, UNBLOCK 1, REPORT 2).
     */
    private fun buildMenu(window: RelativePopupWindow) {
        val info = info ?: return

        val menu = window.contentView.findViewById<ListMenu>(IdRes.menu)!!
        menu.clearItems()
        if (info.isVip) {
            menu.addItem(ListMenu.Item(MenuId.UNBLOCK.ordinal, AccountStrings.unblockLabel.getResString()))
        } else {
            menu.addItem(ListMenu.Item(MenuId.BLOCK.ordinal, AccountStrings.blockLabel.getResString()))
        }
        menu.addItem(ListMenu.Item(MenuId.REPORT.ordinal, AccountStrings.reportLabel.getResString()))

        menu.setOnMenuSelectedListener(object : ListMenu.OnMenuSelectedListener {
            override fun onMenuSelected(context: Context, item: ListMenu.Item) {
                if (item.id == MenuId.UNBLOCK.ordinal) {
                    // On success, info.isVip is set to false locally so the next buildMenu offers
                    // Block again, and the detailed contact is requested again.
                    ServiceLocator.getService("account", RequestApi::class.java).submitForm(contact?.userId.toString(), { response ->
                        this@ContactInfoDialog.info?.isVip = false
                        ServiceLocator.getService("account", ContactApi::class.java).findDetailedContactByUserId(contact?.userId.nullToEmpty(), false)
                        ToastUtils.showErrorToastRes(AccountStrings.unblockDone)
                    }, { code, message ->
                        if (!message.isNullOrEmpty()) {
                            ToastUtils.showToastText("$message [$code]")
                        }
                    })
                } else if (item.id == MenuId.REPORT.ordinal) {
                    val path = String.format(ApiUrls.webBaseUrl + "/#/report?id=%s&from=netease", contact!!.userId)
                    Router.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", path).navigation(context)
                } else if (item.id == MenuId.BLOCK.ordinal) {
                    // Blocking asks for confirmation first; the request is sent only from the
                    // confirm button.
                    DialogHelper.createConfirmDialog(activity, AccountStrings.blockDialogTitle,
                        AccountStrings.blockLabel, AccountStrings.blockDialogConfirm, View.OnClickListener { _ ->
                            ServiceLocator.getService("account", RequestApi::class.java).postRequest(contact?.userId.nullToEmpty(), { response ->
                                this@ContactInfoDialog.info?.isVip = true
                                ServiceLocator.getService("account", ContactApi::class.java).findDetailedContactByUserId(contact?.userId.nullToEmpty(), false)
                                ToastUtils.showErrorToastRes(AccountStrings.blockDone)
                            }, { code, message ->
                                if (!message.isNullOrEmpty()) {
                                    ToastUtils.showToastText("$message [$code]")
                                }
                            })
                        }, null)
                        .show()
                }
                // The popup closes right after any choice, before the asynchronous requests
                // finish.
                window.dismiss()
            }
        })
    }

    /**
     * When the profile is disabled, only the container is hidden; the level view below is still
     * set from info.score.
     */
    private fun bindProfileFields(info: FriendInfo) {
        if (!mDisplayOptions.isProfileEnabled()) {
            findViewById<View>(IdRes.profile).visibility = View.GONE
        } else {
            val container = findViewById<View>(IdRes.profile)
            container.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(info.location)) {
                findViewById<View>(IdRes.layoutLocation).visibility = View.VISIBLE
                findViewById<TextView>(IdRes.location).text = info.location
            } else {
                findViewById<View>(IdRes.layoutLocation).visibility = View.GONE
            }
            // The signature row falls back to the first tag when the signature is empty, and is
            // hidden when both are empty.
            if (!TextUtils.isEmpty(info.signature)) {
                findViewById<View>(IdRes.layoutSignature).visibility = View.VISIBLE
                findViewById<TextView>(IdRes.signature).text = info.signature
            } else if (info.tags.isNotEmpty()) {
                findViewById<View>(IdRes.layoutSignature).visibility = View.VISIBLE
                findViewById<TextView>(IdRes.signature).text = info.tags[0]
            } else {
                findViewById<View>(IdRes.layoutSignature).visibility = View.GONE
            }
            // The row is hidden only when avatar is empty, level is at most 0 and age is negative.
            // For level 2, avatar "x" and age 20 it shows vipLabelB, then " x", then a space and
            // the ageFormat text for 20. With level 0 the text begins with a space.
            if (TextUtils.isEmpty(info.avatar) && info.level <= 0 && info.age < 0) {
                findViewById<View>(IdRes.favorite).visibility = View.GONE
            } else {
                findViewById<View>(IdRes.favorite).visibility = View.VISIBLE
                var text = ""
                if (info.level > 0) {
                    // Level 1 uses badgeType1 and vipLabelA; any higher level uses badgeType2 and
                    // vipLabelB.
                    val drawable = getDrawable(if (info.level == 1) AccountDrawableRes.badgeType1 else AccountDrawableRes.badgeType2)
                    findViewById<TextView>(IdRes.favoriteText).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    text += if (info.level == 1) AccountStrings.vipLabelA.getResString() else AccountStrings.vipLabelB.getResString()
                }
                text += " ${info.avatar.nullToEmpty()}"
                if (info.age >= 0) {
                    text += " ${context.getString(AccountStrings.ageFormat, info.age)}"
                }
                findViewById<TextView>(IdRes.favoriteText).text = text
            }
            findViewById<View>(IdRes.online).visibility = if (info.isOnline) View.VISIBLE else View.GONE
        }
        findViewById<UserLevelView>(IdRes.level).level = info.score
    }

    /**
     * Returns this for chaining; it must be called before onCreate, which reads the options.
     */
    fun setDisplayOptions(options: DialogOptions): ContactInfoDialog {
        mDisplayOptions = options
        return this
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setFallbackUserId(userId: String) {
        this.fallbackUserId = userId
    }

    /**
     * Shows nothing by itself: the views fill in as ContactApi delivers the contact and the
     * detailed info.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = rootView!!

        binding = UserCardBinding.bind(container)

        // The popup content is inflated once here, and its scroll container is capped at 200dp.
        val menu = View.inflate(context, LayoutRes.contactMenu, null)
        menuPopup = RelativePopupWindow(menu)
        menu.findViewById<MaxHeightScrollView>(IdRes.menuContainer)!!.setMaxHeight(dpToPx(200))

        val contentView = findViewById<View>(android.R.id.content)

        // Prefers the caller's userId; isPrimary tells ContactApi whether the id is the primary or
        // the fallback kind.
        val id = if (userId.isNotEmpty()) {
            userId
        } else {
            fallbackUserId
        }
        val isPrimary = userId.isNotEmpty()

        // Loads the detailed profile once a user id is known.
        fun loadDetailedByUserId() {
            // Does nothing while userId is empty; otherwise it registers the info updater and then
            // requests a fetch with true as the second argument.
            if (userId.isNotEmpty()) {
                ServiceLocator.getService("account", ContactApi::class.java).bindDetailedAvatar(userId, contentView, false, object : ViewStateUpdater<FriendInfo>() {
                    override fun onUpdate(flag: Boolean, data: FriendInfo?) {
                        data?.let {
                            // A null update keeps the previous info but still runs bindInfo again.
                            info = it
                        }
                        bindInfo()
                    }

                    override fun isEnabled(): Boolean {
                        return true
                    }
                })
                ServiceLocator.getService("account", ContactApi::class.java).findDetailedContactByUserId(userId, true)
            }
        }

        ServiceLocator.getService("account", ContactApi::class.java).bindContactView(id, isPrimary, contentView, false, object : ViewStateUpdater<Contact>() {
            override fun onUpdate(flag: Boolean, data: Contact?) {
                data?.also { newContact ->
                    contact = newContact
                    // Only for a fallback-id lookup: the first contact supplies the real id, which
                    // starts the detailed load. After that userId is non-empty, so later contact
                    // updates do not start it again.
                    if (userId.isEmpty()) {
                        userId = contact?.userId ?: ""
                        loadDetailedByUserId()
                    }
                }
                refreshContactViews()
            }

            override fun isEnabled(): Boolean {
                return true
            }
        })
        // Covers the case where userId was given up front; with only a fallback id this call is a
        // no-op.
        loadDetailedByUserId()

        // Hides disabled sections before any data arrives; bindInfo and bindProfileFields apply
        // the same options again on each update.
        if (!mDisplayOptions.isFansCountEnabled()) {
            findViewById<View>(IdRes.fans).visibility = View.GONE
        }
        if (!mDisplayOptions.isChatEnabled()) {
            findViewById<View>(IdRes.chat).visibility = View.GONE
        }
        if (!mDisplayOptions.isProfileEnabled()) {
            findViewById<View>(IdRes.profile).visibility = View.GONE
        }
        val extra = mDisplayOptions.getExtraView()
        if (extra != null) {
            // A caller-supplied extra view is added to the extra container once per onCreate.
            findViewById<FrameLayout>(IdRes.extra).addView(extra)
        }
        val viewProfile = findViewById<View>(IdRes.layoutProfile)
        val params = viewProfile.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = dpToPx(if (isLandscape) 6 else 48)
        viewProfile.layoutParams = params
    }

    /**
     * Only the ordinals are used, as ListMenu item ids, so reordering these entries changes the
     * ids.
     */
    enum class MenuId {
        BLOCK,
        UNBLOCK,
        REPORT
    }
}
