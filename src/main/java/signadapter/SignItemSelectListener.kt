package signadapter

import signmodel.SignItem

/** Told when the user picks a day of the sign-in calendar (or the list selects one). */
interface SignItemSelectListener {
    fun onSignItemSelected(item: SignItem)
}
