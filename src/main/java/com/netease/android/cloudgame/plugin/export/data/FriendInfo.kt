/*
 * Mutable profile of a friend with public properties and no parsing of its own. Three values are
 * derived from the properties: age from the birthday's year, a location string and a busy flag.
 */
package com.netease.android.cloudgame.plugin.export.data

import android.text.TextUtils
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.utils.nullToEmpty
import java.util.Calendar

class FriendInfo {

    var nickname: String? = null
    var contact: Contact? = null
    var followCount: Int = 0
    var fansCount: Int = 0
    var signature: String? = null
    var isFriend: Boolean = false
    var points: Int = 0
    var avatar: String? = null
    var count: Int = 0
    var level: Int = 0
    var alias: String? = null
    var score: Int = 0
    var isVip: Boolean = false
    var gender: Int = 0
    var status: Int = 0 // 1: busy, 其他: not busy
    var isVerified: Boolean = false
    var isOnline: Boolean = false
    var isInvisible: Boolean = false
    var isPremium: Boolean = false
    var birthday:String? = null
    var province:String? = null
    var city:String? = null
    var isBlocked:Boolean = false
    val tags = ArrayList<String>()

    var identityType: Int = 0
    var parentControlSwitch: Boolean = false

    /**
     * Returns -1 when birthday is null or empty. Otherwise only the text before the first '-' is
     * read as the birth year and subtracted from the current calendar year, so month and day are
     * ignored.
     */
    val age: Int get() {
        if(TextUtils.isEmpty(birthday)){
            return -1
        }
        val birthParts = birthday!!.split('-')
        val nowYear = Calendar.getInstance().get(Calendar.YEAR)
        return if(birthParts.isNotEmpty()) {
            nowYear - birthParts[0].toInt()
        } else {
            -1
        }
    }

    val location: String get() {
        // City comes first, then province, joined with no separator.
        return "${nullToEmpty(city)}${nullToEmpty(province)}"
    }

    val isBusy get() = status == 1
}
