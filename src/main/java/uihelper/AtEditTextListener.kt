package uihelper

/** Told when the user types "@" in a chat input, to pick the member to mention. */
interface AtEditTextListener {
    fun onAtRequested()
}
