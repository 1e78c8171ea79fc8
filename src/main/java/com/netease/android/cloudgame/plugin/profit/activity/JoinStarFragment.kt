/*
 * Shows the superstar join page for the logged-in user. Tapping nameText logs a report event and
 * posts an apply request. On success it opens an AwardListDialog whose dismissal calls the host's
 * callback. The user's avatar and nickname come from the account service through a bound updater,
 * after which a refresh of that contact is requested. If the arguments hold a SuperstarInfo under
 * "SUPERSTAR_INFO", the view gets a row of award tiles, two tip texts and a rule image sized to
 * the width of moreIcon.
 */
package com.netease.android.cloudgame.plugin.profit.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.activityresult.ApplicationHolder
import binding.DetailBinding
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.profit.data.ApplyAwardList
import com.netease.android.cloudgame.plugin.profit.data.SuperstarInfo
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.intOrZero
import app.contract.ContactApi
import app.contract.ViewStateUpdater
import cash.exchange.AwardListDialog
import app.login.LoginStore
import res.ColorRes
import res.DrawableRes
import app.res2.ServiceLocator
import app.toast.ToastUtils

class JoinStarFragment : Fragment() {

    /**
     * A public map keyed by Int that is emptied in onDestroyView. No code here adds entries to it.
     */
    val viewCache = mutableMapOf<Int, View>()

    private lateinit var binding: DetailBinding
    /**
     * Stays null until setDismissCallback is called. Dismissing the dialog then does nothing,
     * because the call uses ?.
     */
    private var dismissCallback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DetailBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared when the view is torn down, so it never holds views from an earlier
        // view instance.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.nameText.setOnClickListener {
            // Each tap logs the event and sends a new apply request.
            ApplicationHolder.getReportService().userV2("become_superstars_click")
            object : SimpleHttp.PostRequest<ApplyAwardList>(ApiUrls.buildUrl("/api/v2/superstar/apply")) {}
                .success { result ->
                    activity?.let { activity ->
                        val dialog: BaseDialog = AwardListDialog(activity, result)
                        // The host's callback runs on every dismissal of the award dialog, if one
                        // has been set.
                        dialog.setOnDismissListener {
                            dismissCallback?.call()
                        }
                        dialog.show()
                    }
                }
                .error { _, msg -> ToastUtils.showIconToast(msg) }
                .request()
        }
        // The updater is bound to the fragment's root view for the current uid and fills the
        // avatar and nickname each time onUpdate gets a contact.
        ServiceLocator.getService("account", ContactApi::class.java).bindDetailedAvatar(
                LoginStore.getInstance().uid, view, false,
                object : ViewStateUpdater<FriendInfo>() {
                    override fun onUpdate(hasDiff: Boolean, contact: FriendInfo?) {
                        // Updates with no contact are ignored, so the last avatar and name stay on
                        // screen.
                        if (contact == null) {
                            return
                        }
                        ImageLoader.glideLoader.displayCircleUrl(
                                view.context, binding.avatar, contact.contact?.avatar,
                                DrawableRes.avatar_default_drawable)
                        // The nickname is shown in timeText. A missing nickname or inner contact
                        // gives an empty string.
                        binding.timeText.text = contact.contact?.nickName.orEmpty()
                    }

                    override fun isEnabled(): Boolean {
                        return true
                    }

                }
        )
        // The binding is registered first, and only then is a refresh requested for the same uid.
        ServiceLocator.getService("account", ContactApi::class.java).tryRefreshDetailContact(LoginStore.getInstance().uid)

        (arguments?.get("SUPERSTAR_INFO") as SuperstarInfo?)?.let { info ->
            activity?.let { context -> bindSuperstarInfo(context, info) }
        }
    }

    private fun bindSuperstarInfo(context: Context, superstarInfo: SuperstarInfo) {
        repeat(superstarInfo.awards?.size.intOrZero()) { index ->
            val item = superstarInfo.awards!![index]
            binding.container.addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL

                    addView(
                        ImageView(context).also {
                            ImageLoader.glideLoader.displayUrl(context, it, item.icon)
                        },
                        LinearLayout.LayoutParams(
                            56.dpToPx(),
                            56.dpToPx()
                        )
                    )
                    addView(
                        TextView(context).apply {
                            maxLines = 1
                            gravity = Gravity.CENTER
                            ellipsize = TextUtils.TruncateAt.END
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            setTextColor(getColor2(ColorRes.text_666666_color))
                            text = item.text
                        },
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // An 8dp gap separates the label from the icon above it.
                            topMargin = 8.dpToPx()
                        }
                    )
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // A width of 0 with weight 1 splits the row evenly. For example, four awards
                    // each take a quarter of the container's width.
                    weight = 1f
                }
            )
        }
        // The elvis binds tighter than >=, so a null joinTip counts as size 0 and is skipped. Only
        // the first two entries are used, and any further entries are ignored.
        if (superstarInfo.joinTip?.size ?: 0 >= 2) {
            binding.contentText.text = superstarInfo.joinTip?.get(0)
            binding.countText.text = superstarInfo.joinTip?.get(1)
        }
        // The listener waits until just before the first draw, when moreIcon has a measured width.
        // It removes itself first, so the image is requested only once.
        binding.moreIcon.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener{
            override fun onPreDraw(): Boolean {
                binding.moreIcon.viewTreeObserver.removeOnPreDrawListener(this)
                // Here context is the function's parameter, the activity passed in, not the
                // Fragment's own context getter.
                ImageLoader.glideLoader.display(context, binding.moreIcon,
                    ImageRequestOptions(superstarInfo.activityRuleUrl).also {
                        // The image request is given the icon's laid-out width, so the rule image
                        // matches the width of moreIcon.
                        it.overrideWidth = binding.moreIcon.width
                        it.resetHeight()
                    })
                // Returning true lets the pending draw go ahead.
                return true
            }
        })
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only one callback is kept, and each call replaces the one before it.
     */
    fun setDismissCallback(callback: Callback) {
        this.dismissCallback = callback
    }

}
