package app.config

import app.billing.PurchaseManager
import app.dependency.Dependencies
import app.device.DeviceInfo
import app.storage.AppResources

/**
 * What the ad settings depend on: the purchases and the device checks.
 */
class AdConfigSource(
    private val res: AppResources,
    private val device: DeviceInfo,
    private val purchases: PurchaseManager,
) : Dependencies.Values {

    override fun isPurchased(placement: Int): Boolean = purchases.isPurchased(placement)

    override fun isDeviceFlagged(): Boolean = device.isEnabled()
}
