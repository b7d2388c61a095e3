package manager

import com.fenlavo.ads.model.AdsError

/**
 * Told how an ad load ends: a failure comes as onError, then onFinish.
 */
interface AdListener {
    fun onError(error: AdsError)
    fun onFinish()
}
