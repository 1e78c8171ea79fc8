/*
 * Immutable data holder that pairs a tag's type, id, name and icon.
 */
package app.download

data class SimpleTagInfo(
    val tagType: Int,
    val tagId: String,
    val tagName: String,
    val tagIcon: String,
)
