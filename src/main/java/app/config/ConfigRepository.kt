package app.config

import feedback.RatingSource

/**
 * The rating rules over the app settings: a prompt is due when the app is not rated and the
 * rating check time has passed; the settings' rating type picks the prompt (1 dialog, 2 review).
 */
class ConfigRepository(private val settings: AppSettings) : RatingSource {

    private var ratingType = settings.ratingType

    /**
     * Takes the rating type the latest settings give.
     */
    fun update(type: Int) {
        ratingType = type
    }

    override fun rate(checked: Boolean): Int =
        if (checked && settings.shouldShowRating()) ratingType else -1

    fun onReviewFlowCompleted() {
        settings.markRated()
    }
}
