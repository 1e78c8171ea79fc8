package recordevent

/** A new recorded clip ("video_msg_received"), posted by the record service's uploadRecord. */
class VideoMsgEvent(
    val time: Long,
    val url: String,
    val size: Long,
    val name: String,
    val duration: String,
    val cloudPath: String,
    val type: String
)
