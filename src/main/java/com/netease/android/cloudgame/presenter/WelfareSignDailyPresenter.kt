/*
 * Drives a daily sign-in panel: per-day sign configuration and sign records from the sign service
 * are merged into a SparseArray keyed by day index, shown in a horizontal RecyclerView, and the
 * selected day's rewards and action button are rendered below it. reloadSignInfo fetches the
 * configuration and, when logged in, the records as well; the companion callbacks check isAttached
 * before pushing data into the presenter, which rebuilds the list in refreshSignViews and renders
 * one day through onSignItemSelected. Day details use either a text layout inflated from errorStub
 * or a richer panel inflated from emptyStub, chosen by the new-style flag, VIP status and sign
 * state. onAttach installs the SignAdapter that refreshSignViews fills and registers a forever
 * user-info observer, which onDetach removes. PC free-game rewards open a game selector whose
 * confirmation calls selectPcFreeGame and then reloadSignInfo.
 */
package com.netease.android.cloudgame.presenter

import android.app.Activity
import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import ad.AdReporter
import ad.AdService

import app.activityresult.ApplicationHolder

import span.ClickSpanUtil
import clickspan.ClickableMovementMethod

import androidx.core.util.valueIterator

import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountService
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.sign.dialog.SignLockedVipDetailDialog
import com.netease.android.cloudgame.plugin.sign.dialog.SignResultDialog
import com.netease.android.cloudgame.plugin.sign.model.SignAward
import com.netease.android.cloudgame.plugin.sign.model.SignInfoResp
import com.netease.android.cloudgame.utils.*
import com.netease.android.cloudpc.R

import app.device.CustomizeSettings

import app.contract.GameSelector
import app.contract.UserInfoService

import logging.Logger

import app.login.LoginStore

import app.report.ReportServiceHolder

import router.Router

import app.res2.ServiceLocator

import signadapter.SignAdapter
import signadapter.SignItemSelectListener

import binding2.ImageFrameBinding
import binding2.ItemBinding
import binding2.ListBinding
import binding2.PagerPanelBinding
import binding2.PairTextBinding

import signmodel.SignItem
import signmodel.SignRecord

import sign.SignConfig
import signservice.SignService

import app.text.CenteredImageSpan
import app.text.RoundedTagSpan

import app.toast.ToastUtils

/**
 * Registers itself with the SignAdapter as the select listener, so taps in the list and the
 * automatic choice in refreshSignViews both reach onSignItemSelected.
 */
class WelfareSignDailyPresenter(
    lifecycleOwner: LifecycleOwner, private val binding: ListBinding
) : AbstractViewPresenter(lifecycleOwner, binding.rootView), SignItemSelectListener {
    /**
     * Also used by the inner SignPresentLoopAdapter for its debug logging.
     */
    private val logTag = "WelfareSignDailyPresenter"
    /**
     * SparseArray keeps its keys sorted, so value iteration walks days in ascending index order;
     * findLastSignedItem and refreshSignViews depend on that order. Entries are created on demand
     * and never removed here, so a day missing from a later response keeps its earlier data.
     */
    private val signItems = SparseArray<SignItem>()

    /**
     * Both flags start from UserInfoService and are overwritten by every sign-info response; isVip
     * picks VIP awards and chooses the rendering style.
     */
    private var isVip = ServiceLocator.getService(UserInfoService::class.java).isVip()
    private var isPotential = ServiceLocator.getService(UserInfoService::class.java).isPotentialUser()
    /**
     * Read once at construction, so a later change to the sign config does not affect this
     * presenter instance.
     */
    private val newStyleEnabled =
        ServiceLocator.getService("sign", SignConfig::class.java).isNewStyle()

    /**
     * The last day passed to onSignItemSelected; the user-info observer re-renders this day.
     */
    private var selectedItem: SignItem? = null

    /**
     * Stays null until errorStub inflates. The ?.let blocks skip rendering while it is null, so
     * the stub has to be made visible before use.
     */
    private var textStyleBinding: PairTextBinding? = null
    /**
     * Set by the emptyStub inflate listener; null until the new-style panel is first shown.
     */
    private var newStyleBinding: PagerPanelBinding? = null

    /**
     * A non-null user-info update re-runs onSignItemSelected for the current day, so its content
     * and buttons are rebuilt. The rebuild uses the isVip value already held here. Null updates,
     * and updates that arrive before any day has been selected, do nothing.
     */
    private val userInfoObserver = Observer<UserInfoResponse?> {
        if (it != null) {
            // 用户信息更新后刷新当前选中项
            selectedItem?.let { item ->
                onSignItemSelected(item)
            }
        }
    }

    /**
     * A ViewStub inflates only once. The bindings are therefore captured in the inflate callbacks,
     * and these listeners must be set before either stub is first made visible.
     */
    init {
        binding.errorStub.setOnInflateListener { _, inflated ->
            textStyleBinding = PairTextBinding.bind(inflated)
        }

        binding.emptyStub.setOnInflateListener { stub, inflated ->
            newStyleBinding = PagerPanelBinding.bind(inflated)
        }
    }


    /**
     * @return 今天未签到，且是最后一次签到的下一个item时才能签到
     */
    private fun canSign(item: SignItem): Boolean {
        // Takes the record of the highest-index day that has one, not the most recent one by time.
        val lastSignItem = findLastSignedItem()?.let {
            it.signRecord
        }
        // The Boolean returned for SIGNED_TODAY (default false) is treated as "already signed
        // today"; showSignResultDialog sets this key to true after a sign-in.
        val signedToday = ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.SIGNED_TODAY, false)

        // With no records this defaults to 0, so only day 1 can be signed.
        val lastSignedIndex = lastSignItem?.index ?: 0

        Logger.info(logTag, "signed today $signedToday, last sign index $lastSignedIndex, item index ${item.index}")

        // Example: records exist for days 1 to 3 and the user has not signed today.
        // lastSignedIndex is 3, so only day 4 returns true. After signing today, every day returns
        // false.
        return !signedToday && item.index == (lastSignedIndex + 1)
    }

    /**
     * Scans every day and keeps the last match, so the result is the highest index with a non-null
     * signRecord, even if earlier days have gaps. Returns null when the map is empty or no day has
     * a record.
     */
    private fun findLastSignedItem(): SignItem? {
        var lastSignItem: SignItem? = null
        // SparseArray 按 index 升序遍历
        signItems.valueIterator().forEach {
            if (it.signRecord != null) {
                lastSignItem = it
            }
        }
        return lastSignItem
    }

    /**
     * Builds the PC free-game status suffix. It starts with a single space, and every span begins
     * at offset 1 so that space stays unstyled. There are three states: a game already chosen
     * (grey), claimable on the last signed day once today is signed (green clickable title with an
     * arrow), and expired on earlier signed days (grey title with a small tag). Days after the
     * last signed one get only the space.
     */
    private fun buildAwardText(item: SignItem, award: SignAward): CharSequence {
        val lastSignItem = findLastSignedItem()
        val lastSignedIndex = lastSignItem?.index ?: 0
        val text = SpannableStringBuilder(" ")
        val signedToday = ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.SIGNED_TODAY, false)
        if (award.getPcFreeGameInfo() != null) {
            // 已选择游戏或选择过期游戏
            text.append(getResString(R.string.sign_selected_pc_game_free))
            // The span runs from 1 to the end, which leaves the leading space uncoloured.
            text.setSpan(ForegroundColorSpan(getResColor(R.color.color_8b969f)), 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (item.index <= lastSignedIndex) {
            if (item.index == lastSignedIndex && signedToday) {
                // 可领取
                text.append(getResString(R.string.sign_select_game_title)).append(getResString(R.string.common_unicode_obj))
                val imageIcon = getResDrawable(R.drawable.common_icon_arrow_right_white_10)
                // The !! throws if the drawable cannot be loaded; the arrow is tinted the same
                // green as the clickable title.
                imageIcon!!.setTint(getResColor(R.color.cloud_game_green))
                text.setSpan(
                    CenteredImageSpan(imageIcon), text.length - 1, text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The click span covers only the title after the leading space: a 4-character
                // title gets the range [1, 5). The arrow is outside it. A tap opens the game
                // selector for this award.
                text.setSpan(
                    ClickSpanUtil(getResString(R.string.sign_select_game_title), { view, s ->
                        showPcGameSelect(award)
                    }, false, getResColor(R.color.cloud_game_green)),
                    1, getResString(R.string.sign_select_game_title).length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // 失效
                text.append(getResString(R.string.sign_select_game_title) + " ")
                // Marks the end of the title plus its trailing space, which is where the expired
                // tag begins.
                val selectGameTitleLength = text.length
                text.setSpan(
                    ForegroundColorSpan(getResColor(R.color.color_8b969f)),
                    1, selectGameTitleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text.append(getResString(R.string.sign_select_pc_game_free_expired))
                // The expired text is drawn at 10sp inside a rounded tag with 4dp by 1dp padding,
                // over the same range as the size span.
                text.setSpan(
                    AbsoluteSizeSpan(sp2px(10)),
                    selectGameTitleLength, text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val span =
                    RoundedTagSpan(getResColor(R.color.percent_8_white), getResColor(R.color.color_8b969f))
                span.setPadding(dp2px(4), dp2px(1))
                text.setSpan(span, selectGameTitleLength, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }


    /**
     * Game selector confirm listener. It is a nested class rather than an inner one, so it
     * receives the presenter explicitly in order to call reloadSignInfo. A null game is ignored
     * without closing the selector.
     */
    class PcFreeGameSelector(
        private val activity: Activity,
        private val award: SignAward,
        private val presenter: WelfareSignDailyPresenter
    ) : GameSelector.OnGameConfirmListener {
        override fun onConfirm(dialog: Dialog, game: GameInfo?) {
            if (game == null) {
                return
            }
            // Asks for a second confirmation, naming the game and the award amount, before
            // anything is sent.
            DialogHelper.createConfirmDialog(
                activity,
                "",
                formatResString(R.string.sign_select_pc_game_free_msg, game.name, award.getNumber()),
                getResString(R.string.common_ok),
                getResString(R.string.common_cancel),
                { view ->
                    val service = ServiceLocator.getService("sign", SignService::class.java)
                    // A missing game code is sent as an empty string. On the callback, the chosen
                    // game is first stored on the award so the "selected" state can render before
                    // the reload finishes.
                    service.selectPcFreeGame(award.isHighPcGameFree(), game.getGameCode() ?: "") { resp ->
                        val pcFreeGameInfo = SignAward.PcFreeGameInfo().apply {
                            icon = game.icon
                            gameCode = game.getGameCode()
                        }
                        award.setPcFreeGameInfo(pcFreeGameInfo)
                        // The dialog here is the selector dialog passed to onConfirm; it is closed
                        // only inside this callback.
                        dialog.dismiss()
                        // The success alert takes the game name, free minutes and valid days from
                        // the service response, not from the local GameInfo.
                        DialogHelper.createAlertDialog(
                            activity,
                            getResString(R.string.sign_select_pc_game_free_success_title),
                            formatResString(
                                R.string.sign_select_pc_game_free_success_tip,
                                resp.getGameName(),
                                resp.getFreeMinutes(),
                                resp.getValidDays()
                            ),
                            getResString(R.string.common_ok),
                            null,
                            null
                        ).show()
                        // 重新拉取签到信息
                        presenter.reloadSignInfo()
                    }
                },
                null
            ).show()
        }
    }

    private fun showPcGameSelect(award: SignAward) {
        // Returns quietly when the context has no Activity.
        val activity = getActivity(context) ?: return
        val gameSelector = ServiceLocator.getService("game", GameSelector::class.java)
        val listener = PcFreeGameSelector(activity, award, this)
        // The selector hides mobile games and history; for the high tier it also restricts the
        // list to the "pchigh" tag.
        gameSelector.showSingleGameDialog(activity, listener, GameSelector.SelectGameOption().apply {
            setHideMobileGame(true)
            if (award.isHighPcGameFree()) {
                setGameTag("pchigh")
            }
            setSource(4)
            setShowHistory(false)
            setSelectHint(getResString(R.string.sign_select_pc_game_free_hint))
        })
    }

    /**
     * 签到信息和签到记录同时更新
     */
    private fun onSignInfoAndRecords(resp: SignInfoResp, records: List<SignRecord>) {
        // Combines the bodies of onSignInfoUpdate and onSignRecordUpdate so that refreshSignViews
        // runs only once for a paired response.
        isVip = resp.isVip()
        isPotential = resp.isPotential()
        Logger.info(logTag, "onSignInfoUpdate, isVip: $isVip, isPotential: $isPotential, signList: ${resp.getSignInfoList().size}")
        // An empty config list leaves every day's existing signInfo as it was. For duplicate
        // indexes in one list, the later entry wins.
        resp.getSignInfoList().takeIf { it.isNotEmpty() }?.let {
            it.forEach { signInfo ->
                if (signItems.get(signInfo.index) == null) {
                    signItems.put(signInfo.index, SignItem(signInfo.index))
                }
                signItems.get(signInfo.index)!!.signInfo = signInfo
            }
        }
        Logger.info(logTag, "onSignRecordUpdate, ${records.size}")
        // A non-empty record list overwrites records only for the indexes it contains. An empty
        // list clears every day's record.
        if (records.isNotEmpty()) {
            records.forEach {
                if (signItems.get(it.index) == null) {
                    signItems.put(it.index, SignItem(it.index))
                }
                signItems.get(it.index)!!.signRecord = it
            }
        } else {
            signItems.valueIterator().forEach {
                it.signRecord = null
            }
        }
        refreshSignViews()
    }


    /**
     * Used when the user is not logged in, or when fetching records failed; existing records are
     * kept.
     */
    private fun onSignInfoUpdate(resp: SignInfoResp) {
        isVip = resp.isVip()
        isPotential = resp.isPotential()
        Logger.info(logTag, "onSignInfoUpdate, isVip: $isVip, isPotential: $isPotential, signList: ${resp.getSignInfoList().size}")
        resp.getSignInfoList().takeIf { it.isNotEmpty() }?.let {
            it.forEach { signInfo ->
                if (signItems.get(signInfo.index) == null) {
                    signItems.put(signInfo.index, SignItem(signInfo.index))
                }
                signItems.get(signInfo.index)!!.signInfo = signInfo
            }
        }
        refreshSignViews()
    }

    /**
     * Used after a sign-in, through updateSignRecords; configuration data is kept.
     */
    private fun onSignRecordUpdate(records: List<SignRecord>) {
        Logger.info(logTag, "onSignRecordUpdate, ${records.size}")
        if (records.isNotEmpty()) {
            records.forEach {
                if (signItems.get(it.index) == null) {
                    signItems.put(it.index, SignItem(it.index))
                }
                signItems.get(it.index)!!.signRecord = it
            }
        } else {
            signItems.valueIterator().forEach {
                it.signRecord = null
            }
        }
        refreshSignViews()
    }

    private fun refreshSignViews() {
        // Returning early on an empty map leaves the list and details untouched. It also
        // guarantees the later valueIterator().next() calls have an element.
        if (signItems.size() == 0) {
            return
        }
        // 滚动到最后一次签到，或可签到，或签到周期的第一天
        var scrollToItem = findLastSignedItem()
        if (scrollToItem != null) {
            val signedToday = ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(AccountKey.SIGNED_TODAY, false)
            if (!signedToday) {
                // 当天没有签到
                scrollToItem = null
                for (item in signItems.valueIterator()) {
                    if (canSign(item)) {
                        // 可签到
                        scrollToItem = item
                        break
                    }
                }
            }
        } else {
            // 滚动到签到周期的第一天
            scrollToItem = signItems.valueIterator().next()
        }
        if (scrollToItem == null) {
            // 滚动到签到周期的第一天
            scrollToItem = signItems.valueIterator().next()
        }
        // The cast yields null before onAttach installs the adapter. The list is then not updated,
        // but the chosen day is still rendered below.
        val adapter = binding.listView.adapter as? SignAdapter
        if (adapter != null) {
            val items = mutableListOf<SignItem>()
            // Copies the days into a new list in ascending index order, which is the order the
            // adapter displays.
            for (item in signItems.valueIterator()) {
                items.add(item)
            }

            adapter.setSignItems(items)
            // The chosen day is handed to the adapter as its selected item; notifyDataSetChanged
            // rebinds every row.
            adapter.setSelectedItem(scrollToItem)
            adapter.notifyDataSetChanged()
        }
        // The fallback above makes this non-null, so a day is always rendered once the map has
        // entries.
        scrollToItem?.let {
            onSignItemSelected(it)
        }
    }

    /**
     * 新样式
     */
    private fun setNewStyleContent(item: SignItem) {
        // Making emptyStub visible inflates it the first time, which fills newStyleBinding through
        // the init listener before the blocks below run.
        binding.avatar.visibility = GONE
        binding.errorStub.visibility = GONE
        binding.emptyStub.visibility = VISIBLE

        // Prefers an award carrying accumulate info from the day's record. It falls back to the
        // day's configured awards when there is no record or none of its awards match.
        val accumulateAward =
            item.signRecord?.awards?.find { it.getAccumulateMobileTimeInfo() != null } ?: item.signInfo
                ?.awards?.find { it.getAccumulateMobileTimeInfo() != null }
        val accumulateInfo = accumulateAward?.getAccumulateMobileTimeInfo()
        // With accumulate info, the upper area shows the accumulated-time panel. Without it, the
        // area shows the VIP upsell tags.
        if (accumulateInfo != null) {
            //累计时长领取
            newStyleBinding?.let { binding ->
                binding.bodyLayout.visibility = VISIBLE
                binding.tagLayout.visibility = GONE
                binding.descriptionText.text = accumulateInfo.getTitle()
                // Tapping the description shows an alert whose text comes from CustomizeSettings,
                // under sign_in / accumulated_time_introduction.
                binding.descriptionText.setDebouncedClickListener {
                    val a = getActivity(context) ?: return@setDebouncedClickListener
                    val description = CustomizeSettings.getStringOrDefault(
                        "sign_in",
                        "accumulated_time_introduction",
                        ""
                    )
                    DialogHelper.createAlertDialog(
                        a,
                        "",
                        description,
                        getResString(R.string.common_ok),
                        null
                    ).show()
                }
                // When the period has ended, the progress footer is hidden. With zero minutes, a
                // grey message is shown; otherwise the earned minutes appear with a check icon.
                if (accumulateInfo.getPeriodEnd()) {
                    //周期结束
                    if(accumulateInfo.getCurrentAccumulateMobileTime() == 0) {
                        binding.countText.text =
                            "本周暂未获得疯狂星期五时长"
                        binding.countText.setTextColor(
                            getResColor(R.color.percent_70_white)
                        )
                        binding.footerText.visibility = GONE
                        binding.timeText.text = accumulateAward?.getSignMsg()
                        binding.timeText.setTextColor(getResColor(R.color.percent_50_white))
                    }else {
                        binding.countText.text = SpannableStringBuilder().apply {
                            append("  ")
                            // The check icon covers the first of the two leading spaces, leaving
                            // the second as a gap before the number.
                            setSpan(
                                CenteredImageSpan(getResDrawable(R.drawable.common_icon_confirm_14)),
                                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            append("" + accumulateInfo.getCurrentAccumulateMobileTime() + "")
                        }
                        binding.countText.setTextColor(
                            Color.WHITE
                        )
                        binding.footerText.visibility = GONE
                        binding.timeText.text = "时长已发放，快去畅玩吧"
                        binding.timeText.setTextColor(getResColor(R.color.color_fff178))
                    }

                } else {
                    // While the period is running, the check icon appears only if the day is
                    // signed, followed by the reward minutes.
                    binding.countText.text = SpannableStringBuilder().apply {
                        item.signRecord?.let {
                            append("  ")
                            setSpan(
                                CenteredImageSpan(getResDrawable(R.drawable.common_icon_confirm_14)),
                                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        append("" + accumulateInfo.getRewardAccumulateMobileTime() + "min")
                    }
                    binding.countText.setTextColor(
                        Color.WHITE
                    )

                    binding.footerText.visibility = VISIBLE

                    // The divisor is at least 1, so a zero limit does not divide by zero. Example:
                    // current 30 and limit 120 give 0.25, so the progress is 25.
                    val percent =
                        accumulateInfo.getCurrentAccumulateMobileTime() * 1f / Math.max(
                            accumulateInfo.getLimitAccumulateMobileTime(), 1
                        )

                    binding.progressBar.progress = (percent * 100).toInt()

                    binding.subtitleText.text =
                        accumulateInfo.getCurrentAccumulateMobileTime().toString() + "min"

                    binding.titleText.text =
                        accumulateInfo.getLimitAccumulateMobileTime().toString() + "min"

                    // Grey when nothing has been accumulated yet, yellow once there is some time.
                    if(accumulateInfo.getCurrentAccumulateMobileTime() == 0) {
                        binding.subtitleText.setTextColor(getResColor(R.color.percent_50_white))
                    }else {
                        binding.subtitleText.setTextColor(getResColor(R.color.color_fff178))
                    }
                    binding.timeText.text = accumulateAward?.getSignMsg()
                    binding.timeText.setTextColor(getResColor(R.color.percent_50_white))
                }

            }
        } else {
            // Without accumulate info, this shows up to two VIP award icons, a pay entry and a
            // locked-VIP hint.
            newStyleBinding?.let { binding ->
                binding.bodyLayout.visibility = GONE
                binding.tagLayout.visibility = VISIBLE

                // The tag views are cleared first so switching days does not stack icons.
                binding.tagFlow.removeAllViews()
                var extraAwards = item.signInfo?.vipAwards ?: emptyList()
                // Only the first two VIP awards are shown; subList returns a view of the original
                // list.
                if (extraAwards.sizeOrZero() > 2) {
                    extraAwards = extraAwards.subList(0, 2)
                }
                extraAwards.forEach { signAward ->
                    val tagImageBinding = ImageFrameBinding.inflate(
                        LayoutInflater.from(context),
                        binding.tagFlow, false
                    )
                    ImageLoader.glideLoader.displayUrl(
                        context,
                        tagImageBinding.imageView,
                        signAward.getIcon()
                    )
                    binding.tagFlow.addView(tagImageBinding.rootView)
                }

                run {
                    binding.actionLayout.setDebouncedClickListener {
                        // Opens the pay page with the "mobile" pay type filled into the URL
                        // template.
                        WebViewLauncher.openFormattedUrl(context, "#/pay?paytype=%s", "mobile")
                    }
                }
                binding.priceText.text = Html.fromHtml(getResString(R.string.sign_locked_vip_award_msg))
                // Opens the detail dialog only when the context is itself an Activity, unlike the
                // getActivity lookups used elsewhere.
                binding.priceText.setOnClickListener{
                    val a = (context as? Activity) ?: return@setOnClickListener
                    SignLockedVipDetailDialog(a).show()
                }
            }
        }

        newStyleBinding?.let { binding ->
            val awards = ArrayList<SignAward>()
            // A signed day shows the awards it actually received. Otherwise it shows the
            // configured VIP or normal awards, depending on isVip.
            if (item.signRecord != null) {
                awards.addAll(item.signRecord!!.awards ?: emptyList())
            } else if (isVip) {
                awards.addAll(item.signInfo?.vipAwards ?: emptyList())
            } else {
                awards.addAll(item.signInfo?.awards ?: emptyList())
            }
            // 可选权益列表
            val context = binding.rootView.context
            // The footer and pager are reset and hidden on every call, so switching days starts
            // clean and an empty award list shows neither.
            binding.footerContainer.removeAllViews()
            binding.footerContainer.visibility = View.GONE
            binding.pagerWrapper.visibility = GONE

            if (awards.isNotEmpty()) {
                // Three or fewer awards become fixed rows in footerContainer. More than three go
                // into an auto-scrolling pager.
                if (awards.size <= 3) {
                    binding.footerContainer.visibility = View.VISIBLE
                    awards.forEachIndexed { index, award ->
                        val itemBinding = ItemBinding.inflate(
                            LayoutInflater.from(context),
                            binding.headerLayout, false
                        )
                        ImageLoader.glideLoader.displayUrl(context, itemBinding.imageView, award.getIcon())
                        itemBinding.titleText.text = award.getTitle()
                        // 绑定可选游戏标题
                        if (award.isPcGameFree() || award.isHighPcGameFree()) {
                            val lastSignItem = findLastSignedItem()
                            val lastSignedIndex = lastSignItem?.index ?: 0

                            val signedToday = ServiceLocator.getService(UserInfoService::class.java)
                                .saveAccountFlag(AccountKey.SIGNED_TODAY, false)
                            if (award.getPcFreeGameInfo() != null) {
                                // 已选择游戏或选择过期游戏
                                val tip = itemBinding.subtitleText
                                tip.setRoundCorners(toPx(8))
                                tip.visibility = View.VISIBLE
                            } else if (item.index <= lastSignedIndex) {
                                if (item.index == lastSignedIndex && signedToday) {
                                    // 可领取
                                    itemBinding.actionButton.visibility = View.VISIBLE
                                    itemBinding.actionButton.setDebouncedClickListener {
                                        showPcGameSelect(award)
                                    }
                                } else {
                                    // 失效
                                    val tip = itemBinding.subtitleText
                                    tip.setRoundCorners(toPx(8))
                                    tip.visibility = View.VISIBLE
                                    tip.text = ""
                                }
                            }
                        }
                        // Each row gets a fixed width of toPx(56) and a wrap-content height.
                        binding.footerContainer.addView(
                            itemBinding.rootView, toPx(56),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                } else {
                    binding.pagerWrapper.visibility = View.VISIBLE
                    // viewpager展示
                    val adapter = object:SignPresentLoopAdapter(item) {
                        override fun getPageWidth(position: Int): Float {
                            return 0.333f
                        }
                    }
                    adapter.setAwards(awards)
                    binding.viewPager.adapter = adapter
                    // The wrapper cycles pages automatically every 5000 ms; the endless count of
                    // SignPresentLoopAdapter lets this run without reaching an end.
                    binding.pagerWrapper.setAutoSwitch(true)
                    binding.pagerWrapper.setSwitchInterval(5000L)
                }
            }
        }
    }

    /**
     * 旧样式
     */
    private fun setTextStyleContent(item: SignItem) {
        // Making errorStub visible inflates it the first time, so textStyleBinding is set before
        // it is used at the end of this method.
        binding.avatar.visibility = VISIBLE
        binding.emptyStub.visibility = GONE
        binding.errorStub.visibility = VISIBLE

        val first = if (item.signRecord != null) {
            formatResString(R.string.sign_signed_date_title, item.index)
        } else {
            formatResString(R.string.sign_unsigned_date_title, item.index)
        }
        val builder = SpannableStringBuilder(first)
        // Highlights the first occurrence of the day number's digits in the formatted title, in
        // green at 18sp. If the digits are not found, no span is applied.
        val indexOfDate = first.indexOf(item.index.toString())
        if (indexOfDate != -1) {
            builder.setSpan(
                ForegroundColorSpan(getResColor(R.color.cloud_game_green)),
                indexOfDate,
                indexOfDate + item.index.toString().length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                AbsoluteSizeSpan(sp2px(18)),
                indexOfDate,
                indexOfDate + item.index.toString().length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // The same award choice as the new style: received awards if signed, otherwise VIP or
        // normal configured awards.
        val awards = ArrayList<SignAward>()
        if (item.signRecord != null) {
            awards.addAll(item.signRecord!!.awards ?: emptyList())
        } else if (isVip) {
            awards.addAll(item.signInfo?.vipAwards ?: emptyList())
        } else {
            awards.addAll(item.signInfo?.awards ?: emptyList())
        }

        val award = SpannableStringBuilder()
        // Awards with no name or number are skipped, but they still consume an index i, which
        // shifts the two-per-line layout.
        awards.forEachIndexed { i, it ->
            if (it.getName().isNullOrEmpty() || it.getNumber().isNullOrEmpty()) {
                return@forEachIndexed
            }
            val start = award.length
            // Each entry is "number name"; start marks where the green number span begins.
            award.append(it.getNumber()).append(" ").append(it.getName())

            if (it.isCloudMobile()) {
                // Two spaces are appended; the help icon replaces the last one and the first
                // remains as a gap.
                award.append("  ")
                val drawable = getResDrawable(R.drawable.common_icon_help_16_grey)
                drawable!!.setBounds(0, 0, dp2px(14), dp2px(14))
                award.setSpan(
                    CenteredImageSpan(drawable),
                    award.length - 1, award.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The clickable span sits on the icon character. It only receives taps because
                // firstText later gets ClickableMovementMethod.
                award.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val activity = getActivity(context)!!
                            DialogHelper.createAlertDialog(
                                activity,
                                getResString(R.string.sign_result_explain_title),
                                CustomizeSettings.getStringOrDefault(
                                    "",
                                    "mobile_popup",
                                    ""
                                ),
                                getResString(R.string.common_ok),
                                null
                            ).show()
                        }
                    }, award.length - 1, award.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } else if (it.isPcGameFree() || it.isHighPcGameFree()) {
                award.append(buildAwardText(item, it))
            }
            // Separators put two awards on each line: index 0 gets a tab, index 1 a newline, index
            // 2 a tab, and so on.
            award.append(if ((i + 1) % 2 == 0) "\n" else "\t")

            // Colours just the number characters green, from start over the length of the number's
            // text.
            award.setSpan(
                ForegroundColorSpan(getResColor(R.color.cloud_game_green)),
                start, start + (it.getNumber()?.toString()
                    ?.length ?: 0),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        //赠送成长值
        if(item.signRecord == null && (item.signInfo?.growthValue ?: 0) > 0) {
            val start = award.length
            award.append(item.signInfo?.growthValue!!.toString())
            award.setSpan(ForegroundColorSpan(getResColor(R.color.cloud_game_green)), start, award.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            award.append(" ").append(getResString(R.string.present_growth_value))

        }else if (awards.size % 2 != 0) {
            award.delete(award.length - 1, award.length)
        }

        textStyleBinding?.let { binding ->
            binding.secondText.text = builder

            binding.firstText.text = award
            // Without this movement method, the ClickableSpans in the text (help icon, game-select
            // title) would not respond to taps.
            binding.firstText.movementMethod = ClickableMovementMethod()
        }
    }

    /**
     * All three header controls are hidden first; each branch then shows exactly one state.
     */
    private fun setSignButtons(item: SignItem) {
        // 签到按钮根据签到状态展示
        binding.headerBinding.let { header ->
            header.actionButton.visibility = GONE
            header.iconButton.visibility = GONE
            header.container.visibility=GONE

            if (item.signRecord != null) {
                // A signed day loads ad info asynchronously, and the header is filled later in
                // setAdRewardButton.
                ServiceLocator.getService("", AdService::class.java).loadAdsInfo("") {
                    setAdRewardButton(it)
                }
            } else if (canSign(item)) {
                header.actionButton.visibility = VISIBLE
                header.actionButton.text = getResString(R.string.sign_btn_txt)
                header.actionButton.isEnabled = true
                header.actionButton.setTextColor(getResColor(R.color.white))
                header.actionButton.setBackgroundResource(R.drawable.bg_round_btn_green)
                // Sign-in runs only after login verification: ads are refreshed, doSign is called,
                // and its result goes to showSignResultDialog.
                header.actionButton.setDebouncedClickListener {
                    ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context) {
                        ServiceLocator.getService("", AdService::class.java).refreshAds("")
                        ServiceLocator.getService("sign", SignService::class.java)
                            .doSign {
                                showSignResultDialog(item, it)
                            }
                    }
                    // The check-in report is sent on every tap, outside the verifyLogin callback,
                    // so it fires even if login is not completed.
                    ApplicationHolder.getReportService().userV2(
                        "cgbonuscheckin",
                        HashMap<String, String>().apply {
                            val signConfig = ServiceLocator.getService("sign", SignConfig::class.java)
                            put("sign_style", if (signConfig.isNewStyle()) "" else "")
                        }
                    )
                }
            } else {
                header.actionButton.visibility = VISIBLE
                header.actionButton.text = getResString(R.string.sign_not_sign)
                header.actionButton.isEnabled = false
                header.actionButton.setTextColor(getResColor(R.color.color_b4c0c9))
                header.actionButton.setBackgroundResource(R.drawable.bg_round_btn_disabled_grey)
            }
        }
    }

    /**
     * observeForever is not tied to a lifecycle, so the observer must be removed here or it would
     * keep re-rendering after detach.
     */
    override fun onDetach() {
        super.onDetach()
        val userInfoService = ServiceLocator.getService("account", AccountService::class.java)
        userInfoService.getUserInfoViewModel().userInfoLiveData.removeObserver(userInfoObserver)
    }

    override fun onAttach() {
        super.onAttach()
        // Tapping the title opens the check-in rules page in a full-screen web view after login
        // verification.
        binding.titleText.setDebouncedClickListener {
            val a = getActivity(context) ?: return@setDebouncedClickListener

            ServiceLocator.getService(UserInfoService::class.java).verifyLogin(a) {
                Router.getInstance()
                    .build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", ApiUrls.buildUrl("#/checkinrule"))
                    .navigation(a)
            }

        }
        binding.listView.setItemAnimator(null)
        // A new, empty adapter is installed on each attach; it is filled by the next
        // refreshSignViews.
        binding.listView.adapter = SignAdapter(context).apply {
            setOnSignItemSelectListener(this@WelfareSignDailyPresenter)
        }
        binding.listView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The check prevents repeated attaches from stacking several decorations, which would
        // multiply the spacing.
        if (binding.listView.itemDecorationCount == 0) {
            binding.listView.addItemDecoration(SignItemDecoration())
        }
        val userInfoService = ServiceLocator.getService("account", AccountService::class.java)
        userInfoService.getUserInfoViewModel().userInfoLiveData.observeForever(userInfoObserver)
    }

    /**
     * The new style is used only when the flag is on, the user is not VIP, and the day is signed
     * or signable. VIP users and every other day get the text style. Buttons are updated in all
     * cases.
     */
    override fun onSignItemSelected(item: SignItem) {
        Logger.info(logTag, "selected item ${item.index}")
        selectedItem = item
        if (newStyleEnabled) {
            if (isVip) {
                Logger.info(logTag, "is vip show text style")
                // 绑定文字样式
                setTextStyleContent(item)
            } else if (item.signRecord != null || canSign(item)) {
                Logger.info(logTag, "sign record is not null or can sign, show new style")
                // 绑定新样式
                setNewStyleContent(item)
            } else {
                Logger.info(logTag, "else show text style")
                // 绑定文字样式
                setTextStyleContent(item)
            }
        } else {
            Logger.info(logTag, "not new style ab")
            // 绑定文字样式
            setTextStyleContent(item)
        }

        setSignButtons(item)
    }


    private fun setAdRewardButton(data: AdsInfo?) {
        // Null ad info, or display set to false, leaves a disabled "signed" button. With remaining
        // ad views, a reward-ad button is shown. Otherwise the tips container is shown, and
        // actionButton stays hidden from setSignButtons.
        binding.headerBinding.let { header ->
            if (data == null || !data.display) {
                // 已签到，按钮不可点击
                header.actionButton.visibility = VISIBLE
                header.iconButton.visibility = GONE
                header.actionButton.text = getResString(R.string.sign_has_signed)
                header.actionButton.isEnabled = false
                header.actionButton.setTextColor(getResColor(R.color.color_b4c0c9))
                header.actionButton.setBackgroundResource(R.drawable.bg_round_btn_disabled_grey)
            } else {
                if (data.hasRemainTimes()) {
                    header.iconButton.visibility = View.VISIBLE
                    header.actionButton.visibility = View.GONE

                    // The label comes from CustomizeSettings (checkin_confirm /
                    // success_button_with_ad), with the literal text here as its default.
                    header.iconButton.text =
                        CustomizeSettings.getStringOrDefault(
                            "checkin_confirm",
                            "success_button_with_ad",
                            "领取更多时长")

                    // The click report carries the ad placement and platform from AdsInfo, with
                    // orEmpty replacing nulls, and is sent before the reward video is requested.
                    header.iconButton.setDebouncedClickListener {
                        ReportServiceHolder.getService()
                            .userV2(
                                "sign_in_ad_click",
                                mapOf(
                                    "placement_id" to data.adsId.orEmpty(),
                                    "ad_type" to "reward_video",
                                    "position" to "page",
                                    "ag_platform" to data.adsPlatform.orEmpty()
                                )
                            )
                        val adReporter = ServiceLocator.getService("", AdReporter::class.java)
                        val activity = getActivity(context)!!
                        adReporter.checkAndShowRewardVideoAd(activity, "", null)
                    }

                    // The show event is reported every time this branch renders, including
                    // re-renders of the same day.
                    ReportServiceHolder.getService()
                        .userV2(
                            "sign_in_ad_show",
                            mapOf("position" to "page")
                        )
                } else {
                    header.container.visibility = View.VISIBLE
                    header.titleText.text = data.tips
                }
            }
        }

    }

    private fun showSignResultDialog(item: SignItem, signResult: List<SignRecord>) {
        // The flag is saved before the attach check, so it is stored even if the presenter has
        // already detached.
        ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
            AccountKey.SIGNED_TODAY,
            true
        )
        if (!isAttached()) {
            return
        }
        val activity = getActivity(context) ?: return
        // The dialog receives the actual sign results together with the day's configured VIP
        // awards.
        val signResultInfo = item.signInfo?.vipAwards ?: emptyList()
        val resultDialog = SignResultDialog(
            activity,
            item.index, isVipUser(this@WelfareSignDailyPresenter),
            signResult, signResultInfo
        )
        // After the dialog closes, records are refetched and applied only while attached.
        // refreshSignViews then sees today as signed and selects the last signed day.
        resultDialog.setOnDismissListener {
            // 签到完成后刷新签到记录
            ServiceLocator.getService("sign", SignService::class.java)
                .refreshSignRecords(
                    SimpleHttp.ResponseCallback {
                        if (!isAttached()) {
                            return@ResponseCallback
                        }
                        updateSignRecords(this@WelfareSignDailyPresenter, it)
                    }
                )
        }
        resultDialog.show()
    }

    /**
     * Fetches sign configuration. Success continues in onSignInfoResponse, which may chain a
     * record fetch. A failure shows the error message as a toast.
     */
    fun reloadSignInfo() {
        ServiceLocator.getService("sign", SignService::class.java)
            .getSignInfo({ info ->
                onSignInfoResponse(this@WelfareSignDailyPresenter, info)
            }, { code, msg ->
                onSignRequestError(code, msg)
            })
    }

    fun onReset() {
    }

    /**
     * Spaces day items evenly across the list width and draws a connecting line in each gap: green
     * when the item on the left is signed, grey otherwise.
     */
    class  SignItemDecoration: RecyclerView.ItemDecoration() {
        private val TAG = "ItemDecoration"
        // 每个item间距，px
        private var decorationWidth = 0

        private val grayPaint = Paint().apply {
            color = getResColor(R.color.color_61686f)
        }

        private val greenPaint = Paint().apply {
            color = getResColor(R.color.cloud_game_green)
        }
        /**
         * Holds the count used in the last computation, so offsets are not recalculated for every
         * item.
         */
        private var lastItemCount = 0

        override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
            val signAdapter = parent.adapter as SignAdapter
            val itemCount = signAdapter.getSignItemCount()
            // When the list has no width yet, the count is not stored, so the calculation is
            // retried on a later call. With one item or fewer, the spacing stays as it was.
            if (itemCount != lastItemCount && itemCount > 1 && parent.width > 0) {
                lastItemCount = itemCount
                // 计算每个item的大小，以及间距
                val defaultItemSize = dp2px(24)

                // Example: if dp2px(24) is 72px, the usable width is 1000px and there are 7 items,
                // then 1000/72 = 13 is capped at 7. The gap is (1000 - 504) / 6, which integer
                // division makes 82.
                val listSize = parent.width - parent.paddingLeft - parent.paddingRight
                val itemShowCount = (listSize / defaultItemSize).coerceAtMost(itemCount)
                decorationWidth = if (itemShowCount > 1) (listSize - defaultItemSize * itemShowCount) / (itemShowCount - 1) else 0
                Logger.info(TAG, "itemCount $itemCount, itemShowCount $itemShowCount, decorationWidth $decorationWidth")
            }

            outRect.right = decorationWidth
        }

        override fun onDraw(c: Canvas, parent: RecyclerView) {
            super.onDraw(c, parent)
            val signAdapter = parent.adapter as SignAdapter
            val childCount = parent.childCount
            // 最后一个child右侧没有连接线
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)
                val rect = Rect(
                    child.right, child.top + child.height / 2,
                    child.right + decorationWidth,
                    child.top + child.height / 2 + dp2px(1)
                )

                val index = parent.getChildAdapterPosition(child)
                // getChildAdapterPosition can return -1 for views being removed, and this guard
                // skips those.
                if (index >= 0 && index < signAdapter.getSignItemCount()) {
                    if (signAdapter.isSigned(index)) {
                        c.drawRect(rect, greenPaint)
                    } else {
                        c.drawRect(rect, grayPaint)
                    }
                }
            }
        }
    }

    /**
     * An inner class, so pages can use findLastSignedItem and showPcGameSelect of this presenter;
     * signItem is the day whose awards it shows.
     */
    open inner class SignPresentLoopAdapter(private val signItem: SignItem) : PagerAdapter() {
        private val awards = ArrayList<SignAward>()

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        /**
         * The near-infinite count lets the pager loop. It is 0 for an empty list, so
         * instantiateItem never takes a modulo by zero.
         */
        override fun getCount() = if (awards.isEmpty()) 0 else Int.MAX_VALUE

        override fun isViewFromObject(view: View, any: Any) = view === any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Maps the virtual position onto the real list. Example: with 4 awards, position 9
            // becomes index 1.
            val originalIndex = position % awards.size
            Logger.debug(logTag, "$this, instantiateItem $position, $originalIndex")
            // 创建页面
            val layout =
                LayoutInflater.from(container.context).inflate(R.layout.sign_nonvip_present_item, container, false)
            val item = awards.getOrNull(originalIndex) ?: return View(container.context)

            // Both game views start hidden on each new page; the state logic below shows one of
            // them.
            layout.findViewById<View>(R.id.select_game_btn)!!.visibility = View.GONE
            layout.findViewById<View>(R.id.has_selected_game)!!.visibility = View.GONE

            val icon = item.getIcon()
            // Without an icon, the default gift image is set directly; with one, the same image
            // serves as the load-error fallback.
            if (icon.isNullOrEmpty()) {
                layout.findViewById<ImageView>(R.id.image_iv)!!.setImageResource(R.drawable.common_gift_default_32)
            } else {
                ImageLoader.glideLoader.display(
                    container.context,
                    layout.findViewById<ImageView>(R.id.image_iv),
                    ImageRequestOptions(item.getIcon()).apply {
                        error = getResDrawable(R.drawable.common_gift_default_32)
                    }
                )
            }

            layout.findViewById<TextView>(R.id.desc_tv)!!.text = item.getTitle()

            // Same three-state PC free-game logic as the fixed rows, keyed by the day given to
            // this adapter.
            if (item.isPcGameFree() || item.isHighPcGameFree()) {
                // 绑定可选游戏标题
                val lastSignItem = findLastSignedItem()
                val lastSignedIndex = lastSignItem?.index ?: 0
                val signedToday = ServiceLocator.getService(UserInfoService::class.java)
                    .saveAccountFlag(AccountKey.SIGNED_TODAY, false)
                if (item.getPcFreeGameInfo() != null) {
                    // 已选择游戏或选择过期游戏
                    val tip = layout.findViewById<TextView>(R.id.has_selected_game)
                    tip!!.visibility = View.VISIBLE
                    tip.setRoundCorners(toPx(8))
                } else if (signItem.index <= lastSignedIndex) {
                    if (signItem.index == lastSignedIndex && signedToday) {
                        // 可领取
                        val button = layout.findViewById<Button>(R.id.select_game_btn)
                        button!!.visibility = View.VISIBLE
                        button!!.setDebouncedClickListener {
                            showPcGameSelect(item)
                        }
                    } else {
                        // 失效
                        val tip = layout.findViewById<TextView>(R.id.has_selected_game)
                        tip!!.visibility = View.VISIBLE
                        tip.setRoundCorners(toPx(8))
                        tip!!.text = ""
                    }
                }

            }
            container.addView(layout)
            return layout
        }

        /**
         * Must be called before the adapter is given to the ViewPager. getCount depends on this
         * list and no notifyDataSetChanged is issued here.
         */
        fun setAwards(data: List<SignAward>) {
            awards.clear()
            awards.addAll(data)
        }
    }

    /**
     * Static helpers that take the presenter as a parameter; each network callback checks
     * isAttached before touching the presenter.
     */
    companion object {
        private fun updateSignRecords(
            presenter: WelfareSignDailyPresenter,
            it: List<SignRecord>
        ) {
            presenter.onSignRecordUpdate(it)
        }

        private fun isVipUser(presenter: WelfareSignDailyPresenter): Boolean {
            return presenter.isVip
        }

        /**
         * Responses for a detached presenter are dropped. A logged-in user then has records
         * fetched; otherwise only the configuration is applied.
         */
        private fun onSignInfoResponse(presenter: WelfareSignDailyPresenter, info: SignInfoResp) {
            if (presenter.isAttached()) {
                if (LoginStore.getInstance().isLoggedIn()) {
                    ServiceLocator.getService("sign", SignService::class.java)
                        .getSignRecords({ record ->
                            onSignRecordsLoaded(presenter, info, record)
                        }, { code, msg ->
                            onSignRecordsFailed(presenter, info, code, msg)
                        })
                } else {
                    presenter.onSignInfoUpdate(info)
                }
            }
        }

        private fun onSignRecordsLoaded(
            presenter: WelfareSignDailyPresenter,
            info: SignInfoResp,
            record: List<SignRecord>
        ) {
            // 同时更新签到信息和签到记录
            if (presenter.isAttached()) {
                // Applies configuration and records together, so the list refreshes once.
                presenter.onSignInfoAndRecords(info, record)
            }
        }

        private fun onSignRecordsFailed(
            presenter: WelfareSignDailyPresenter,
            info: SignInfoResp,
            code: Int,
            msg: String?
        ) {
            // 签到记录获取失败时只使用签到信息
            if (presenter.isAttached()) {
                // Falls back to applying only the configuration, leaving earlier records in place.
                presenter.onSignInfoUpdate(info)
            }
        }

        private fun onSignRequestError(code: Int, msg: String) {
            // Shows the server message as a plain toast.
            ToastUtils.showPlainToast(msg)
        }
    }
}
