/*
 * Exposes the ad network that a component is tied to.
 */
package com.fenlavo.ads.model

interface AdTypeProvider {
    val adType: AdNetwork
}
