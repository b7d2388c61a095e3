package app.billing.model;

import androidx.annotation.Nullable;

import app.model.PaywallSettingsData;

/**
 * The stored paywall settings the subscription store reads and updates (PaywallConfig).
 */
public interface PaywallSource extends PaywallSettingsData {

    void copyFrom(@Nullable PaywallSettingsData source);

    @Nullable
    default Boolean showPercent() {
        return getShowPercent();
    }

    /** The settings keep no such flag. */
    @Nullable
    default Boolean hidePurchased() {
        return null;
    }
}
