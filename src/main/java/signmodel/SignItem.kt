package signmodel

import sign.SignInfo

/** A day of the sign-in calendar as the welfare tab shows it: the day's info and, once signed, its record. */
class SignItem(val index: Int) {
    var signInfo: SignInfo? = null
    var signRecord: SignRecord? = null
}
