package growth

import app.res2.PluginBase
import com.netease.android.cloudgame.api.push.data.ResponseUserLevel
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.plugin.growth.view.GrowthUpdateDialog
import growthservice.GrowthTaskService

/** The "growth" plugin: the growth tasks of the welfare tab, and the dialog a level change shows. */
class GrowthPlugin : PluginBase() {
    override fun install() {
        registerService(GrowthTaskService::class.java, GrowthTaskService())
        EventBuses.globalBus.register(this)
    }

    override fun uninstall() {
        EventBuses.globalBus.unregister(this)
        unregisterService(GrowthTaskService::class.java)
    }

    /** The server pushed a change of the user's level: the level dialog opens over the screen in front. */
    @Subscribe("level_changed")
    fun on(event: ResponseUserLevel) {
        ActivityTracker.getTopActivity()?.let { GrowthUpdateDialog(it, false).show() }
    }
}
