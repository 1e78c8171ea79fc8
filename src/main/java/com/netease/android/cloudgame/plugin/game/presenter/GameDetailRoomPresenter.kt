package com.netease.android.cloudgame.plugin.game.presenter

import androidx.lifecycle.LifecycleOwner
import app.binding5.RefreshRecycler2Binding
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter

/**
 * The detail page's live-room tab page. GameDetailContentPresenter drops live_room tabs before it
 * builds the pages (live rooms are not shown on the detail page), so the page only attaches and
 * detaches with its view.
 */
class GameDetailRoomPresenter(
    val gameDetailInfo: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshRecycler2Binding,
) : AbstractViewPresenter(lifecycleOwner, binding.root)
