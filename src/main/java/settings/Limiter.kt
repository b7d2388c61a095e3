package settings

/**
 * A cap on how often something may happen; each next() asks for one more time.
 */
interface Limiter {

    /**
     * True when this time is allowed.
     */
    fun next(): Boolean
}
