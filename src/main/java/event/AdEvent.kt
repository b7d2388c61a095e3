package event

import com.fenlavo.ads.model.AdNetwork
import com.fenlavo.ads.model.AdsError

/**
 * Something that happened to an ad of a network. AdLoader posts code 5 with a long-delay error
 * when loading outlasts the timeout.
 */
class AdEvent(val type: AdNetwork, val code: Int, val error: AdsError?)
