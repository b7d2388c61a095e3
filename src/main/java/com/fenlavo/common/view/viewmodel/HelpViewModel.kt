package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.t_2
import app.base.AppInitializer
import app.config.DefaultVideoCatalog
import app.config.VideoSource
import app.help.HelpVideos
import c9.m_2
import c9.q_2
import f9.b_2
import java.util.concurrent.Callable

class HelpViewModel : LifecycleViewModel() {

    private var disposable: b_2? = null
    private val videos: t_2<List<HelpVideos.Video>> = t_2()

    /**
     * fetchVideos runs when the callable passed in onCreateView is invoked, not when the view
     * model is constructed.
     */
    private fun loadVideos(): q_2<List<HelpVideos.Video>> {
        return m_2.d(fetchVideos())
    }

    protected fun fetchVideos(): List<HelpVideos.Video> {
        // apply returns the shared core catalog itself, so its source is reset on every load.
        return AppInitializer.getCore().videoCatalog.apply {
            setSource(VideoSource())
        }.let {
            // fall back to the default catalog when nothing was loaded
            if (it.isEmpty()) DefaultVideoCatalog() else it
        }.videos
    }

    fun getVideos(): LiveData<List<HelpVideos.Video>> {
        return videos
    }

    override fun onCreateView() {
        // A new load starts on each onCreateView and the result is delivered into videos.
        disposable = m_2.c(
            Callable { loadVideos() }
        ).g(
            u9.a_2.b()
        ).e(
            e9.a_2.a()
        ).h(
            object : s9.b_2<List<HelpVideos.Video>>() {
                override fun onSuccess(videos: List<HelpVideos.Video>) {
                    this@HelpViewModel.videos.k(videos)
                }

                override fun onError(e: Throwable) {
                }
            }
        )
    }

    override fun onDestroyView() {
        // A load still running is disposed when the view goes away. Nothing happens if no load was
        // started.
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }
}
