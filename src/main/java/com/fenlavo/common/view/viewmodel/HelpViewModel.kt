/*
 * Loads the help video list on the io thread when the view is created and publishes it through a
 * LiveData. The subscription is disposed when the view is destroyed.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ads.AdsSetup
import app.base.AppInitializer
import app.config.DefaultVideoCatalog
import app.config.VideoSource
import app.video.VideoCatalog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class HelpViewModel : LifecycleViewModel() {

    private var disposable: Disposable? = null
    private val videos: MutableLiveData<List<VideoCatalog.Video>> = MutableLiveData()

    private fun loadVideos(): SingleSource<List<VideoCatalog.Video>> {
        // Single.just evaluates fetchVideos right away, but because it sits inside defer this
        // happens at subscription time on the io thread.
        return Single.just(fetchVideos())
    }

    protected fun fetchVideos(): List<VideoCatalog.Video> {
        // Each load sets a new VideoSource on the shared catalog before its emptiness is checked.
        return AppInitializer.getCore<AdsSetup>().videoCatalog.apply {
            setSource(VideoSource())
        }.let {
            // fall back to the default catalog when nothing was loaded
            if (it.isEmpty()) DefaultVideoCatalog() else it
        }.videos
    }

    fun getVideos(): LiveData<List<VideoCatalog.Video>> {
        return videos
    }

    override fun onCreateView() {
        // Kept so onDestroyView can dispose it. A second onCreateView replaces the reference
        // without disposing the earlier subscription.
        disposable = Single.defer(
            Supplier { loadVideos() }
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeWith(
            object : DisposableSingleObserver<List<VideoCatalog.Video>>() {
                override fun onSuccess(videos: List<VideoCatalog.Video>) {
                    this@HelpViewModel.videos.postValue(videos)
                }

                // Errors are ignored, so videos keeps its previous value or stays unset.
                override fun onError(e: Throwable) {
                }
            }
        )
    }

    override fun onDestroyView() {
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }
}
