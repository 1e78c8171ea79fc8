/*
 * Holds sheet-music UI state: whether the large size is chosen, the ViewConfig that goes with it,
 * and a share mode read from remote config. The size choice is loaded from per-account storage at
 * construction and written back by setSizeType. setSizeType also switches viewConfigHolder between
 * two configs, each parsed once on first use. Observers follow getSizeType and
 * getViewConfigLiveData, while isBigSizeType and getCurrentViewConfig read the current values
 * directly.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.utils.JsonUtil

import app.constants.SheetMusicConfig
import logging.Logger
import model.ViewConfig
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.contract.UserInfoService

class SheetMusicSharedViewModel(
    private val isMember: Boolean = false
): ViewModel() {

    private val logTag = "SheetMusic-SheetMusicSharedViewModel"

    /**
     * The size is stored as an account int where only 1 means big, so any other value, including
     * the default 0, means the default size.
     */
    private val sizeTypeState = MutableLiveData(
        ServiceLocator.get(UserInfoService::class.java).loadAccountInt(
            AccountKey.SHEET_MUSIC_KEY_SIZE_TYPE, 0
        ) == 1
    )

    private val sizeType: LiveData<Boolean> = sizeTypeState

    // 0 - 默认，1 - 分享者，2 - 旁观者
    val shareMode: Int by lazy(LazyThreadSafetyMode.NONE) {
        // The literals 0, 1 and 2 are used as they are. Any other value is read as a list of
        // account names split on ASCII or full-width commas, and a match with the current account
        // gives 1, otherwise 0. The value is computed once, on first read.
        val key = "share"
        val configContent = SheetMusicConfig.getString(key, "0").trim()
        when (configContent) {
            "0" -> "0"
            "1" -> "1"
            "2" -> "2"
            else -> {
                val whiteListSet = configContent.split(',', '，')
                val userInfoService = ServiceLocator.get(UserInfoService::class.java)
                val userPhone = userInfoService.getAccountName()
                if (!userPhone.isNullOrBlank() && whiteListSet.contains(userPhone)) {
                    "1"
                } else {
                    "0"
                }
            }
        }.toInt()
    }

    private fun loadViewConfig(isBigSize: Boolean): ViewConfig {
        val key = if (isBigSize) "cloud_view_config_big" else "cloud_view_config"

        var configStr: String? = null
        // Members try the member config first, and a null or empty result falls back to the
        // non-member config under the same key.
        if (isMember) {
            configStr = CustomizeSettings.getString(
                SheetMusicConfig.getConfig(true),
                key
            )
        }

        if (configStr.isNullOrEmpty()) {
            configStr = CustomizeSettings.getString(
                SheetMusicConfig.getConfig(false),
                key
            )
        }
        Logger.info(logTag, "createCloudViewConfig, configStr: $configStr")
        // Empty or unparseable JSON gives null, which leads to a default ViewConfig. setBig makes
        // the size flag follow isBigSize whatever the JSON contained.
        val cloudViewConfig = JsonUtil.fromJsonSafe(configStr, ViewConfig::class.java)
        if (cloudViewConfig != null) {
            cloudViewConfig.setBig(isBigSize)
            return cloudViewConfig
        }
        return ViewConfig(isBigSize)
    }

    // 默认尺寸配置信息,运行时不改变
    private val cloudViewConfig by lazy(LazyThreadSafetyMode.NONE) {
        loadViewConfig(false)
    }

    // 非默认尺寸配置信息,运行时不改变
    private val cloudViewConfigBig by lazy(LazyThreadSafetyMode.NONE) {
        loadViewConfig(true)
    }

    // 当前自定义view配置信息(默认/非默认)，切换更新
    private val viewConfigHolder: MutableLiveData<ViewConfig> by lazy(LazyThreadSafetyMode.NONE) {
        // The first access picks the config that matches the stored size.
        val viewConfig = if (this.isBigSizeType()) cloudViewConfigBig else cloudViewConfig
        MutableLiveData(viewConfig)
    }

    /**
     * Reading the holder here runs its lazy block during construction, so sizeTypeState and both
     * config delegates must stay declared above this line.
     */
    private val viewConfigLiveData: LiveData<ViewConfig> = viewConfigHolder

    fun isBigSizeType() = sizeTypeState.value ?: false

    fun getSizeType() = sizeType

    fun getViewConfigLiveData() = viewConfigLiveData

    fun getCurrentViewConfig(): ViewConfig {
        // Falls back to the default-size config when the holder has no value.
        return viewConfigHolder.value ?: cloudViewConfig
    }

    fun toggleSizeType() {
        setSizeType(!isBigSizeType())
    }

    fun setSizeType(isBigSize: Boolean) {
        // The choice is saved before the LiveData values change, and sizeType observers fire
        // before the view config is swapped. LiveData value setters must run on the main thread.
        ServiceLocator.get(UserInfoService::class.java)
            .saveAccountInt(
            AccountKey.SHEET_MUSIC_KEY_SIZE_TYPE,
            if (isBigSize) 1 else 0
        )

        sizeTypeState.value = isBigSize

        viewConfigHolder.value = if (isBigSize) {
            cloudViewConfigBig
        } else {
            cloudViewConfig
        }
    }
}
