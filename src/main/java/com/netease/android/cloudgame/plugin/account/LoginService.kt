/*
 * Holds login state used before sign-in. It prefetches a masked mobile number through the yidun
 * QuickLoginService and publishes the outcome as LiveData. On registration it reads the
 * one_pass_control setting to decide whether this device falls into the one-pass group, keeps that
 * result in hintOnePass and reports it as an event. A prefetch-done flag is also kept for callers
 * to set and query.
 */
package com.netease.android.cloudgame.plugin.account

import androidx.lifecycle.MutableLiveData
import app.device.CustomizeSettings
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.verify.QuickLoginService
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.export.data.LoginResultCallback
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener

class LoginService : PluginBase.BaseApi {
    private val logTag = "LoginService"

    private val mobileNumberLiveData = MutableLiveData<LoginResultCallback>()

    /**
     * Only markPrefetchDone sets it; nothing in this class clears it.
     */
    private var prefetchDone = false

    private var hintOnePass: Boolean? = null

    override fun onRegister() {
        super.onRegister()
        fetchOnePassControl()
    }

    /** Whether this device is in the one-pass group; null until the setting has been read. */
    fun getHintOnePass(): Boolean? {
        return hintOnePass
    }

    fun isPrefetchDone(): Boolean {
        return prefetchDone
    }


    fun markPrefetchDone() {
        prefetchDone = true
    }

    /**
     * Does nothing once logged in. On success it posts the token, number and network type; on
     * error it posts an empty LoginResultCallback, so observers get a value either way.
     * LiveData.setValue must be called on the main thread.
     */
    fun prefetchMobileNumber() {
        if (LoginStore.getInstance().isLoggedIn) {
            return
        }
        Logger.info(logTag, "doPrefetchMobileNumber")
        ServiceLocator.getService("yidun",QuickLoginService::class.java).prefetchMobileNumber(object :
                QuickLoginPreMobileListener {
            override fun onGetMobileNumberSuccess(YDToken: String?, mobileNumber: String?) {
                Logger.info(logTag, " get mask mobile number success,YDToken: $YDToken mobileMaskNumber: $mobileNumber")
                val netWorkType = ServiceLocator.getService("yidun",
                    QuickLoginService::class.java).checkNetwork(CGApp.getApplication())
                mobileNumberLiveData.setValue(LoginResultCallback(YDToken, mobileNumber, netWorkType))
            }

            override fun onGetMobileNumberError(YDToken: String?, msg: String?) {
                Logger.warn(logTag, "get mask mobile number error,YDToken: $YDToken errorMsg: $msg")
                // 在获取免密手机号码 回调失败的情况下，初始化YDToken，mobileNumber， netWorkType
                mobileNumberLiveData.setValue(LoginResultCallback())
            }
        })
    }

    fun getMobileNumberData(): MutableLiveData<LoginResultCallback> {
        return mobileNumberLiveData
    }

    /**
     *  上报“一键登录”开关状态：
     *      state取值：1 开，0 关。
     */
    private fun updateOnePassState(data: String) {
        hintOnePass = isPhoneInOnePassList(data)
        Logger.info(logTag, "isHintOnePass $hintOnePass")
        ReportServiceHolder.getService().userV2("one_pass_open_app", HashMap<String, Any>().apply {
            // The phone is sent only for a logged-in user; otherwise an empty string is sent.
            this["phone"] =
                    if (LoginStore.getInstance().isLoggedIn) LoginStore.getInstance().getLastLoginMobile() else ""
            this["state"] = if (hintOnePass!!) 1 else 0
        })
    }

    /**
     * 判断设备标识末两位是否在data中（data中使用英文逗号或中文逗号分隔）。
     * @return true 存在，false 不存在
     */
    private fun isPhoneInOnePassList(data: String): Boolean {
        if (data.isBlank()) {
            return false
        }
        val phoneEndStr = DevicesUtils.getDeviceId(CGApp.getApplication())
        if (phoneEndStr.isBlank()) {
            return false
        }
        // Splits on both comma forms without trimming, so an entry must equal the last two
        // characters exactly. A device id ending "37" against "12,37，45" gives [12, 37, 45] and
        // true, but " 37" would not match.
        val phoneEndList: List<String> = data.split(',', '，')
        return phoneEndList.contains(phoneEndStr.takeLast(2))
    }

    /**
     * 获取控制参数：one_pass_control
     */
    private fun fetchOnePassControl() {
        // updateOnePassState runs with the fetched text; on failure the error is only logged and
        // hintOnePass stays null.
        CustomizeSettings.fetchSingleValue(
                "one_pass_control",
                "apk",
                this::updateOnePassState,
                this::logOnePassControlError
        )
    }

    private fun logOnePassControlError(code: Int, msg: String?) {
        Logger.warn(logTag, "sync one pass control config fail, code: $code, msg: $msg")
    }
}
