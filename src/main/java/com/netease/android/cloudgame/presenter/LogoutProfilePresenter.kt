/*
 * Shows the logged-out profile header, where a debounced tap anywhere on its root opens the login
 * screen through the router.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.ui.binding2.LoginStateBinding
import router.Router

class LogoutProfilePresenter(lifecycleOwner: LifecycleOwner, binding: LoginStateBinding)
    : AbstractViewPresenter(lifecycleOwner, binding.root) {

    init {
        binding.root.setDebouncedClickListener {
            Router.getInstance().build("/account/LoginActivity").navigation(context)
        }
    }
}
