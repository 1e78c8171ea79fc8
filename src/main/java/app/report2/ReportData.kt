/*
 * Report record made of type, level and payload, plus a failure count and timestamps for sending
 * and creation. equals and hashCode use only the first four fields, so two reports that differ
 * only in their times are equal.
 */
package app.report2

class ReportData @JvmOverloads constructor(val type: Int, val level: Int, val data: String?, failedCount: Int = 0) {
    var failedCount = 0

    var lastSentTime: Long = 0
    /**
     * Set when the object is built and left out of equality, like lastSentTime.
     */
    var createTime = System.currentTimeMillis()

    init {
        this.failedCount = failedCount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportData) return false

        if (type != other.type) return false
        if (level != other.level) return false
        if (data != other.data) return false
        if (failedCount != other.failedCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + level
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + failedCount
        return result
    }

    override fun toString(): String {
        return "ReportData(type=$type, level=$level, data=$data, failedCount=$failedCount)"
    }
}
