package app.core

/**
 * Reads an ISO-8601 period such as "P1M", "P1Y" or "P1Y6M" into whole months; weeks and days do
 * not add up to a month and count as none.
 */
object PeriodParser {

    class Period(val months: Int)

    private val pattern = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?")

    /** Null when [text] is empty or not a period. */
    fun parse(text: String?): Period? {
        if (text.isNullOrEmpty() || text == "P") return null
        val match = pattern.matchEntire(text) ?: return null
        val (years, months) = match.destructured
        return Period((years.toIntOrNull() ?: 0) * 12 + (months.toIntOrNull() ?: 0))
    }
}
