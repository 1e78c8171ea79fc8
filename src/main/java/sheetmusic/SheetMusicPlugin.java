/*
 * Registers the sheet music services with the plugin framework on install and clears them on
 * uninstall. It also acts as a ViewController that attaches a floating tool view, decides from a
 * remote setting whether that view is shown, and resets it. install registers one
 * SheetMusicService instance under three keys and one SheetMusicFloatService instance under two,
 * then loads two settings groups. onViewReset fetches the float API by the name "sheetmusic",
 * releases it, and then posts an event.
 */
package sheetmusic;

import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicFloatService;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicGamingService;
import com.netease.android.cloudgame.plugin.sheetmusic.service.SheetMusicService;
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicToolView;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.constants.SheetMusicConfig;
import app.device.CustomizeSettings;
import app.plugin.spi.ContextPluginComponent;
import app.contract.ViewController;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import app.text2.SheetMusicToolShowEvent;
import sheetmusicapi.SheetMusicFloatApi;
import sheetmusic.SheetMusicApi;

public final class SheetMusicPlugin extends PluginBase implements ViewController {

    @Override
    public void install() {
        // A single instance backs all three keys, so state set through one interface is visible
        // through the other two.
        SheetMusicService sheetMusicService = new SheetMusicService();
        registerService(SheetMusicService.class, sheetMusicService);
        registerService(SheetMusicApi.class, sheetMusicService);
        registerService(sheetmusic.SheetMusicService.class, sheetMusicService);

        ScoreHistoryService scoreHistoryService = new ScoreHistoryService();
        registerService(ScoreHistoryService.class, scoreHistoryService);

        // The float service is likewise shared by its two keys; onViewReset later reaches it
        // through the SheetMusicFloatApi key.
        SheetMusicFloatService sheetMusicFloatService = new SheetMusicFloatService();
        registerService(SheetMusicFloatService.class, sheetMusicFloatService);
        registerService(SheetMusicFloatApi.class, sheetMusicFloatService);

        registerService(ContextPluginComponent.class, new SheetMusicGamingService());

        // Both sheet codes' settings groups are fetched once every service is registered.
        CustomizeSettings.INSTANCE.loadPianoKeyGy();
        CustomizeSettings.INSTANCE.loadPianoKeyNsh();
    }

    @Override
    public void uninstall() {
        cleanService();
    }

    @Override
    public void attachView(View view) {
        // Each call builds a fresh tool view from the host view's context and shows its square
        // panel only after attaching it.
        SheetMusicToolView sheetMusicToolView = new SheetMusicToolView(view.getContext(), null);
        ScreenUtils.attachFloatingView(view, sheetMusicToolView);
        sheetMusicToolView.showSquarePanel();
    }

    @Override
    public boolean isViewVisible(String widgetCode) {
        // The settings key is derived from the widget code with the flag false. The view shows
        // only when "function_switch" under that key equals 1; a missing value defaults to 0, and
        // any value such as 2 also hides it.
        String tenantId = SheetMusicConfig.getSettingKey(widgetCode, false);
        return CustomizeSettings.INSTANCE.getIntOrDefault(tenantId, "function_switch", 0) == 1;
    }

    @Override
    public void onViewReset() {
        // The result is used without a null check, and release is called before
        // SheetMusicToolShowEvent is posted on the global bus.
        SheetMusicFloatApi service = ServiceLocator.getService("sheetmusic", SheetMusicFloatApi.class);
        service.release();

        EventBuses.globalBus.post(new SheetMusicToolShowEvent());
    }
}
