package songlist

/** One message a chat's tips bar points at: an @-mention, or a new message below the view. */
class TipMessage(val uuid: String?, val time: Long) {
    companion object {
        /** The form a conversation's extension keeps a mention in: {uuid, time}. */
        fun fromMap(map: Map<String, Any?>) = TipMessage(map["uuid"] as? String, (map["time"] as? Number)?.toLong() ?: 0L)
    }
}
