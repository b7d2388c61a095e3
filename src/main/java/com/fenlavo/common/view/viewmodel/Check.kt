/*
 * Defines the onboarding and paywall checks. Each check has an integer code and a nullable Boolean
 * result from evaluate(). Equality and hashing depend only on the runtime class and that code.
 * Most subclasses read app state through AppInitializer.getCore<AdsSetup>(). RatingCheck rewrites
 * its own code while it evaluates. The PermissionCheck family first reads a cached CheckResult by
 * key and leaves a null result to its subclasses, which then fall back to device info.
 */
package com.fenlavo.common.view.viewmodel

import app.base.AppInitializer
import feedback.RatingSource
import model.CheckEvaluator
import model.CheckResult
import onboarding.ConsentManager
import app.billing.SubscriptionManager
import app.ads.AdsSetup
import app.config.ConfigSnapshot

abstract class Check(value: Int) : CheckEvaluator {

    /**
     * Only RatingCheck reassigns this in the code shown. Because equals and hashCode both read it,
     * that change also alters how the instance compares and hashes.
     */
    var value: Int = value
        protected set

    /**
     * CHECK_NEGATIVE is the code RatingCheck starts with, and it falls back to it after an
     * unrecognised rating.
     */
    companion object {
        const val CHECK_NEGATIVE = -1
        const val CHECK_INVERSE = 1
        const val CHECK_PRIMARY = 2
        const val CHECK_TOGGLE = 3
        const val CHECK_OPTIONAL = 4
        const val CHECK_RATING = 5
        const val CHECK_LATER = 6
        const val CHECK_SETTING = 7
        const val CHECK_PERMISSION = 9
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes means checks that share a code are still unequal when their subclasses
        // differ. For example, the three PermissionCheck subclasses all use CHECK_PERMISSION (9)
        // but never equal one another.
        if (javaClass != other?.javaClass) return false
        other as Check
        return value == other.value
    }

    override fun hashCode(): Int = value

    class InverseCheck : Check(CHECK_INVERSE) {
        override fun evaluate(): Boolean? {
            // Yields true exactly when ConsentManager reports that consent is not required.
            return !ConsentManager.isRequired()
        }
    }

    class PrimaryCheck : Check(CHECK_PRIMARY) {
        override fun evaluate(): Boolean? {
            return AppInitializer.getCore<AdsSetup>().settings.isBelowMinVersion()
        }
    }

    class ToggleCheck : Check(CHECK_TOGGLE) {
        override fun evaluate(): Boolean? {
            return AppInitializer.getCore<AdsSetup>().settings.isVersionBehind()
        }
    }

    open class ConditionalCheck(
        private val showOnly: Boolean,
        private val level: Int
    ) : Check(CHECK_OPTIONAL) {

        /**
         * Yields true only when payment is enabled, the given level is not purchased, and the
         * current paywall matches showOnly. A null paywall makes the comparison null == true,
         * which is false.
         */
        override fun evaluate(): Boolean? {
            val core = AppInitializer.getCore<AdsSetup>()
            val enabled = core.settings.isPayment()
            val available = core.getPurchaseManager().isPurchased(level)
            return if (enabled && !available) {
                SubscriptionManager.paywall
                    ?.matches(showOnly) == true
            } else {
                false
            }
        }
    }

    class RatingCheck(
        private val checked: Boolean,
        private val rating: RatingSource
    ) : Check(CHECK_NEGATIVE) {

        override fun evaluate(): Boolean? {
            // Maps the rating result to a code. For example, 1 gives CHECK_RATING (5) and true, 2
            // gives CHECK_LATER (6) and true, and 0 or any other value gives CHECK_NEGATIVE (-1)
            // and false. This override never returns null.
            value = when (rating.rate(checked)) {
                1 -> CHECK_RATING
                2 -> CHECK_LATER
                else -> CHECK_NEGATIVE
            }
            return value != CHECK_NEGATIVE
        }
    }

    open class SettingCheck : Check(CHECK_SETTING) {
        override fun evaluate(): Boolean? {
            // Builds a new ConfigSnapshot on every evaluation, so the answer always reflects
            // current config.
            return ConfigSnapshot().isEnabled()
        }
    }

    class BooleanParamCheck : PermissionCheck("blnPrm") {
        override fun evaluate(): Boolean? {
            // The device info is consulted only when no stored result yields a flag.
            return super.evaluate() ?: with(AppInitializer.getCore<AdsSetup>()) {
                deviceInfo.isEnabled()
            }
        }
    }

    class InfoParamCheck : PermissionCheck("infPrm") {
        override fun evaluate(): Boolean? {
            return super.evaluate() ?: with(AppInitializer.getCore<AdsSetup>()) {
                deviceInfo.isEnabled()
            }
        }
    }

    class MinParamCheck : PermissionCheck("mnPrm") {
        override fun evaluate(): Boolean? {
            return super.evaluate() ?: with(AppInitializer.getCore<AdsSetup>()) {
                // Unlike the other fallbacks, this one also needs level 10 to be purchased before
                // device info is considered.
                getPurchaseManager().isPurchased(10) && deviceInfo.isEnabled()
            }
        }
    }

    abstract class PermissionCheck(private val permissionKey: String) : Check(CHECK_PERMISSION) {
        override fun evaluate(): Boolean? {
            return with(AppInitializer.getCore<AdsSetup>()) {
                // The device info timeout is set to 10,000 ms on every evaluation, before the
                // cache is read.
                deviceInfo.setTimeout(10_000L)
                val store = adStore
                // A missing cache entry gives null here, which signals the subclasses to use their
                // own fallback.
                val result: CheckResult? = store.cache.get(permissionKey, CheckResult::class.java, false)
                result?.flag()
            }
        }
    }
}
