package feedback

/**
 * Decides which rating prompt is due: 1 the rate dialog, 2 the in-app review, else none.
 */
interface RatingSource {
    fun rate(checked: Boolean): Int
}
