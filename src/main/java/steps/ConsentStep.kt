package steps

import consent.ConsentInfo

/**
 * Request 11 for the consent: its state code names the consent SDK's page ("UMP").
 */
class ConsentStep : Request(11) {
    override fun stateCode(): String? = ConsentInfo().sdkName
}
