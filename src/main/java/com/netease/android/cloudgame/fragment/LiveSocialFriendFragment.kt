/*
 * Runs the social friend tab as a lazy fragment. onCreateView inflates the binding and wraps it in
 * a presenter. The presenter is attached only on first visibility, then detached and dropped along
 * with the binding in onDestroyView. A bundle passed to onNewIntent may carry an Action name under
 * the action key. Only SCROLL_TO_TOP has an effect, scrolling the friend list back to its first
 * item.
 */
package com.netease.android.cloudgame.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding2.LiveTabSocialFriendBinding
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.presenter.LiveSocialFriendPresenter

class LiveSocialFriendFragment : LazyFragment() {

    enum class Action {
        SCROLL_TO_TOP
    }

    companion object {
        private const val ACTION_KEY = "ACTION"
        /**
         * Exposes the private key so that a bundle meant for onNewIntent can store an Action name,
         * such as SCROLL_TO_TOP, under it.
         */
        fun getActionKey() = ACTION_KEY
    }

    private var presenter: LiveSocialFriendPresenter? = null
    private var binding: LiveTabSocialFriendBinding? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onDestroyView() {
        super.onDestroyView()
        // Detach before the reference is cleared; once it is nulled, the presenter can no longer
        // be reached to detach it.
        presenter?.onDetach()
        presenter = null
        binding = null
        clearViewCache()
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        presenter?.onAttach()
    }

    override fun onNewIntent(data: Bundle?) {
        super.onNewIntent(data)
        if (data == null) {
            return
        }
        // A missing key yields null and an empty string yields false, so both fall into the empty
        // else branch and nothing happens.
        when (data.getString(ACTION_KEY)?.isNotEmpty()) {
            true -> {
                when (data.getString(ACTION_KEY)) {
                    Action.SCROLL_TO_TOP.name -> {
                        binding?.socialFriendRv?.scrollToPosition(0)
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val binding =
            LiveTabSocialFriendBinding.inflate(inflater, container, false)
        this.binding = binding
        presenter = LiveSocialFriendPresenter(this, binding)
        return binding.root
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
