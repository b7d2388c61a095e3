/*
 * Reads and renames a note group's title and clears or prunes its items, keeping the reminders
 * stored in those items in step. Each method runs a single background task through executeUnique
 * and reports to the listener the caller supplies. Renaming rewrites the title inside each item's
 * alarm JSON, saves the item and schedules the reminder again. clearList and deleteChecked cancel
 * the alarms before the rows change, and deleteChecked then schedules the alarms of the rows that
 * remain.
 */
package com.alravia.notewidgetold.view.viewmodel

import app.base.AppInitializer
import app.core.AppCore
import app.task.AsyncTask
import app.task.CoroutineTask
import app.task.TaskListener
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.SDKAlarm
import com.fenlavo.common.view.viewmodel.LifecycleViewModel
import com.alravia.notewidgetold.model.database.Alarm

class TitleViewModel(private val noteId: Int) : LifecycleViewModel() {

    private val repository = AppInitializer.getCoreAs(AppCore::class.java)

    fun loadTitle(listener: TaskListener<String>) {
        repository.taskManager.executeUnique(object : AsyncTask<String>() {
            override fun doInBackground(): String {
                val note = repository.noteDatabase.getNoteGroup(noteId)
                // A missing group yields an empty string rather than null, so the listener always
                // receives a String.
                return if (note != null) note.getName() else ""
            }

            override fun getTag(): String = "read_$noteId"

        }, listener)
    }

    fun saveTitle(title: String, listener: TaskListener<Unit>) {
        repository.taskManager.executeUnique(object : CoroutineTask<Unit>() {
            override fun getTag(): String = "save_$noteId"

            override suspend fun doInBackground() {
                // The group name is written first. Each item whose alarm JSON parses then gets the
                // new title stored in its row and is scheduled again, so the pending reminder
                // shows the new title; items whose alarm does not parse are left unchanged.
                repository.noteDatabase.setTableName(title, noteId)
                val alarms = repository.noteDatabase.getItemsWithAlarm(noteId)
                for (item in alarms) {
                    val sdkAlarm: SDKAlarm? = Alarm.fromJson(item.getAlarm())
                    if (sdkAlarm != null) {
                        sdkAlarm.title = title
                        item.setAlarm(sdkAlarm.toJsonString())
                        repository.noteDatabase.saveNote(noteId, item)
                        AlarmHelper.getInstance().scheduleReminderWithPin(AppInitializer.getInstance().appContext, sdkAlarm)
                    }
                }
            }
        }, listener)
    }

    fun clearList(listener: TaskListener<Unit>) {
        repository.taskManager.executeUnique(object : AsyncTask<Unit>() {
            override fun doInBackground() {
                runAction()
            }

            protected fun runAction() {
                // Alarms are cancelled while the items can still be read, before the list is
                // cleared.
                cancelAlarms(noteId)
                repository.noteDatabase.resetTable(noteId)
            }
        }, listener)
    }

    fun deleteChecked(listener: TaskListener<Unit>) {
        repository.taskManager.executeUnique(object : AsyncTask<Unit>() {
            override fun doInBackground() {
                runAction()
            }

            protected fun runAction() {
                // As in `clearList`, alarms are cancelled before the rows change.
                cancelAlarms(noteId)
                repository.noteDatabase.refillNotes(noteId)
                // The kept items' reminders are set again, bound to the rows they moved to.
                for (item in repository.noteDatabase.getItemsWithAlarm(noteId)) {
                    AlarmHelper.getInstance().scheduleReminderWithPin(AppInitializer.getInstance().appContext, Alarm.fromJson(item.getAlarm()))
                }
            }
        }, listener)
    }

    /**
     * Reads the rows before any change and cancels each alarm together with its notification, so
     * it must run before resetTable or refillNotes.
     */
    private fun cancelAlarms(noteId: Int) {
        val alarms = repository.noteDatabase.getItemsWithAlarm(noteId)
        for (item in alarms) {
            val sdkAlarm = Alarm.fromJson(item.getAlarm())
            AlarmHelper.getInstance().cancelAlarmAndNotification(AppInitializer.getInstance().appContext, sdkAlarm)
        }
    }

}
