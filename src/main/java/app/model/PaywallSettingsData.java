package app.model;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The paywall settings that the backend sends and PaywallConfig keeps. Java, so that Kotlin callers
 * read them as properties (prefs.placements).
 */
public interface PaywallSettingsData {

    @Nullable
    Boolean getShowPercent();

    @Nullable
    Boolean getLogFirstPurchase();

    @Nullable
    Boolean getCheckFirstPurchase();

    @Nullable
    List<PlacementConfig> getPlacements();

    @Nullable
    PaywallItem getPaywall();
}
