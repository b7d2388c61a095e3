/*
 * Checks the loader's timeout. The IO scheduler is replaced by a TestScheduler, so time moves only
 * when the test advances it. Exactly one error event must reach the ad event bus once the full
 * delay has passed.
 */
package com.fenlavo.ads.model

import event.AdEventBus
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {

    /**
     * A minimal concrete loader that makes createTimeout callable from the test.
     */
    private class Loader : AdLoader() {
        override val adType = AdNetwork.FENLAVO
        override fun getPlacement() = "banner"
        fun start() = createTimeout()
    }

    @After
    fun resetSchedulers() {
        // Clearing the scheduler hooks keeps the TestScheduler and the trampoline from carrying
        // over into other tests.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun loadingPastTheTimeoutPostsALongDelayError() {
        val scheduler = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { scheduler }
        // The trampoline runs main-thread work at once on the calling thread, so the event is on
        // the bus as soon as time advances.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val events = AdEventBus.getInstance().observe().test()

        Loader().start()
        // the default loading delay is 10 seconds
        scheduler.advanceTimeBy(9, TimeUnit.SECONDS)
        events.assertNoValues()
        // This last second reaches the full delay and fires the timeout.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)

        // single() also fails if the timeout posted more than one event.
        val event = events.values().single()
        assertEquals(5, event.code)
        assertEquals(AdNetwork.FENLAVO, event.type)
        assertEquals(-4, event.error!!.code)
    }
}
