package com.alravia.notewidgetold.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.base.AppInitializer
import app.notes.Note
import app.task.TaskListener
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.SDKAlarm
import com.alravia.notewidgetold.model.database.Alarm

/**
 * Keeps the alarm currently shown; subclasses render its text and load their own data.
 */
internal abstract class ItemViewModel : ViewModel() {

    private val alarmItem = MutableLiveData<SDKAlarm?>()

    abstract fun setAlarmText(e: SDKAlarm)

    abstract fun loadData(id: Int)

    /**
     * Callbacks call this on cancel to put back the alarm that was shown before the change.
     */
    fun showAlarm(e: SDKAlarm) {
        alarmItem.value = e
        setAlarmText(e)
    }

    /**
     * Base listener for alarm task results; `shouldNotify` is true unless overridden.
     */
    private abstract inner class AlarmItemCallback(private val holder: Note, private val updater: SDKAlarm) : TaskListener<Alarm?> {

        protected open fun shouldNotify(): Boolean = true
    }

    private inner class AlarmCreateCallback(holder: Note, private val alarm: SDKAlarm) : AlarmItemCallback(holder, alarm) {

        override fun shouldNotify(): Boolean {
            // Notify only for ongoing alarms or alarms that have not yet expired.
            return alarm.isOngoing || !alarm.isExpired
        }

        override fun onResult(result: Alarm?) {
            super.onResult(result)
            alarmItem.k(result)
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
            alarmItem.k(result)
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
