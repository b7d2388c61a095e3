/*
 * Runs checks off the main thread and publishes an Int code through the result LiveData. runChecks
 * defers a callable to the io scheduler and posts its value on the main thread. The ad, service
 * and total paths each build checks through overridable factories, and a factory that returns null
 * drops its check. The total path keeps the value of the last matching check, or -1 when none
 * match. Main also registers a task listener for the view's lifetime, while Info and Service strip
 * checks and turn off the service step.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.AppInitializer
import app.billing.task.MainTask
import app.config.ConfigRepository
import app.storage.EventLiveData
import app.task.TaskListener
import app.task.TaskListenerAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.Callable

@Suppress("MemberVisibilityCanBePrivate", "WeakerAccess", "unused")
open class CheckerViewModel : LifecycleViewModel() {

    /**
     * Holds the subscriptions made by runChecks, so a pause cancels any pending result.
     */
    private val disposables = CompositeDisposable()
    private val result = MutableLiveData<Int>()

    /**
     * Uses setValue, so it must run on the main thread, which runChecks' observeOn ensures.
     */
    open fun postResult(result: Int) {
        this.result.value = result
    }

    open fun updateStatus() {
        getRepository().update(AppInitializer.getCore<app.ads.AdsSetup>().settings.ratingType)
    }

    fun runChecks(callable: Callable<SingleSource<Int>>) {
        // defer makes the callable run at subscription time on the io thread, not while the chain
        // is being built.
        val single = Single.defer { callable.call() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val d = single.subscribeWith(object : DisposableSingleObserver<Int>() {

            override fun onSuccess(result: Int) {
                postResult(result)
            }

            // Errors are dropped, and result keeps whatever value it last held.
            override fun onError(e: Throwable) {
            }
        })

        disposables.add(d)
    }

    fun runAdChecks(forced: Boolean) {
        runChecks(Callable { fetchAdCheck(forced) })
    }

    open fun runServiceChecks() {
        runChecks(Callable { fetchServiceCheck() })
    }

    open fun isCheckEnabled(): Boolean {
        return true
    }

    /**
     * clear, unlike dispose, leaves the container usable for the subscriptions made at the next
     * resume.
     */
    override fun onPause() {
        disposables.clear()
    }

    /**
     * Both checks post to the same result, so observers end with the value from whichever finishes
     * later.
     */
    override fun onResume() {
        runServiceChecks()
        runProductChecks()
    }

    protected fun runProductChecks() {
        runChecks(Callable { fetchTotalCheck() })
    }

    fun getResult(): MutableLiveData<Int> {
        return result
    }

    // the last matching check wins
    protected fun computeResult(): Int {
        val list: MutableList<Check> = ArrayList()
        addChecks(list)

        // -1 stands when nothing matches. A null isMatched counts as no match. If PrimaryCheck and
        // SettingCheck both match, SettingCheck's value is returned because it is added later.
        var result = -1
        for (check in list) {
            if (check.isMatched() == true) result = check.value
        }

        return result
    }

    /**
     * Order decides the outcome, because later matches override earlier ones. The trial check is
     * built disabled with countdown 2, and the ad check is built triggered.
     */
    protected open fun addChecks(checks: MutableList<Check>) {
        checks.add(Check.PrimaryCheck())
        checks.add(Check.InverseCheck())
        checks.add(Check.ToggleCheck())

        createTrialCheck(false, 2)?.let {
            checks.add(it)
        }

        createPurchaseCheck()?.let {
            checks.add(it)
        }

        createAdCheck(true)?.let {
            checks.add(it)
        }

        createExtraCheck()?.let {
            checks.add(it)
        }

        createLastCheck()?.let {
            checks.add(it)
        }
    }

    /**
     * Returning null removes the ad check from the total result and makes runAdChecks post -1.
     */
    open fun createAdCheck(isTriggered: Boolean): Check? {
        return Check.RatingCheck(isTriggered, getRepository())
    }

    protected open fun createLastCheck(): Check? {
        return null
    }

    open fun createExtraCheck(): Check? {
        return null
    }

    protected open fun createTrialCheck(isEnabled: Boolean, countdown: Int): Check? {
        return Check.ConditionalCheck(isEnabled, countdown)
    }

    protected open fun createPurchaseCheck(): Check? {
        return Check.SettingCheck()
    }

    protected open fun createServiceCheck(): Check? {
        return Check.MinParamCheck()
    }

    private fun fetchAdCheck(forced: Boolean): SingleSource<Int> {
        val check = createAdCheck(forced)
        // -1 when there is no ad check or it does not match.
        val result = if (check != null && check.isMatched() == true) check.value else -1

        return Single.just(result)
    }

    private fun fetchServiceCheck(): SingleSource<Int> {
        val check = createServiceCheck()
        // A matched service check always reports 9, not its own value.
        val result = if (check != null && check.isMatched() == true) 9 else -1

        return Single.just(result)
    }

    private fun fetchTotalCheck(): SingleSource<Int> {
        // When disabled, no checks are built and -1 is posted.
        return if (isCheckEnabled()) {
            val result = computeResult()
            Single.just(result)
        } else {
            Single.just(-1)
        }
    }

    open fun getRepository(): ConfigRepository {
        return AppInitializer.getCore<app.ads.AdsSetup>().configRepository
    }

    /**
     * Adds task reporting: listener is passed to sendEvent when the view is created, and to
     * postEvent when the view is destroyed or stopUpdates is called.
     */
    open class Main : CheckerViewModel() {

        private val response = EventLiveData<MainTask.TaskResponse>()
        private val error = MutableLiveData<Throwable>()

        /**
         * postValue lets these callbacks arrive on any thread.
         */
        private val listener: TaskListener<MainTask.TaskResponse> = object : TaskListenerAdapter<MainTask.TaskResponse>() {
            override fun onError(throwable: Throwable) {
                getErrorMutable().postValue(throwable)
            }

            override fun onResult(response: MainTask.TaskResponse) {
                getResponseMutable().postValue(response)
            }
        }

        open fun isServiceAllowed(): Boolean {
            return true
        }

        /**
         * Runs on resume after the parent's checks start. Info and Service return false here, so
         * for them it does nothing.
         */
        private fun requestUpdates() {
            if (isServiceAllowed()) {
                AppInitializer.getCore<app.ads.AdsSetup>().mainTaskController.tryStopTask()
            }
        }

        fun stopUpdates() {
            // The main task no longer reports to this model, whether or not requestUpdates
            // started it.
            AppInitializer.getCore<app.ads.AdsSetup>().mainTaskController.postEvent(listener)
        }

        fun getError(): LiveData<Throwable> {
            return error
        }

        protected fun getErrorMutable(): MutableLiveData<Throwable> {
            return error
        }

        fun getResponse(): LiveData<MainTask.TaskResponse> {
            return response
        }

        protected fun getResponseMutable(): EventLiveData<MainTask.TaskResponse> {
            return response
        }

        override fun onCreateView() {
            AppInitializer.getCore<app.ads.AdsSetup>().mainTaskController.sendEvent(listener)
        }

        override fun onDestroyView() {
            AppInitializer.getCore<app.ads.AdsSetup>().mainTaskController.postEvent(listener)
        }

        override fun onResume() {
            super.onResume()
            requestUpdates()
        }

    }

    /**
     * Keeps only the Primary, Inverse and Toggle checks for the total, and uses InfoParamCheck for
     * the service check.
     */
    open class Info : Main() {
        override fun isServiceAllowed(): Boolean {
            return false
        }

        override fun createAdCheck(isTriggered: Boolean): Check? {
            return null
        }

        override fun createTrialCheck(isEnabled: Boolean, countdown: Int): Check? {
            return null
        }

        override fun createPurchaseCheck(): Check? {
            return null
        }

        override fun createServiceCheck(): Check? {
            return Check.InfoParamCheck()
        }

    }

    /**
     * Keeps only the Primary, Inverse and Toggle checks for the total, but keeps the inherited
     * MinParamCheck service check.
     */
    open class Service : Main() {
        override fun isServiceAllowed(): Boolean {
            return false
        }

        override fun createAdCheck(isTriggered: Boolean): Check? {
            return null
        }

        override fun createTrialCheck(isEnabled: Boolean, countdown: Int): Check? {
            return null
        }

        override fun createPurchaseCheck(): Check? {
            return null
        }

    }

}
