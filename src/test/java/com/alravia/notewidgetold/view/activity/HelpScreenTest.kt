/*
 * Checks the help screen. On retry it downloads the video listed by the backend, shows the
 * progress, then plays the video and offers it again. The add-widget button hides once a widget
 * exists. Each test starts the app first, and the helper opens a fresh help activity each time, so
 * the second screen in the widget test reads the state after binding.
 */
package com.alravia.notewidgetold.view.activity

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.widget.WidgetProvider
import com.fenlavo.alarm.core.SDKAlarmBootReceiver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import testing.AppStart
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppStart.start()
    }

    private fun open(): NoteHelpActivity = Robolectric.buildActivity(NoteHelpActivity::class.java).setup().get()

    @Test
    fun retryFetchesTheListedVideoWithProgressThenPlaysIt() {
        val activity = open()
        val title = activity.requireViewById<TextView>(R.id.title)
        // The listing is fetched in the background, so the title stays empty until it arrives.
        AppStart.await { title.text.isNotEmpty() }
        // The title of the backend stand-in's videos.json, not the built-in entry's.
        assertEquals("How to pin a note widget", title.text.toString())

        val progress = mutableListOf<String>()
        // Records every text the progress label takes, so the steps can be checked afterwards.
        activity.requireViewById<TextView>(R.id.progressText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                progress += s.toString()
            }
        })
        val retry = activity.requireViewById<View>(R.id.retryButton)
        val video = shadowOf(activity.requireViewById<VideoView>(R.id.videoView))
        retry.performClick()
        // The retry button hides as soon as the download starts.
        assertEquals(View.GONE, retry.visibility)
        // Once the video view has a URI, the download has finished.
        AppStart.await { video.videoURIString != null }

        // Each step is read of the file's length: rising, up to 100%.
        val percents = progress.map { it.removeSuffix("%").toDouble() }
        // Each step must be strictly larger than the last, as in 12.5, 60.0, 100.0; a repeated or
        // falling value fails, and the failure message lists every step.
        assertTrue(progress.toString(), percents.isNotEmpty() && percents.zipWithNext().all { (a, b) -> a < b })
        assertEquals("100.00%", progress.last())
        val played = File(Uri.parse(video.videoURIString).path!!)
        // The played file must match the served resource byte for byte.
        assertArrayEquals(javaClass.classLoader!!.getResource("backend/help_video.mp4")!!.readBytes(), played.readBytes())

        // Preparing starts playback and hides the progress bar; completing brings the retry button
        // back for another play.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.progressBar).visibility)
        video.onCompletionListener.onCompletion(null)
        assertEquals(View.VISIBLE, retry.visibility)
    }

    @Test
    fun addWidgetButtonShowsUntilAWidgetIsAdded() {
        val button = open().requireViewById<View>(R.id.add_widget_button)
        // The check has no visible end when the button stays: give it a moment to land.
        repeat(30) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, button.visibility)
        val boot = ComponentName(context, SDKAlarmBootReceiver::class.java)
        // By now the alarm boot receiver component must be enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(boot))

        // Binds a widget of the app's provider; a newly opened screen must then hide the button.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(7, ComponentName(context, WidgetProvider::class.java))
        val withWidget = open().requireViewById<View>(R.id.add_widget_button)
        AppStart.await { withWidget.visibility == View.GONE }
    }
}
