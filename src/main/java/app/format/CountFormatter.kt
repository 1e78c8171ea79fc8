/*
 * Renders counts under 1000 as is, larger ones like 1500 as 1.5k.
 */
package app.format

object CountFormatter {
    fun formatCount(count: Int): String {
        return if (count < 1000) {
            count.toString()
        } else {
            String.format("%.1fk", count / 1000f)
        }
    }
}
