package com.alravia.notewidgetold.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.AppInitializer
import app.core.AppCore
import app.task.AsyncTask
import com.alravia.notewidgetold.model.database.Note
import app.task.TaskListener
import com.alravia.notewidgetold.widget.WidgetProvider
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.Frequency
import com.fenlavo.alarm.model.SDKAlarm
import com.fenlavo.common.view.viewmodel.LifecycleViewModel
import com.alravia.notewidgetold.model.database.Alarm
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The item screen's data: one row of a widget's page and its reminder. Every change is stored in
 * the row, scheduled or cancelled with the reminder engine, and the widget is told.
 */
class ItemViewModel(private val appWidgetId: Int, private val pageNumber: Int) : LifecycleViewModel() {

    private val repository = AppInitializer.getCoreAs(AppCore::class.java)
    private val note = MutableLiveData<Note?>()
    private val alarmItem = MutableLiveData<Alarm?>()

    fun getNote(): LiveData<Note?> = note

    fun getAlarm(): LiveData<Alarm?> = alarmItem

    /**
     * Callbacks call this on cancel to put back the alarm that was shown before the change.
     */
    fun showAlarm(e: SDKAlarm) {
        alarmItem.value = e as? Alarm
    }

    /**
     * Reads the row in the background; a missing row gives a null note.
     */
    fun loadItem(id: Int) {
        repository.taskManager.executeUnique(object : AsyncTask<Note?>() {
            override fun doInBackground(): Note? = repository.noteDatabase.getNoteById(pageNumber, id)
            override fun getTag(): String = "item_${pageNumber}_$id"
        }, object : TaskListener<Note?> {
            override fun onResult(data: Note?) {
                alarmItem.value = data?.let { Alarm.fromJson(it.getAlarm()) }
                note.value = data
            }
        })
    }

    /**
     * Stores the text in the loaded row; false when there is none or the text is empty.
     */
    fun saveText(text: String): Boolean {
        val current = note.value ?: return false
        val edited = Note(current.getItemId(), text, current.getColor(), current.getDate(), current.getAlarm())
        if (!repository.noteDatabase.saveNote(pageNumber, edited)) return false
        note.value = edited
        WidgetProvider.notifyChanged(appWidgetId)
        return true
    }

    /**
     * Empties the row and cancels its reminder.
     */
    fun deleteItem() {
        val current = note.value ?: return
        Alarm.fromJson(current.getAlarm())?.let {
            AlarmHelper.getInstance().cancelAlarmAndNotification(AppInitializer.getInstance().appContext, it)
        }
        repository.noteDatabase.clearNoteText(pageNumber, current.getItemId())
        WidgetProvider.notifyChanged(appWidgetId)
    }

    /**
     * The row's reminder to edit, or a new one an hour from now (on the minute, as the form's
     * pickers set times), titled with the page and bound to the row.
     */
    fun createAlarm(pageTitle: String, text: String): SDKAlarm {
        val minute = TimeUnit.MINUTES.toMillis(1)
        val start = Date((System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)) / minute * minute)
        val alarm = alarmItem.value ?: Alarm(pageTitle, text, start, Frequency.ONCE)
        alarm.title = pageTitle
        alarm.message = text
        alarm.setItemId(note.value?.getItemId() ?: 0)
        alarm.setPageNumber(pageNumber)
        alarm.setAppWidgetId(appWidgetId)
        return alarm
    }

    fun saveAlarm(alarm: SDKAlarm, mark: Boolean) {
        val holder = note.value ?: return
        store(holder, alarm, AlarmCreateCallback(holder, alarm))
    }

    /**
     * The pin was switched: the reminder is stored and its ongoing notification shown or removed.
     */
    fun updateAlarm(alarm: SDKAlarm) {
        val holder = note.value ?: return
        store(holder, alarm, AlarmToggleCallback(holder, alarm, alarm.isOngoing))
    }

    fun deleteAlarm(alarm: SDKAlarm) {
        val current = note.value ?: return
        AlarmHelper.getInstance().cancelAlarmAndNotification(AppInitializer.getInstance().appContext, alarm)
        val cleared = Note(current.getItemId(), current.getTitle(), current.getColor(), current.getDate(), "")
        repository.noteDatabase.saveNote(pageNumber, cleared)
        note.value = cleared
        alarmItem.value = null
        WidgetProvider.notifyChanged(appWidgetId)
    }

    private fun store(holder: Note, alarm: SDKAlarm, callback: TaskListener<Alarm?>) {
        repository.taskManager.executeUnique(object : AsyncTask<Alarm?>() {
            override fun doInBackground(): Alarm? {
                val stored = alarm as? Alarm ?: return null
                holder.setAlarm(stored.toJsonString())
                return if (repository.noteDatabase.saveNote(pageNumber, holder)) stored else null
            }
            override fun getTag(): String = "alarm_${pageNumber}_${holder.getItemId()}"
        }, callback)
    }

    /**
     * Base listener for alarm task results; `shouldNotify` is true unless overridden.
     */
    private abstract inner class AlarmItemCallback(private val holder: Note, private val updater: SDKAlarm) : TaskListener<Alarm?> {

        protected open fun shouldNotify(): Boolean = true

        /**
         * The widget is told of the stored reminder when it still matters.
         */
        override fun onResult(data: Alarm?) {
            if (data != null && shouldNotify()) WidgetProvider.notifyChanged(appWidgetId)
        }
    }

    private inner class AlarmCreateCallback(holder: Note, private val alarm: SDKAlarm) : AlarmItemCallback(holder, alarm) {

        override fun shouldNotify(): Boolean {
            // Notify only for ongoing alarms or alarms that have not yet expired.
            return alarm.isOngoing || !alarm.isExpired
        }

        override fun onResult(result: Alarm?) {
            super.onResult(result)
            alarmItem.value = result
            AlarmHelper.getInstance().scheduleReminderWithPin(AppInitializer.getInstance().appContext, result)
        }

        override fun onCancel() {
            super.onCancel()
            showAlarm(alarm)
        }
    }

    private inner class AlarmToggleCallback(holder: Note, private val alarm: SDKAlarm, private val enabled: Boolean) : AlarmItemCallback(holder, alarm) {

        override fun shouldNotify(): Boolean {
            return alarm.isOngoing || !alarm.isExpired
        }

        override fun onResult(result: Alarm?) {
            super.onResult(result)
            alarmItem.value = result
            // Disabling calls `cancelNotification`, not `cancelAlarmAndNotification` as used
            // elsewhere.
            if (enabled) {
                AlarmHelper.getInstance().showPinNotification(AppInitializer.getInstance().appContext, result)
            } else {
                AlarmHelper.getInstance().cancelNotification(AppInitializer.getInstance().appContext, result)
            }
        }

        override fun onCancel() {
            super.onCancel()
            showAlarm(alarm)
        }
    }
}
