package app.share

/**
 * What a caller shares to the channels it names: title, description, link and icon; shareType 2 is
 * an image (the icon is the picture), else a web page.
 */
class ShareContent(
    val title: String?,
    val desc: String?,
    val url: String?,
    val icon: String?,
    shareType: Int = 0,
    val showTitle: Boolean = true,
) {
    val type: Int = shareType
    var copyToast: String? = null
    var autoSave: Boolean = false
}
