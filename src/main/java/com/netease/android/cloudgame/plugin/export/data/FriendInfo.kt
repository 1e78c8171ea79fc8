package com.netease.android.cloudgame.plugin.export.data

import android.text.TextUtils
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.utils.nullToEmpty
import java.util.Calendar

/**
 * Plain holder of a user's profile fields. Only status, birthday, city and province feed the
 * derived values below.
 */
class FriendInfo {

    private var nickname: String? = null
    private var contact: Contact? = null
    private var followCount: Int = 0
    private var fansCount: Int = 0
    private var signature: String? = null
    private var friend: Boolean = false
    private var points: Int = 0
    private var avatar: String? = null
    private var count: Int = 0
    private var level: Int = 0
    private var alias: String? = null
    private var score: Int = 0
    private var vip: Boolean = false
    private var gender: Int = 0
    private var status: Int = 0 // 1: busy, 其他: not busy
    private var verified: Boolean = false
    private var online: Boolean = false
    private var invisible: Boolean = false
    private var premium: Boolean = false
    private var birthday:String? = null
    private var province:String? = null
    private var city:String? = null
    private var blocked:Boolean = false
    /**
     * Never reassigned. getTags returns this same list, so callers fill or clear it in place.
     */
    private val tags = ArrayList<String>()

    fun setContact(contact: Contact?) {
        this.contact = contact
    }

    fun setFollowCount(followCount: Int) {
        this.followCount = followCount
    }

    fun setFansCount(fansCount: Int) {
        this.fansCount = fansCount
    }

    fun setSignature(signature: String?) {
        this.signature = signature
    }

    fun setVerified(verified: Boolean) {
        this.verified = verified
    }

    fun setNickname(nickname: String?) {
        this.nickname = nickname
    }

    fun setPoints(points: Int) {
        this.points = points
    }

    fun setPremium(premium: Boolean) {
        this.premium = premium
    }

    fun setInvisible(invisible: Boolean) {
        this.invisible = invisible
    }

    fun setCity(city: String?) {
        this.city = city
    }

    fun setCount(count: Int) {
        this.count = count
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    fun setFriend(friend: Boolean) {
        this.friend = friend
    }

    fun setBlocked(blocked: Boolean) {
        this.blocked = blocked
    }

    fun setVip(vip: Boolean) {
        this.vip = vip
    }

    fun setOnline(online: Boolean) {
        this.online = online
    }

    fun setAlias(alias: String?) {
        this.alias = alias
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setScore(score: Int) {
        this.score = score
    }

    fun setGender(gender: Int) {
        this.gender = gender
    }

    /**
     * Returns -1 when birthday is null or empty. Only the text before the first '-' is read, as a
     * whole year, and the result is the current calendar year minus that number. Month and day are
     * ignored, so the result can be one more than the exact age. A year part that is not numeric
     * makes toInt throw NumberFormatException.
     */
    fun getAge(): Int {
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

    /**
     * City comes before province, with no separator. A null part becomes empty, so when both are
     * null the result is "".
     */
    fun getLocation(): String{
        return "${nullToEmpty(city)}${nullToEmpty(province)}"
    }

    fun getAvatar() = avatar

    fun getContact() = contact

    fun getFollowCount() = followCount

    fun getFansCount() = fansCount

    fun getSignature() = signature

    fun getTags() = tags

    fun getNickname() = nickname

    fun getPoints() = points

    fun isPremium() = premium

    fun getCount() = count

    fun getLevel() = level

    fun isFriend() = friend

    fun isBlocked() = blocked

    fun isVip() = vip

    fun isOnline() = online

    fun getAlias() = alias

    fun getScore() = score

    fun isBusy() = status == 1

    fun isVerified() = verified

    fun isInvisible() = invisible

    fun getGender() = gender

    fun setBirthday(birthday: String?) {
        this.birthday = birthday
    }

    fun setProvince(province: String?) {
        this.province = province
    }

    fun setAvatar(avatar: String?) {
        this.avatar = avatar
    }
}
