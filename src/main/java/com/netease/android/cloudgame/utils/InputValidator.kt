package com.netease.android.cloudgame.utils

/**
 * Checks of what the user types before it is sent.
 */
object InputValidator {
    private val NUMBER = Regex("\\d{1,9}")
    private val PHONE = Regex("1\\d{10}")
    private val ROOM_PWD = Regex("[A-Za-z0-9]{1,10}")
    private const val ROOM_NAME_MAX = 20

    /** Digits only, short enough to read as an Int. */
    @JvmStatic
    fun isNumeric(text: CharSequence?): Boolean = text != null && NUMBER.matches(text)

    /** A mainland mobile number: 11 digits starting with 1. */
    @JvmStatic
    fun isValidPhone(text: CharSequence?): Boolean = text != null && PHONE.matches(text.trim())

    /** Not blank and at most 20 characters. */
    @JvmStatic
    fun isValidRoomName(text: CharSequence?): Boolean =
        text != null && text.isNotBlank() && text.trim().length <= ROOM_NAME_MAX

    /** One to ten letters or digits. */
    @JvmStatic
    fun isValidRoomPwd(text: CharSequence?): Boolean = text != null && ROOM_PWD.matches(text)
}
