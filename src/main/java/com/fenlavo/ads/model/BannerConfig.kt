/*
 * Adds display limits to a JsonModel banner setting: a session cap from "sss", an integer list
 * from "ptrn" and a minimum gap from "tmOut". parseJson lets the base class read first and then
 * rebuilds each cap, so a reparse restarts their counters. isSessionCapAllowed and isTimeoutPassed
 * tell whether a show is allowed now, and restartTimeout starts the next gap. Without "sss" the
 * session check always refuses; without "tmOut" the timeout check always passes.
 */
package com.fenlavo.ads.model

import android.text.TextUtils
import org.json.JSONObject
import app.json.JsonCodec
import app.json.SerializableItem.DependencyProvider
import settings.JsonModel
import settings.Limiter
import app.dependency.Dependencies.Values
import utils.CollectionUtils

/**
 * Banner
 */
class BannerConfig(dependency: DependencyProvider<Values?>) : JsonModel(dependency) {

    private var patternLine: String? = null
    private var sessionLine: String? = null
    private var patterns: List<Int>? = null
    private var sessionCap: PatternCap? = null
    private var timeout: Long? = null
    private var timeoutCap: TimeoutCap? = null

    /**
     * A null or non-positive timeoutMs disables the limit and makes markShown do nothing. Because
     * lastShown starts at 0, the first check passes. Example: with a timeout of 30000 marked at
     * time t, a show is allowed again from t+30000.
     */
    private class TimeoutCap(private val timeoutMs: Long?, private var lastShown: Long) : Limiter {

        override fun next(): Boolean {
            val value = timeoutMs
            if (value == null || value <= 0L) return true
            return System.currentTimeMillis() - lastShown >= value
        }

        fun markShown() {
            val value = timeoutMs
            if (value == null || value <= 0L) return
            lastShown = System.currentTimeMillis()
        }
    }

    /**
     * Refuses the first skipCount calls, then counts down from window × step and allows a call
     * only when the count is a positive multiple of step. Example with the defaults: calls 1–2 are
     * refused, call 3 is allowed at 6000, calls 4–8 are refused and call 9 is allowed at 5994.
     * After 1000 shows, nothing more is allowed.
     */
    private class PatternCap(
        private var window: Int,
        private var step: Int,
        private var skipCount: Int
    ) : Limiter {

        private var remaining: Int = -1

        init {
            configure(window, step, skipCount)
        }

        // Invalid values fall back to the defaults 1000, 6 and 2.
        private fun configure(window: Int, step: Int, skipCount: Int) {
            // A skipCount of zero is kept and means no skipping. The product is plain Int
            // arithmetic, so a product that wraps to zero or below allows nothing.
            this.window = if (window > 0) window else 1000
            this.step = if (step > 0) step else 6
            this.skipCount = if (skipCount >= 0) skipCount else 2
            remaining = this.window * this.step
        }

        override fun next(): Boolean {
            if (skipCount > 0) {
                skipCount--
                return false
            }

            val shouldShow = remaining > 0 && remaining % step == 0
            remaining--
            return shouldShow
        }

        // A due slot is only consumed (and reported) when ignoreSkip is set.
        fun shouldShow(ignoreSkip: Boolean): Boolean {
            if (skipCount > 0) {
                skipCount--
                return false
            }

            val shouldShow = remaining > 0 && remaining % step == 0
            var result = false
            // With ignoreSkip false, a due slot is not consumed, so every later call returns false
            // on that slot until a call passes true.
            if (!shouldShow || ignoreSkip) {
                remaining--
                result = shouldShow
            }
            return result
        }
    }

    override fun parseJson(json: JSONObject) {
        super.parseJson(json)
        parseSessionLine(json)
        parsePatternLine(json)
        parseTimeout(json)
    }

    private fun parsePatternLine(jsonBanner: JSONObject) {
        try {
            val patternString = jsonBanner.optString("ptrn")
            if (!TextUtils.isEmpty(patternString)) {
                // Parts are comma-separated and trimmed, so "3, 5" gives [3, 5]. A non-integer
                // part throws and leaves patterns as it was.
                patterns = patternString.split(LINE_DELIMITER)
                    .map { it.trim().toInt() }
            }
            patternLine = if (patternString.isNullOrEmpty()) null else patternString
        } catch (_: Throwable) {
        }
    }

    private fun parseSessionLine(jsonBanner: JSONObject) {
        try {
            val sessionString = jsonBanner.optString("sss")
            if (!TextUtils.isEmpty(sessionString)) {
                val parts = sessionString.split(LINE_DELIMITER)
                    .map { it.trim().toInt() }
                // Parts map to window, step and skipCount, and a missing part becomes -1 and takes
                // its default. Example: "10,3" gives 10, 3 and 2, so after two refusals one call
                // in three is allowed, ten times in all. A non-integer part throws and keeps the
                // previous cap.
                val imp = CollectionUtils.getOrNull(parts, 0) ?: -1
                val clk = CollectionUtils.getOrNull(parts, 1) ?: -1
                val opn = CollectionUtils.getOrNull(parts, 2) ?: -1
                sessionCap = PatternCap(imp, clk, opn)
            } else {
                sessionCap = null
            }
            sessionLine = when {
                sessionString.isNullOrEmpty() -> null
                else -> sessionString
            }
        } catch (_: Throwable) {
        }
    }

    private fun parseTimeout(jsonBanner: JSONObject) {
        val rawTimeout = jsonBanner.opt("tmOut")
        if (rawTimeout != null) {
            val timeoutValue = JsonCodec.toLong(rawTimeout)
            timeout = timeoutValue
            // A fresh cap starts with lastShown at 0, so a reparse clears any pending wait.
            timeoutCap = TimeoutCap(timeoutValue, 0L)
        } else {
            timeoutCap = null
        }
    }

    fun isSessionCapAllowed(ignoreSkip: Boolean): Boolean {
        return sessionCap?.shouldShow(ignoreSkip) ?: false
    }

    fun isTimeoutPassed(): Boolean {
        return timeoutCap?.next() ?: true
    }

    fun restartTimeout() {
        timeoutCap?.markShown()
    }

    companion object BannerConfigCompanion {
        private const val LINE_DELIMITER = ","
    }
}
