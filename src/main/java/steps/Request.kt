package steps

import android.os.Bundle

/**
 * One step of the onboarding flow, named by its type code (the page the host shows for it). Its
 * page finishes it (execute), steps back from it (executeBack) or leaves the flow (cancel); the
 * registry that holds it carries these out.
 */
open class Request(private val type: Int) {

    internal var registry: RequestRegistry? = null

    /**
     * The arguments handed with the last move on this request.
     */
    protected var args: Bundle? = null
        private set

    fun type(): Int = type

    /**
     * Picks the page of a type 11 request; null for the other types.
     */
    open fun stateCode(): String? = null

    fun withArgs(args: Bundle?): Request {
        this.args = args
        return this
    }

    open fun execute() {
        registry?.next(this)
    }

    open fun executeBack() {
        registry?.back(this)
    }

    open fun cancel() {
        registry?.cancel()
    }
}
