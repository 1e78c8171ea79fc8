/*
 * Makes the given view a button for opening a live room. Logged-out users are sent to the login
 * route. Logged-in users trigger a click report and a request to the live game service to create a
 * room from the view's activity. The dialog field is dismissed on detach.
 */
package com.netease.android.cloudgame.presenter

import android.app.Dialog
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import router.Router
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class LiveCreateRoomPresenter(
    lifecycleOwner: LifecycleOwner,
    val view4: View
) : AbstractViewPresenter(lifecycleOwner, view4) {

    private var dialog: Dialog? = null

    override fun onAttach() {
        super.onAttach()
        // Does nothing after reporting if the view has no activity.
        view4.setDebouncedClickListener {
            if (!LoginStore.getInstance().isLoggedIn()) {
                Router.getInstance().build("/account/LoginActivity").navigation(it.context)
            } else {
                ReportServiceHolder.getService().userV2("live_room_open_click")
                it.getActivity()?.also { act ->
                    val livegame = ServiceLocator.get(
                        "livegame",
                        ILiveGameService::class.java
                    )
                    livegame.tryCreateLiveRoom(act, null,
                        true, null, "tab")
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        dialog?.dismiss()
    }
}
