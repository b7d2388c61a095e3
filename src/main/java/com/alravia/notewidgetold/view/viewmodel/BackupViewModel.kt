/*
 * Lists backup files, reads a note group from the database or from a chosen file, and writes or
 * restores that group, publishing results through three LiveData fields. Each operation runs as a
 * tagged task through repository.taskManager.executeUnique, and its TaskListener posts the outcome
 * to LiveData or forwards it to a caller's listener. onStart calls refresh, which reloads the file
 * list and the stored group. A successful createBackup reloads the file list, a successful
 * deleteAll runs refresh, and deleteFile always runs refresh. restoreBackup needs backupLiveData
 * to hold a group first, from loadBackup or readBackupFile.
 */
package com.alravia.notewidgetold.view.viewmodel

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import app.base.AppInitializer
import app.core.AppCore
import app.widget.theme.UiEvent
import app.notes.NoteGroup
import app.storage.AppDirs
import app.storage.ErrorLogger
import app.task.CoroutineTask
import app.task.TaskListener
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.common.view.viewmodel.LifecycleViewModel
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.model.database.Alarm
import org.json.JSONObject
import java.io.File

/**
 * noteId picks the note group that is backed up, read and restored into; folderId is used only
 * when restoring, as an argument to saveNoteGroup.
 */
class BackupViewModel(val noteId: Int, val folderId: Int) : LifecycleViewModel() {

    private val repository = AppInitializer.getCoreAs(AppCore::class.java)

    /**
     * Both loadBackup and readBackupFile post into this field, so a later result replaces an
     * earlier one; restoreBackup restores whatever value it holds at call time.
     */
    val backupLiveData = MutableLiveData<NoteGroup>()
    val fileListLiveData = MutableLiveData<List<File>>()
    val messageLiveData = MutableLiveData<UiEvent>()

    override fun onStart() {
        refresh()
    }

    private fun loadBackup(noteId: Int) {
        repository.taskManager.executeUnique(ReadBackupTask(noteId, this), object : TaskListener<NoteGroup?> {
            override fun onResult(result: NoteGroup?) {
                // A missing group posts null, which leaves restoreBackup with nothing to restore.
                backupLiveData.postValue(result)
            }
        })
    }

    fun readBackupFile(file: File?) {
        // A null file does nothing, and nothing is posted.
        file ?: return
        repository.taskManager.executeUnique(ReadBackupFileTask(file), object : TaskListener<NoteGroup?> {
            override fun onResult(result: NoteGroup?) {
                backupLiveData.postValue(result)
            }

            override fun onError(e: Throwable) {
                ErrorLogger.log(e)
                // The real exception goes only to the log; the screen receives a generic error.
                val msg = UiEvent.Error(RuntimeException("Can't read file"))
                messageLiveData.postValue(msg)
            }

        })
    }

    fun createBackup() {
        repository.taskManager.executeUnique(object : CoroutineTask<Unit>() {
            override fun getTag(): String = "sv_bp"
            override suspend fun doInBackground() {
                // If the database has no group for noteId, no file is written, but the task still
                // completes normally.
                repository.noteDatabase.getNoteGroup(noteId)?.let { noteGroup ->
                    val json = noteGroup.toJson()
                    val dir = getBackupDir()
                    // The name is the current time in milliseconds, so a later backup gets a
                    // larger number than an earlier one.
                    val fileName = "${System.currentTimeMillis()}.json"
                    val file = File(dir, fileName)
                    AppDirs.writeFile(file, json, true)
                }
            }
        }, object : TaskListener<Unit> {
            override fun onResult(data: Unit) {
                // Only the file list is reloaded, so the new file appears while the displayed
                // group stays unchanged.
                loadFiles()
                val message = repository.context.getString(R.string.backup_created)
                messageLiveData.postValue(UiEvent.Message(message))
            }

            override fun onError(e: Throwable) {
                ErrorLogger.log(e)
                val msg = UiEvent.Error(RuntimeException("Can't create backup"))
                messageLiveData.postValue(msg)
            }
        })
    }

    fun deleteAll() {
        repository.taskManager.executeUnique(object : CoroutineTask<Unit>() {
            override fun getTag(): String = "del_all"
            override suspend fun doInBackground() {
                val dir = getBackupDir()
                // The whole backup directory is removed; refresh then lists only the files in the
                // external NoteToDo folder, if any remain.
                AppDirs.deleteDirectory(dir)
            }
        }, object : TaskListener<Unit> {
            override fun onResult(data: Unit) {
                refresh()
            }

        })
    }

    fun deleteFile(file: File?) {
        file ?: return
        // refresh below runs whether or not the delete succeeded or threw, so the list always
        // matches what is on disk.
        try {
            file.delete()
        } catch (ex: Throwable) {
            ErrorLogger.log(ex)
            val msg = UiEvent.Error(RuntimeException("Can't delete file"))
            messageLiveData.postValue(msg)
        }
        refresh()
    }

    fun restoreBackup(listener: TaskListener<Unit>) {
        // With no group loaded, the listener gets onCancel and no task is started.
        val data = backupLiveData.value ?: run {
            listener.onCancel()
            return
        }
        repository.taskManager.executeUnique(object : CoroutineTask<Unit>() {
            override fun getTag(): String = "read"
            override fun onError(e: Throwable) {
                super.onError(e)
                ErrorLogger.log(e)
                val msg = UiEvent.Error(RuntimeException("Can't restore from backup"))
                messageLiveData.postValue(msg)
            }

            override suspend fun doInBackground() {
                // The old alarms must be cancelled while the current rows can still be read; once
                // saveNoteGroup overwrites the rows, addAlarms reads the restored rows and
                // schedules their alarms.
                cancelAlarms(noteId)
                repository.noteDatabase.saveNoteGroup(data, noteId, folderId)
                addAlarms(noteId)
            }
        }, listener)
    }

    fun loadFiles() {
        repository.taskManager.executeUnique(object : CoroutineTask<List<File>>() {
            override fun getTag(): String = "files"
            override suspend fun doInBackground(): List<File> {
                val files = ArrayList<File>()
                // Also list the .txt files kept in the NoteToDo folder on external storage
                try {
                    // This is a folder on shared external storage, so any failure here is
                    // swallowed and the app's own backup directory is still listed.
                    val dir = File(Environment.getExternalStorageDirectory().toString() + File.separator + "NoteToDo")
                    if (dir.exists()) {
                        dir.listFiles()?.let { children ->
                            for (file in children) {
                                val fName = file.name.lowercase()
                                // Names are lowercased first, so "A.TXT" matches. The check is a
                                // plain suffix test, so a name like "notetxt" is also listed.
                                if (fName.endsWith("txt")) {
                                    files.add(file)
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {

                }
                getBackupDir().listFiles()?.let { children ->
                    for (file in children) {
                        val fName = file.name.lowercase()
                        // The backup directory accepts both formats that ReadBackupFileTask can
                        // parse.
                        if (fName.endsWith("txt") || fName.endsWith("json")) {
                            files.add(file)
                        }
                    }
                }
                // Newest files first
                files.sortWith { left, right ->
                    right.lastModified().compareTo(left.lastModified())
                }
                return files
            }
        }, object : TaskListener<List<File>> {
            override fun onResult(result: List<File>) {
                fileListLiveData.postValue(result)
            }
        })
    }

    /**
     * Reads the group as it is currently stored in the database, not from a file.
     */
    private class ReadBackupTask(private val noteIndex: Int, private val model: BackupViewModel) : CoroutineTask<NoteGroup?>() {

        override suspend fun doInBackground(): NoteGroup? {
            return model.repository.noteDatabase.getNoteGroup(noteIndex)
        }

        override fun getTag(): String = "read_$noteIndex"
    }

    private class ReadBackupFileTask(private val file: File) : CoroutineTask<NoteGroup?>() {

        override fun getTag(): String = "read"

        /**
         * The extension is compared without case, so "b.JSON" goes through JSONObject and "a.txt"
         * uses the String constructor. Empty content, or any other extension such as the empty one
         * of "notetxt", returns null.
         */
        override suspend fun doInBackground(): NoteGroup? {
            AppDirs.readFile(file).let { json ->
                if (!json.isNullOrEmpty()) {
                    val name = file.extension
                    if (name.equals("txt", ignoreCase = true)) {
                        return NoteGroup(json)
                    }
                    if (name.equals("json", ignoreCase = true)) {
                        val obj = JSONObject(json)
                        return NoteGroup(obj)
                    }
                }
            }
            return null
        }
    }

    /**
     * Each item with an alarm has its stored JSON turned into an Alarm and scheduled with the
     * application context.
     */
    private fun addAlarms(noteId: Int) {
        val alarms = repository.noteDatabase.getItemsWithAlarm(noteId)
        for (item in alarms) {
            val sdkAlarm = Alarm.fromJson(item.getAlarm())
            AlarmHelper.getInstance().scheduleReminderWithPin(AppInitializer.getInstance().appContext, sdkAlarm)
        }
    }

    /**
     * This mirrors addAlarms but cancels both the alarm and its notification.
     */
    private fun cancelAlarms(noteId: Int) {
        val alarms = repository.noteDatabase.getItemsWithAlarm(noteId)
        for (item in alarms) {
            val sdkAlarm = Alarm.fromJson(item.getAlarm())
            AlarmHelper.getInstance().cancelAlarmAndNotification(AppInitializer.getInstance().appContext, sdkAlarm)
        }
    }

    /**
     * Both loads run as separate tasks, so the file list and backupLiveData can update in either
     * order.
     */
    private fun refresh() {
        loadFiles()
        loadBackup(noteId)
    }

    fun getBackupDir(): File {
        // Backups go in a "NoteToDo" subfolder of the app's cache directory; the !! throws if the
        // application context is still null.
        return AppDirs.getAppCacheDir(AppInitializer.getInstance().appContext!!, "NoteToDo")
    }

    companion object

}
