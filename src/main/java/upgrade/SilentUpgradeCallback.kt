package upgrade

import com.netease.android.cloudgame.plugin.upgrade.UpgradeMgr

/** Hears the download of a silent (background) upgrade; the upgrade plugin registers it. */
interface SilentUpgradeCallback : UpgradeMgr.UpgradeCallback
