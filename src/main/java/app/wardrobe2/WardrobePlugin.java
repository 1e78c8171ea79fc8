/*
 * Plugin that, on install, registers the wardrobe services with PluginBase under their interface
 * keys and fetches the wardrobe settings groups from CustomizeSettings. uninstall leaves the
 * cleanup to cleanService.
 */
package app.wardrobe2;

import app.device.CustomizeSettings;
import app.res2.PluginBase;
import app.wardrobe.WardrobeImageApi;
import app.wardrobe.WardrobeShareApi;
import app.wardrobe.WardrobeShareHost;
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeGuideService;
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeService;
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeShareService;

public final class WardrobePlugin extends PluginBase {
  public WardrobePlugin(){
  }

  @Override
  public void install() {
    WardrobeService wardrobeService=new WardrobeService();
    // The same WardrobeService instance is passed for both the WardrobeImageApi and
    // WardrobeService keys, so the two registrations share one object.
    registerService(WardrobeImageApi.class,wardrobeService);
    registerService(WardrobeService.class,wardrobeService);
    registerService(WardrobeShareHost.class,new WardrobeGuideService());
    registerService(WardrobeShareApi.class,new WardrobeShareService());
    CustomizeSettings.INSTANCE.fetchGroupArray("wardrobe_image_limit_text","wardrobe_text_limit_text","wardrobe","wardrobe_tab","wardrobe_sample_result");
  }

  @Override
  public void uninstall() {
    cleanService();
  }
}
