/*
 * Forwards a click to the supplied listener, then dismisses the process's cloudPcExpireDialog,
 * which must be non-null by then.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.view.View

class CloudPcExpireNoHandler(
    private val noListener: View.OnClickListener,
    private val process: StartGameProcess
) : (View) -> Unit {
    override fun invoke(view: View) {
        noListener.onClick(view)
        process.cloudPcExpireDialog!!.dismiss()
    }
}
