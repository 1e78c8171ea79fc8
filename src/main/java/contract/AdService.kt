package contract

import android.content.Context
import app.res2.PluginBase

/** The "ad" plugin's account of ads: whether the user sees none, and the start of its SDKs. */
interface AdService : PluginBase.BaseApi {
    fun isAdFree(): Boolean

    fun init(context: Context)
}
