package app.storage

import java.util.concurrent.atomic.AtomicInteger

open class ThresholdCounter(
    private val threshold: Int
) {
    private val counter = AtomicInteger()

    /**
     * @return true if the counter has reached (or exceeded) the threshold
     */
    fun isReached(): Boolean {
        // Once reached, the counter stops growing. With threshold 3, the third call returns true
        // and later calls don't increment.
        return isLimitReached() || incrementAndCheck()
    }

    fun incrementAndCheck(): Boolean {
        return counter.incrementAndGet() >= threshold
    }

    fun isLimitReached(): Boolean {
        return counter.get() >= threshold
    }

    fun reset() {
        counter.set(0)
    }
}
