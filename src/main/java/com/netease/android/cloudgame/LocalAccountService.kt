package com.netease.android.cloudgame

import com.netease.android.cloudgame.plugin.export.data.TxtResourceList

/** In-process cache of data fetched ahead of the screens that show it; each entry is used once. */
object LocalAccountService {
    /** The home text banners, when already fetched; the game tab takes and clears it. */
    @JvmStatic
    var txtResources: TxtResourceList? = null
}
