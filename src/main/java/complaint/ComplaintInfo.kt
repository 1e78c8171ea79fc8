package complaint

/** A report of one chat message: where it was, who sent it, what it said, and why it is reported. */
class ComplaintInfo {
    var conversationId: String? = null
    var accid: String? = null
    var msgid: String? = null
    var timetag: Long = 0
    var msgType: Int = 0
    var msgInfo: String? = null
    var reason: String? = null
    var contact: String? = null
}
