/*
 * Resource ids of the labels for the privacy policy and terms links.
 */
package app.consent

import app.billing.R

object PolicyStrings {
    const val privacyLabel = R.string.privacy_policy
    const val termsLabel = R.string.terms_of_use
}
