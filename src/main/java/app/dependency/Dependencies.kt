package app.dependency

/**
 * What the app's models depend on; models get it through SerializableItem.DependencyProvider.
 */
object Dependencies {

    /**
     * The app state a settings model weighs: purchases and the device checks. Ad parameters
     * (settings.JsonModel) are off after the ad-free purchase or on a flagged device.
     */
    interface Values {

        /**
         * True while the purchase of that placement is in force (2 is ad-free).
         */
        fun isPurchased(placement: Int): Boolean

        /**
         * True when a device check failed: emulator, root, mock locations or a patched app.
         */
        fun isDeviceFlagged(): Boolean
    }
}
