/*
 * On install, the plugin registers a new MapToolViewService as the MapToolService implementation.
 * Uninstall does nothing, so that registration is not undone here.
 */
package app.map.tool;

import app.res2.BaseCallback;
import app.res2.PluginBase;
import com.netease.android.cloudgame.plugin.map.service.MapToolViewService;
import maptool.MapToolService;

public final class MapToolPlugin extends PluginBase implements BaseCallback {

	@Override
	public void install() {
		registerService(MapToolService.class, new MapToolViewService());
	}

	@Override
	public void uninstall() {
	}
}
