package sign

import app.device.CustomizeSettings
import app.res2.PluginBase

/**
 * Which sign-in style the welfare tab shows: the new one (style "a") or the old one ("b"), as the
 * customize setting sign/sign_style says; the new style when it is not set.
 */
class SignConfig : PluginBase.BaseApi {
    fun isNewStyle(): Boolean = CustomizeSettings.getStringOrDefault("sign", "sign_style", "a") != "b"
}
