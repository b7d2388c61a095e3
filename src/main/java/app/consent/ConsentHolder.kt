package app.consent

/**
 * The consent state the paywall links to. The policy URLs are the app's settings at run time: the
 * app sets the source (AppSettings' privacy policy and terms); until then no link is shown.
 */
class ConsentHolder private constructor() {

    class Policies(val privacyUrl: String?, val termsUrl: String?)

    fun interface Consent {
        fun getPolicies(): Policies
    }

    @Volatile
    private var consent = Consent { Policies(null, null) }

    fun getConsent(): Consent = consent

    fun setSource(source: Consent) {
        consent = source
    }

    companion object {
        @JvmStatic
        val instance = ConsentHolder()
    }
}
