/*
 * Stores the full ad settings and keeps them current. parseJson reads the three formats, the
 * config, the banner ad list and the named banner configs from a payload, and uses empty formats
 * and a reset config for missing entries. merge later applies an AdConfigResponse onto the same
 * objects. getFilteredBanners derives the banners to show from the list and the installed apps,
 * and it caches the result until a merge brings a new list. The lateinit formats and config must
 * be set by parseJson, resetToDefaults or the setters before any getter, toJson or merge runs;
 * otherwise Kotlin throws UninitializedPropertyAccessException.
 */
package com.fenlavo.ads.model

import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import org.json.JSONObject
import app.json.JsonCodec
import app.json.ModelList
import app.json.ModelMapCodec
import app.json.SerializableItem
import app.json.SerializableItem.DependencyProvider
import app.json.Updatable
import app.dependency.Dependencies.Values
import utils.CollectionUtils
import java.util.Locale

class AdsSettingsModel(
    private val dependency: DependencyProvider<Values?>
) : SerializableItem(), AdsSettings, Updatable<AdConfigResponse> {

    private lateinit var bannerFormat: AdFormat
    private lateinit var interstitialFormat: AdFormat
    private lateinit var nativeFormat: AdFormat
    private lateinit var config: AdConfig
    private var bannersByType: Map<String, BannerConfig> = HashMap()

    /**
     * Set only by parseJson, merge or setBannerList. If getFilteredBanners reads it while it is
     * unset, its catch runs and the result is an empty list.
     */
    private lateinit var banners: ModelList<BannerAd>

    @Transient
    private var bannersCache: ModelList<BannerAd>? = null

    /**
     * True only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set, so preinstalled apps,
     * updated or not, never enter the installed set.
     */
    private fun isNonSystemApp(info: ApplicationInfo): Boolean {
        return (info.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP or ApplicationInfo.FLAG_SYSTEM)) == 0
    }

    override fun parseJson(json: JSONObject) {
        try {
            setBannerFormat(
                JsonCodec.parseModel(json, "banner", AdFormat::class.java, dependency)
                    ?: AdFormat(dependency)
            )
            setInterstitialFormat(
                JsonCodec.parseModel(json, "interstitial", AdFormat::class.java, dependency)
                    ?: AdFormat(dependency)
            )
            setNativeFormat(
                JsonCodec.parseModel(json, "native", AdFormat::class.java, dependency)
                    ?: AdFormat(dependency)
            )
            // A missing config gets a fresh AdConfig with reset() applied, which is the same
            // default that resetToDefaults uses.
            var configModel = JsonCodec.readObject(json, "config", AdConfig::class.java)
            if (configModel == null) {
                configModel = AdConfig()
                configModel.reset()
            }
            setConfig(configModel)
            // A missing list becomes an empty ModelList, so banners is initialised after any parse
            // that gets this far.
            setBannerList(parseList(json, "banners", BannerAd::class.java) ?: ModelList())
            setBannersByType(
                ModelMapCodec.parseMap(
                    json.optJSONObject("prms"),
                    BannerConfig::class.java,
                    HashMap(),
                    dependency
                )
            )
        } catch (_: Throwable) {
            // Only formats and config are reset here. The banner list, the params map and the
            // cache keep whatever they held before the failure.
            resetToDefaults()
        }
    }

    /**
     * Written in the payload's form (the keys parseJson reads), so a stored model reads back the
     * same. A banner list never set is left out.
     */
    override fun toJson(): JSONObject {
        // Unlike parseJson, nothing here catches a lateinit failure, so formats and config must
        // already be set.
        val json = JSONObject()
        json.put("banner", getBannerFormat().toJson())
        json.put("interstitial", getInterstitialFormat().toJson())
        json.put("native", getNativeFormat().toJson())
        json.put("config", getConfig().toJson())
        if (::banners.isInitialized) putList(json, "banners", getBannerList())
        val params = JSONObject()
        getBanners().forEach { (name, banner) -> params.put(name, banner.toJson()) }
        json.put("prms", params)
        return json
    }

    fun resetToDefaults() {
        setBannerFormat(AdFormat(dependency))
        setInterstitialFormat(AdFormat(dependency))
        setNativeFormat(AdFormat(dependency))
        val config = AdConfig()
        config.reset()
        setConfig(config)
    }

    override fun getConfig(): AdConfig {
        return config
    }

    fun setConfig(config: AdConfig) {
        this.config = config
    }

    fun getBannerList(): ModelList<BannerAd> {
        return banners
    }

    fun setBannerList(banners: ModelList<BannerAd>) {
        this.banners = banners
    }

    override fun getBannerFormat(): AdFormat {
        return bannerFormat
    }

    fun setBannerFormat(bannerFormat: AdFormat) {
        this.bannerFormat = bannerFormat
    }

    override fun getInterstitialFormat(): AdFormat {
        return interstitialFormat
    }

    fun setInterstitialFormat(interstitialFormat: AdFormat) {
        this.interstitialFormat = interstitialFormat
    }

    override fun getNativeFormat(): AdFormat {
        return nativeFormat
    }

    fun setNativeFormat(nativeFormat: AdFormat) {
        this.nativeFormat = nativeFormat
    }

    override fun getBanners(): Map<String, BannerConfig> {
        return bannersByType
    }

    fun setBannersByType(bannersByType: Map<String, BannerConfig>) {
        this.bannersByType = bannersByType
    }

    /**
     * Formats and config merge in place. The banner params map and banner list are replaced only
     * when the response carries them; a new banner list drops the filtered cache.
     */
    override fun merge(ad: AdConfigResponse?) {
        ad ?: return
        // Each format merge replaces that format's params and queue from the response. A null
        // entry leaves the format as it was.
        getBannerFormat().merge(ad.banner)
        getInterstitialFormat().merge(ad.interstitial)
        getNativeFormat().merge(ad.nativeSettings)
        getConfig().merge(ad.config)
        val mapData = ad.params
        if (mapData != null) {
            val map = ModelMapCodec.parseMap(
                mapData,
                BannerConfig::class.java,
                HashMap<String, BannerConfig>(),
                dependency
            )
            // The parsed map replaces the old one entirely, so names missing from the response are
            // dropped.
            setBannersByType(map)
        }
        val bannerList = ad.banners
        if (bannerList != null) {
            setBannerList(bannerList)
            bannersCache = null
        }
    }

    // Keeps banners of apps that are not installed; language-specific entries
    // replace "all" entries of the same type. The result is cached once non-empty.
    override fun getFilteredBanners(context: Context): ModelList<BannerAd> {
        var bannerSnapshot = bannersCache
        // An empty cache counts as missing, so filtering reruns on each call until it yields at
        // least one banner.
        if (bannerSnapshot.isNullOrEmpty()) {
            val filteredBanners = ModelList<BannerAd>()
            try {
                val installedPackages = HashSet<String>()
                try {
                    val packages = context.packageManager.getInstalledApplications(0)
                    packages.forEach { applicationInfo ->
                        if (isNonSystemApp(applicationInfo)) {
                            installedPackages.add(applicationInfo.packageName)
                        }
                    }
                } catch (e: Throwable) {
                    // If the package manager fails, installedPackages stays empty, so no banner is
                    // dropped as installed.
                    e.printStackTrace()
                }

                val filteredBanner: MutableMap<String, BannerAd> = HashMap()
                val suitableBanner: MutableMap<String, BannerAd> = HashMap()
                val currentLanguage = Locale.getDefault().language

                if (CollectionUtils.isNotEmpty(getBannerList())) {
                    for (banner in getBannerList()) {
                        // True when bannerId is not among the installed non-system packages; only
                        // such banners are kept.
                        val alreadyInstalled = !installedPackages.contains(banner.bannerId)
                        val typeAvailable = !TextUtils.isEmpty(banner.type)
                        val languageAvailable = !TextUtils.isEmpty(banner.languages)
                        if (alreadyInstalled && typeAvailable && languageAvailable) {
                            // languages is matched as a substring, so "all" anywhere in it takes
                            // precedence over the current language. Within each map, a later
                            // banner of the same type overwrites an earlier one.
                            if (banner.languages.contains(ALL_LANGUAGE)) {
                                filteredBanner[banner.type] = banner
                            } else if (banner.languages.contains(currentLanguage)) {
                                suitableBanner[banner.type] = banner
                            }
                        }
                    }

                    // Example: with language "en", if type "promo" has an "all" banner A and an
                    // "en,de" banner B, only B remains. A type offered only for "all" keeps that
                    // banner.
                    filteredBanner.putAll(suitableBanner)
                    // The result holds at most one banner per type, in HashMap order rather than
                    // list order.
                    filteredBanners.addAll(filteredBanner.values)
                }
            } catch (_: Throwable) {
            }

            bannerSnapshot = filteredBanners
            bannersCache = bannerSnapshot
        }
        return bannersCache!!
    }

    override fun resetBanners() {
        for (bannerConfig in getBanners()) {
            bannerConfig.value.refresh(true)
        }
    }

    companion object {
        /**
         * Marker in a banner's languages string that makes the banner apply in every locale.
         */
        private const val ALL_LANGUAGE = "all"
    }
}
