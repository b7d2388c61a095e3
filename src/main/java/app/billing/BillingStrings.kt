/*
 * Holds the billing screens' resource ids in constant objects: strings, plurals and one drawable.
 * Because each is a const val, its int id is inlined into callers at compile time. Callers can
 * also use these ids where Kotlin requires a constant.
 */
package app.billing

/** The billing texts. */
object BillingStrings {
    const val OWNED = R.string.billing_owned
    const val LABEL = R.string.billing_one_time_label
    const val ACTIVE_TITLE = R.string.billing_lifetime_title
    const val PERIOD_FORMAT = R.string.billing_period_format
    const val PERIOD_FORMAT_DURATION = R.string.billing_period_format_duration
    const val PRICE_FORMAT = R.string.billing_price_format
    const val PRICE_FORMAT_DURATION = R.string.billing_price_format_duration
    const val PRICE_NOTE = R.string.billing_price_note
    const val DISCOUNT_FORMAT = R.string.billing_discount_format
    const val DONATE_TITLE = R.string.billing_donate_title
    const val BULLET_TEXT = R.string.billing_donate_text
    /**
     * These five status titles run from lifetime down to the free state; BillingRouter's title is
     * the status name the paywall shows.
     */
    const val TITLE_LIFETIME = R.string.billing_status_lifetime
    const val TITLE_ANNUAL = R.string.billing_status_annual
    const val TITLE_MONTHLY = R.string.billing_status_monthly
    const val TITLE_UPGRADE = R.string.billing_status_ad_free
    const val TITLE_DEFAULT = R.string.billing_status_free
    const val trialNotice = R.string.billing_trial_notice
    const val subscriptionNotice = R.string.billing_subscription_notice
    const val manageSubscriptions = R.string.billing_manage_subscriptions
    const val manageSubscriptionsFormat = R.string.billing_manage_subscriptions_format
    const val titleMonthly = R.string.billing_title_monthly
    const val titleAnnual = R.string.billing_title_annual
    const val trialOfferFormat = R.string.billing_trial_offer_format
    const val subscriptionLabel = R.string.billing_subscription_label
}

/** Quantity texts whose number is also their argument. */
object Plurals {
    const val MONTHS = R.plurals.billing_months
    const val YEARS = R.plurals.billing_years
    const val DURATION = R.plurals.billing_duration
}

/**
 * Android's plural rules pick the form of each text from the count it is given, such as months,
 * years or trial days.
 */
object BillingPlurals {
    const val periodMonths = R.plurals.billing_period_months
    const val periodYears = R.plurals.billing_period_years
    const val trialLength = R.plurals.billing_trial_days
}

/**
 * A drawable id, not a text.
 */
object BillingIcons {
    const val CHECKMARK = R.drawable.ic_check_circle
}
