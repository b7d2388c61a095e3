package event

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Hands the ad loaders' events to whoever observes them, on the poster's thread; events posted
 * while nobody observes are dropped.
 */
class AdEventBus private constructor() {

    private val events = PublishSubject.create<AdEvent>().toSerialized()

    fun post(event: AdEvent) {
        events.onNext(event)
    }

    fun observe(): Observable<AdEvent> = events.hide()

    companion object {
        private val instance = AdEventBus()

        @JvmStatic
        fun getInstance(): AdEventBus = instance
    }
}
