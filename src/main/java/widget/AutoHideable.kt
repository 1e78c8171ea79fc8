package widget

/** A part of the sheet music screen that steps aside while the list under it scrolls. */
interface AutoHideable {
    fun hide()

    fun show()
}
