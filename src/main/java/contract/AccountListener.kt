package contract

import app.contract.PageCallback

/**
 * Hears sign-in and sign-out. The account plugin tells its page callback onPageSelected(uid) once
 * a user is signed in and onPageHide when the user signs out; this turns those into onLogin and
 * onLogout.
 */
interface AccountListener : PageCallback {
    fun onLogin(uid: String)

    fun onLogout()

    override fun onPageSelected(pageId: String) = onLogin(pageId)

    override fun onPageHide() = onLogout()

    override fun onPageShow() {}
}
