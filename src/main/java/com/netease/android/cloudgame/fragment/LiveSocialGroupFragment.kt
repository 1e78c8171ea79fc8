/*
 * Runs the social group tab with the same lifecycle as the friend tab: the presenter built in
 * onCreateView is attached on first visibility and detached, along with the binding, in
 * onDestroyView. onNewIntent checks the action key first, and SCROLL_TO_TOP scrolls the group list
 * to its top. Only when that key is missing or empty does it read group_tag and, if the tag is
 * non-empty, hand it to the presenter's selectTag.
 */
package com.netease.android.cloudgame.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding2.LiveTabSocialGroupBinding
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.presenter.LiveSocialGroupPresenter

class LiveSocialGroupFragment : LazyFragment() {

    enum class Action {
        SCROLL_TO_TOP
    }

    companion object {
        private const val ACTION_KEY = "ACTION"
        fun getActionKey() = ACTION_KEY
    }

    private var presenter: LiveSocialGroupPresenter? = null
    private var binding: LiveTabSocialGroupBinding? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDetach()
        presenter = null
        binding = null
        clearViewCache()
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // If onCreateView has not run yet, presenter is still null and nothing is attached.
        presenter?.onAttach()
    }

    override fun onNewIntent(bundle: Bundle?) {
        super.onNewIntent(bundle)
        if (bundle == null) {
            return
        }
        // A non-empty action that is not SCROLL_TO_TOP hits the inner else and does nothing, so
        // group_tag is ignored whenever any action is set.
        when (bundle.getString(ACTION_KEY)?.isNotEmpty()) {
            true -> {
                when (bundle.getString(ACTION_KEY)) {
                    Action.SCROLL_TO_TOP.name -> {
                        // binding is null after onDestroyView, so a scroll request arriving then
                        // is dropped.
                        binding?.socialGroupRv?.scrollToPosition(0)
                    }
                    else -> {}
                }
            }
            else -> {
                // No action given: fall back to the group tag, if any
                bundle.getString("group_tag")?.apply {
                    // selectTag is only called with a non-empty tag.
                    if (isNotEmpty()) {
                        presenter?.selectTag(this)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val binding =
            LiveTabSocialGroupBinding.inflate(inflater, container, false)
        this.binding = binding
        presenter = LiveSocialGroupPresenter(this, binding)
        return binding.root
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
