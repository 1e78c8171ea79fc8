/*
 * Only for the MINI_GAME grid, inflates an intro layout into the ViewStub on attach and fills it
 * from a customize setting split on "##". The first part goes to the subtitle and the second to
 * the title. Other grid types leave the stub uninflated and the binding null.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.ViewStub
import androidx.lifecycle.LifecycleOwner
import app.binding5.TwoTextBinding
import app.device.CustomizeSettings
import app.ids.LayoutIds
import com.netease.android.cloudgame.plugin.game.fragment.GameGridFragment
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.setTextOrHide

class MiniGameIntroPresenter(
    lifecycleOwner: LifecycleOwner,
    private val gridType: GameGridFragment.GameGridType,
    private val stub: ViewStub
): AbstractViewPresenter(lifecycleOwner, stub) {
    private var binding: TwoTextBinding? = null

    override fun onAttach() {
        super.onAttach()
        if (gridType == GameGridFragment.GameGridType.MINI_GAME) {
            val titleListKey = "channel_introduction"
            val default = ""
            // For example, a stored value "A##B" gives the subtitle "A" and the title "B". Any
            // parts after the second are ignored.
            val titleList = CustomizeSettings.getStringOrDefault("QQ_games", titleListKey, default)
                .split("##")
            stub.layoutResource = LayoutIds.miniGameIntro
            // The binding is kept so the text views can be set after the stub has been replaced by
            // the inflated layout.
            binding = TwoTextBinding.bind(stub.inflate())
            if (titleList.isNotEmpty()) {
                binding!!.subtitleText.setTextOrHide(titleList[0])
                if (titleList.size > 1) {
                    binding!!.titleText.setTextOrHide(titleList[1])
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

}
