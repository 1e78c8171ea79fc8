package sheetmusic

/** Texts of the sheet music lists. */
object SheetMusicUtils {
    /** A sheet's difficulty level (1-5) as that many stars. */
    @JvmStatic
    fun formatLevel(level: Int): String = "★".repeat(level.coerceIn(0, 5))
}
