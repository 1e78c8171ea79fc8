package com.netease.android.cloudgame.plugin.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.account.login.SetPasswordViewModel
import com.netease.android.cloudgame.web.NWebView

/**
 * The set-password step after a verified SMS code (action to_input_new_password): the page the
 * server's verify answer names (viewModel.redirectUrl), where the new password is put in.
 */
class SetPasswordInputNewPasswordFragment : Fragment() {
    private val viewModel: SetPasswordViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NWebView(inflater.context).also { it.get().loadUrl(viewModel.redirectUrl ?: "") }
}
