/*
 * Holds the user's ultimate-game info in a LiveData that getInfo exposes read-only. fetchInfo
 * sends one request to the ultimate-game-info endpoint and posts the result with postValue, which
 * works from a background thread. A failed request is only logged, and the last value stays.
 * clearInfo sets null with setValue, so it must run on the main thread.
 */
package com.netease.android.cloudgame.plugin.export.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import logging.Logger
import com.netease.android.cloudgame.network.ApiUrls

class UltimateGameInfoViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "UltimateGameInfoViewModel"
    }

    private val infoLiveData = MutableLiveData<UserUltimateGameInfo>()
    private val info: LiveData<UserUltimateGameInfo> = infoLiveData

    fun getInfo(): LiveData<UserUltimateGameInfo> {
        return info
    }

    fun clearInfo() {
        infoLiveData.value = null
    }

    fun fetchInfo() {
        val url = ApiUrls.buildUrl("/api/v2/get_user_ultimate_game_info")
        UltimateGameInfoRequest(url)
            .setSuccessCallback {
                infoLiveData.postValue(it)
            }
            .setErrorCallback { code, msg ->
                Logger.warn(TAG, "getGameInfo failed, code $code, msg $msg")
            }
            .send()
    }
}
