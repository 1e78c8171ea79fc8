package recordevent

/**
 * Shows or hides the record list ("video_record_show"). The first one reaches RecordStubView, which
 * puts the list in its place and posts it again; the list marks it handled once shown.
 */
class RecordShowEvent(val param: Boolean, val show: Boolean, val showPlayBackPageFinally: Boolean) {
    var handled = false
        private set

    fun isShow() = show

    fun isHide() = !show

    fun markHandled() {
        handled = true
    }
}
