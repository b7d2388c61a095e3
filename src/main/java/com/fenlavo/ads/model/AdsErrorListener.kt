/*
 * Callback that receives an AdsError when one is reported.
 */
package com.fenlavo.ads.model

interface AdsErrorListener {
    fun onError(error: AdsError)
}
