package maptool

import com.netease.android.cloudgame.api.map.view.MapEntryLayout

/** The game map tool: hosts the map panel in the attached entry layout. */
interface MapToolService {
    fun attachLayout(layout: MapEntryLayout)

    fun detachLayout(layout: MapEntryLayout)

    fun showMapView(url: String)
}
