/*
 * Hosts a refreshable list and hands all of its behaviour to a GameRecommendPresenter. The
 * presenter is created and attached on first visibility, using the tab id from the arguments, and
 * detached when the view is destroyed.
 */
package com.netease.android.cloudgame.plugin.game.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding5.RefreshListBinding
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.plugin.game.presenter.GameRecommendPresenter
import com.netease.android.cloudgame.utils.removeFromParent

class GameRecommendFragment : LazyFragment() {

  private var presenter: GameRecommendPresenter? = null

  private var binding: RefreshListBinding? = null
  private val _binding get() = binding!!

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    binding = RefreshListBinding.inflate(inflater, container, false)
    return _binding.root
  }

  /**
   * The presenter is detached before the view is removed and both references are cleared.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    presenter?.onDetach()
    binding?.root?.removeFromParent()
    binding = null
    presenter = null
  }

  override fun onFirstVisible() {
    super.onFirstVisible()
    // A missing tab id is passed as an empty string. The presenter receives this fragment together
    // with the current binding.
    presenter = GameRecommendPresenter(arguments?.getString(ARG_TAB_ID).orEmpty(), this, _binding)
    presenter?.onAttach()
  }

  companion object {

    private const val ARG_IS_DEFAULT_TAB = "DEFAULT_RECOMMEND"
    private const val ARG_TAB_ID = "TAB_ID"
    /**
     * Builds the arguments bundle with the default-tab flag and the tab id.
     */
    fun newInstance(isDefaultTab: Boolean, tabId: String?): GameRecommendFragment {
      val args = Bundle()
      args.putBoolean(ARG_IS_DEFAULT_TAB, isDefaultTab)
      args.putString(ARG_TAB_ID, tabId)
      val fragment = GameRecommendFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
