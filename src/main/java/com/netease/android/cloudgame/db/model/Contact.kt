/*
 * Models a chat contact keyed by an app user id and a bound yunxin id, carrying display fields,
 * relation and a parsed name color. It is Parcelable: the parcel constructor and writeToParcel
 * must read and write the same fields in the same order. Equality matches on either id, and
 * pickColor picks a contact's color or a caller default when none is set.
 */
package com.netease.android.cloudgame.db.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.netease.android.cloudgame.utils.equalsNonEmpty

class Contact() : Parcelable {
    // rowId
    var rowId: Long = 0
    // 云游戏uid
    var userId: String? = null
    // 绑定的云信uid
    var yunxinId: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var avatarFrame: String? = null

    var remark: String? = null
    // 好友关系
    var relation = 0
    // 数据更新时间
    var updateTime: Long = 0

    var color = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them. color is not in the parcel, so
     * a copy read back has color 0, and pickColor then falls back to its default.
     */
    constructor(parcel: Parcel) : this() {
        rowId = parcel.readLong()
        userId = parcel.readString()
        yunxinId = parcel.readString()
        nickName = parcel.readString()
        avatar = parcel.readString()
        avatarFrame = parcel.readString()
        remark = parcel.readString()
        relation = parcel.readInt()
        updateTime = parcel.readLong()
    }

    /**
     * 0 means no color. For example, "#FF0000" parses to 0xFFFF0000, while an empty or unparseable
     * string, whose parse error is caught, gives 0. A parsed "#00000000" also gives 0 and so
     * counts as unset.
     */
    fun setColorString(color: String?) {
        this.color = if (color.isNullOrEmpty()) {
            0
        } else {
            try {
                Color.parseColor(color)
            } catch (e: Exception) {
                0
            }
        }
    }

    /**
     * Delegates to equalsNonEmpty on userId, then on yunxinId. A match on either id is enough, and
     * a non-Contact gives null for both.
     */
    override fun equals(other: Any?): Boolean {
        return userId.equalsNonEmpty((other as? Contact)?.userId)
                || yunxinId.equalsNonEmpty((other as? Contact)?.yunxinId)
    }

    override fun toString(): String {
        return "user_id:$userId, yunxin_id:$yunxinId, nick_name:$nickName ($remark), relation:$relation, avatar:$avatar, avatar_frame:$avatarFrame"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rowId)
        parcel.writeString(userId)
        parcel.writeString(yunxinId)
        parcel.writeString(nickName)
        parcel.writeString(avatar)
        parcel.writeString(avatarFrame)
        parcel.writeString(remark)
        parcel.writeInt(relation)
        parcel.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Contact> {
            override fun createFromParcel(parcel: Parcel): Contact {
                return Contact(parcel)
            }

            override fun newArray(size: Int): Array<Contact?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Example: with a null contact or color 0, the defaultColor argument is returned;
         * otherwise the parsed color is returned.
         */
        fun pickColor(contact: Contact?, defaultColor: Int): Int {
            return if (contact == null || contact.color == 0) defaultColor else contact.color
        }
    }
}
