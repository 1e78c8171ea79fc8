/*
 * Fetches guide items and popup data over HTTP, decides whether they were already shown, shows
 * them in dialogs and reports which ones were viewed. Typed guides compare the comma-joined item
 * ids against a per-type entry in the guide_dialog_sp preferences, written after each shown
 * dialog, while the popup guide compares against a string kept through UserInfoService for
 * logged-in users. The service registers as an account callback in onRegister, and onPageShow then
 * reports the ids stored for four guide types. User-guide results are handed back on the CGApp
 * handler.
 */
package com.netease.android.cloudgame.plugin.guide.service

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper
import com.netease.android.cloudgame.commonui.view.CustomViewPager
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback
import com.netease.android.cloudgame.plugin.export.data.GuideItem
import com.netease.android.cloudgame.plugin.export.data.PopupData
import com.netease.android.cloudgame.plugin.export.data.UserGuideItem
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService.GuideType
import com.netease.android.cloudgame.plugin.guide.adapter.PopupGuideAdapter
import com.netease.android.cloudgame.plugin.guide.dialog.UserGuideDialog
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.getResDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.sizeOrZero
import app.contract.PageCallback
import app.contract.UserInfoService
import guide.GuidePlugin
import guide.drawable
import guide.id
import guide.layout
import logging.Logger
import app.login.LoginStore
import org.json.JSONObject
import app.res2.ServiceLocator

class GuideService : IGuideService, PageCallback {
    private val TAG = "GuideService"
    /**
     * Keys are GuideType names, values the comma-joined ids last shown for that type, e.g.
     * type_growth mapped to "12,15".
     */
    private val preferences =
        CGApp.getApplication().getSharedPreferences("guide_dialog_sp", Context.MODE_PRIVATE)
    override fun onUnregister() {
        super<IGuideService>.onUnregister()
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
    }

    /**
     * The stored entries are read but left in place, so every call reports them again.
     */
    override fun onPageShow() {
        super<PageCallback>.onPageShow()

        Logger.info(TAG, "account initialized")
        // Report the guide items that were shown before the account was ready
        preferences.getString(GuideType.type1.name, "")?.apply {
            if (isNotEmpty()) {
                // split(',') turns the stored string back into the id list that showGuideOfType
                // joined.
                reportViews(GuideType.type1, split(','))
            }
        }
        preferences.getString(GuideType.type_live_room.name, "")?.apply {
            if (isNotEmpty()) {
                reportViews(GuideType.type_live_room, split(','))
            }
        }
        preferences.getString(GuideType.type_growth.name, "")?.apply {
            if (isNotEmpty()) {
                reportViews(GuideType.type_growth, split(','))
            }
        }
        preferences.getString(GuideType.type_live_tab.name, "")?.apply {
            if (isNotEmpty()) {
                reportViews(GuideType.type_live_tab, split(','))
            }
        }
    }

    override fun onPageHide() {
        super<PageCallback>.onPageHide()
    }

    override fun onRegister() {
        super<IGuideService>.onRegister()
        ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, true)
    }

    /**
     * Popup data is requested through the guide service from ServiceLocator; a null or empty guide
     * list shows nothing.
     */
    override fun showGuide(activity: Activity) {
        ServiceLocator.getService("guide", IGuideService::class.java)
            .fetchPopup(ResponseCallback { data ->
                val items = data.getGuideList() ?: return@ResponseCallback
                Logger.info(TAG, "get popup guide items: ${items.sizeOrZero()}")
                if (!items.isEmpty()) {
                    // Logged-out users always pass this check. Only logged-in users are held back
                    // by the stored version.
                    if (!shouldShowPopup(items)) {
                        return@ResponseCallback
                    }
                    // Ids 3 and 8 give "3,8"; this string is saved below and compared by
                    // shouldShowPopup next time.
                    val shownVersion = TextUtils.join(",", items.map { it.id })
                    val dialog = BaseDialog2(activity)
                        .applyParams(
                            BaseDialog2.DialogListener().apply {
                                setLayout(layout.popup_guide_dialog)
                                setBackground(getResDrawable(drawable.dialog_background))
                                setOutsideCancelable(false)
                            }
                        )
                    // Views are looked up and the pager filled once the dialog is showing; the
                    // dismiss listener set here makes the adapter report exposure when the dialog
                    // closes.
                    dialog.setOnShowListener {
                        dialog.findViewById<View>(id.close_btn)!!
                            .setDebouncedClickListener { dialog.dismiss() }
                        val wrapper: CGViewPagerWrapper = dialog.findViewById(id.view_pager_wrapper)
                        wrapper.setSwitchInterval(5000)
                        wrapper.setAutoSwitch(true)
                        val pager: CustomViewPager = dialog.findViewById(id.view_pager)
                        val adapter = PopupGuideAdapter(activity)
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                        pager.adapter = adapter
                        dialog.setOnDismissListener {
                            (pager.adapter as PopupGuideAdapter).reportExpose()
                        }
                    }
                    dialog.show()
                    // Saved for every user who sees the popup; shouldShowPopup consults it only
                    // when logged in.
                    ServiceLocator.get(UserInfoService::class.java).saveAccountString(
                        AccountKey.POPUP_GUIDE_DIALOG_SHOWN_VERSION, shownVersion
                    )
                }
            })
    }

    /**
     * Receives items already filtered by fetchUserGuide; the dialog is shown before loadItems
     * because its pager exists only after onCreate, and the joined ids are then stored under the
     * type name so the same set is skipped next time.
     */
    override fun showGuideOfType(activity: Activity, type: GuideType) {
        fetchUserGuide(type, object : ParamCallback<List<UserGuideItem>> {
            override fun call(items: List<UserGuideItem>) {
                if (!items.isEmpty()) {
                    val shownVersion = TextUtils.join(",", items.map { it.id })
                    if (LoginStore.getInstance().isLoggedIn()) {
                        reportViews(type, items.map { it.id ?: "" })
                    }

                    val dialog = UserGuideDialog(activity, type)
                    dialog.show()
                    dialog.loadItems(items)
                    preferences.edit()
                        .putString(type.name, shownVersion).apply()
                }
            }
        })
    }

    /**
     * Compares the whole id string: the same ids in the same order count as shown, while any
     * added, removed or reordered id makes the list new. Stored "4,5" with fetched ids 4, 5 gives
     * an empty list; fetched 5, 4 gives both items. Request errors also give an empty list.
     */
    fun fetchUserGuide(type: GuideType, callback: ParamCallback<List<UserGuideItem>>) {
        // Read when the request starts, not when the response arrives.
        val shownVersion = preferences.getString(type.name, "") ?: ""
        ServiceLocator.getService("guide", IGuideService::class.java).getUserGuideItems(
            type, false,
            ResponseCallback { items ->
                Logger.info(TAG, "type ${type.name}, get user guide items: ${items.size}")
                if (!items.isEmpty()) {
                    val newVersion = TextUtils.join(",", items.map { it.id })
                    Logger.info(TAG, "shownVersion $shownVersion, newVersion $newVersion")
                    // Items that were already shown are not offered again
                    if (newVersion == shownVersion) {
                        callback.call(emptyList())
                    } else {
                        callback.call(items)
                    }
                } else {
                    callback.call(emptyList())
                }
            }, ErrorCallback { _, _ ->
                callback.call(emptyList())
            })
    }

    /**
     * On failure the error is only logged and callback is not called, so showGuide shows nothing.
     */
    override fun fetchPopup(callback: ResponseCallback<PopupData>?) {
        val url = ApiUrls.buildUrl(LoginStore.getApiPrefix() + "popups")
        PopupRequest(url).setSuccessCallback(ResponseCallback { data ->
            callback?.onSuccess(data)
        }).setErrorCallback(ErrorCallback { code, msg ->
            Logger.warn(TAG, "get popup guide failed, code $code, msg $msg")
        }).send()
    }

    /**
     * Fetches with noFilter true, so needFilter is sent as false, no shown-version check applies
     * and nothing is written to preferences; any non-empty list opens the dialog. The safe call
     * skips everything when GuidePlugin returns no service.
     */
    override fun dismissGuide(activity: Activity, type: GuideType) {
        GuidePlugin.getInstance().getGuideService()?.getUserGuideItems(
            type,
            true,
            ResponseCallback { items ->
                Logger.info(TAG, "get user guide growth items: ${items.size}")
                if (!items.isEmpty()) {
                    val dialog = UserGuideDialog(activity, type)
                    dialog.show()
                    dialog.loadItems(items)
                }
            }, null)
    }

    override fun getUserGuideItems(
        type: GuideType, noFilter: Boolean,
        callback: ResponseCallback<List<UserGuideItem>>?,
        errorCallback: ErrorCallback?
    ) {
        // The type's enum name fills the %s of the guide_type query parameter.
        val url = ApiUrls.buildUrl(LoginStore.toApiPath("user_guide?guide_type=%s"), type.name)

        UserGuideRequest(url)
            .putParam("needFilter", !noFilter)
            .setStringCallback(SimpleHttp.StringCallback { data ->
                val array = try {
                    val json = JSONObject(data)
                    val arr = json.optJSONArray("items")
                    // Each element is re-serialised and parsed by Gson; an element that is not a
                    // JSONObject fails the cast and empties the whole result.
                    ArrayList<UserGuideItem>().apply {
                        if (arr.length() > 0) {
                            for (i in 0 until arr.length()) {
                                this.add(
                                    Gson().fromJson(
                                        (arr[i] as JSONObject).toString(),
                                        UserGuideItem::class.java
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    emptyList<UserGuideItem>()
                }
                // Success is posted to the CGApp handler, while errorCallback is called directly
                // from the request's error callback.
                CGApp.getHandler().post {
                    callback?.onSuccess(array)
                }
            }).setErrorCallback(ErrorCallback { code, msg ->
                Logger.warn(TAG, "getUserGuide failed, code $code, msg $msg")
                errorCallback?.onError(code, msg)
            }).send()
    }

    /**
     * Logged-in users see the popup only when the joined ids differ from the stored version; an
     * empty list returns false.
     */
    private fun shouldShowPopup(items: List<GuideItem>): Boolean {
        if (!LoginStore.getInstance().isLoggedIn()) {
            return true
        }
        val shownVersion = ServiceLocator.get(UserInfoService::class.java)
            .loadAccountString(AccountKey.POPUP_GUIDE_DIALOG_SHOWN_VERSION, "")
        Logger.info(TAG, "shownVersion $shownVersion")
        return if (!items.isEmpty()) {
            shownVersion != TextUtils.join(",", items.map { it.id })
        } else false
    }

    private fun reportViews(type: GuideType, ids: List<String>) {
        // Maps the guide type to the server's view_type code, e.g. type_growth sends 4; any other
        // type sends nothing.
        val viewType = when (type) {
            GuideType.type1 -> 2
            GuideType.type_live_room -> 3
            GuideType.type_growth -> 4
            GuideType.type_live_tab -> 5
            else -> -1
        }
        if (viewType < 0) {
            return
        }
        // The ids are sent as given; showGuideOfType turns a null id into an empty string first.
        val url = ApiUrls.buildUrl("/api/v2/community/views")
        ViewsRequest(url)
            .putParam("view_type", viewType)
            .putParam("obj_ids", ids)
            .send()
    }
    override fun onPageSelected(page: String) {
        super<PageCallback>.onPageSelected(page)
    }
}
