package steps

import app.storage.ErrorLogger
import app.ui.CrashlyticsLogger
import consent.ConsentInfo
import onboarding.ConsentManager

/**
 * Request 11 for the consent: its state code names the consent SDK's page ("UMP").
 */
class ConsentStep : Request(11) {
    override fun stateCode(): String? = ConsentInfo().sdkName

    /**
     * The consent is known once its page moves on: the crash logger learns whether reports may be
     * collected, which also counts towards its deferred work (the remote sync waits for the consent
     * and for Crashlytics).
     */
    override fun execute() {
        (ErrorLogger.getLogger() as? CrashlyticsLogger)?.setCollectionEnabled(!ConsentManager.isConsentNeeded())
        super.execute()
    }
}
