/*
 * Holds login-screen state in a ViewModel: the signed-in account id and token, flags for
 * in-progress verify, logout and switch steps, a pending third-party login way, and three
 * countdown timers. Each timer is a duration and start pair that stays -1 until set, and its
 * remaining-time getter compares them against SystemClock.elapsedRealtime.
 */
package app.account.login

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.netease.android.cloudgame.plugin.account.data.ThirdPartyLoginWay

class LoginViewModel : ViewModel() {
    companion object Factory {
    }

    var accountId: String? = null
    var accessToken: String? = null
    var isVerifying = false
    var isLoggingOut = false
    var switching = false
    var pendingAccount: ThirdPartyLoginWay? = null
    var enabled = true

    var smsDuration = -1L
    var smsStart = -1L

    var emailDuration = -1L
    var emailStart = -1L

    var cooldownDuration = -1L
    var cooldownStart = -1L

    val qqAccount = ThirdPartyLoginWay("qq", "access_token", null)
    /**
     * Returns -1 when either value is unset; otherwise it returns duration minus the time since
     * start, so a 60000 duration started 15000 ms ago gives 45000, and the result goes negative
     * once the time has run out.
     */
    val cooldownRemaining: Long
        get() {
            if (cooldownDuration < 0 || cooldownStart < 0) {
                return -1L
            }
            val now = SystemClock.elapsedRealtime()
            return cooldownDuration - (now - cooldownStart)
        }
    val smsRemaining: Long
        get() {
            if (smsDuration < 0 || smsStart < 0) {
                return -1L
            }
            val now = SystemClock.elapsedRealtime()
            return smsDuration - (now - smsStart)
        }
    val emailRemaining: Long
        get() {
            if (emailDuration < 0 || emailStart < 0) {
                return -1L
            }
            val now = SystemClock.elapsedRealtime()
            return emailDuration - (now - emailStart)
        }
    val wechatAccount = ThirdPartyLoginWay("wechat", "code", null)

    fun clearSession() {
        accountId = null
        accessToken = null
    }
}
