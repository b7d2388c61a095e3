/*
 * Adds a pin-widget button to the help screen. After the help video loads, a background task
 * checks whether a widget is already added and hides the button if so, and the reminder boot
 * receiver is enabled. The button asks for the widget to be pinned and also follows the screen
 * controls' visibility.
 */
package com.alravia.notewidgetold.view.activity

import android.widget.Button
import app.base.AppInitializer
import app.task.CoroutineTask
import app.utils.AppUtils
import app.view.ViewUtils
import com.fenlavo.alarm.core.SDKAlarmBootReceiver
import com.fenlavo.common.view.activity.HelpActivity
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.widget.WidgetPinnedReceiver

class NoteHelpActivity : HelpActivity() {

    private lateinit var addButton: Button

    override fun loadHelpVideo() {
        super.loadHelpVideo()
        setupPinnedWidgetCheck()
        SDKAlarmBootReceiver.enable(applicationContext)
    }

    private fun setupPinnedWidgetCheck() {
        object : CoroutineTask<Boolean>() {
            override suspend fun doInBackground(): Boolean {
                // getAppContext()!! throws if the kit has no application context yet.
                return WidgetPinnedReceiver.isWidgetAdded(AppInitializer.getInstance().getAppContext()!!)
            }

            override fun onResult(isAdded: Boolean) {
                updateAddButton(isAdded)
            }

            private fun updateAddButton(isAdded: Boolean) {
                // The result can arrive after the activity is gone, so the button is only touched
                // while it is alive.
                if (AppUtils.isAlive(this@NoteHelpActivity)) {
                    ViewUtils.setVisible(addButton, !isAdded)
                }
            }

        }.execute()
    }

    override fun bindViews() {
        super.bindViews()
        addButton = findViewById(R.id.add_widget_button)
        addButton.setOnClickListener { WidgetPinnedReceiver.requestPinWidget() }
    }

    override fun setControlsVisible(isVisible: Boolean) {
        super.setControlsVisible(isVisible)
        ViewUtils.setVisible(addButton, isVisible)
    }

}
