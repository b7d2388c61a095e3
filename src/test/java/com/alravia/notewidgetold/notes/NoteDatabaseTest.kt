package com.alravia.notewidgetold.notes

import android.database.sqlite.SQLiteDatabase
import com.alravia.notewidgetold.model.database.Note
import com.alravia.notewidgetold.notes.Notes.app
import com.alravia.notewidgetold.notes.Notes.db
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppStart

/** The page tables' rules that the widget and the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class NoteDatabaseTest {

    private fun texts(page: Int) = db.loadNotes(page, false).map { it.title.orEmpty() }

    @Test
    fun newPageHasItsNameAndBlankRowsAndAnExistingOneIsKept() {
        AppStart.start()
        val id = Notes.place(4, "milk")
        assertEquals("Note", db.getNoteName(4))
        assertEquals(listOf("milk") + List(99) { "" }, texts(4))
        db.setTableName("Shopping", 4)
        Notes.prefs.setPageNumber(id + 1, 4)
        db.createDefaultTable(id + 1)
        assertEquals("Shopping", db.getNoteName(4))
        assertEquals("milk", texts(4)[0])
    }

    @Test
    fun upgradeFromVersionOneAddsTheAlarmColumn() {
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("note_base.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE note_table_1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, value INTEGER DEFAULT 0, date TEXT, name TEXT)")
            it.execSQL("INSERT INTO note_table_1 (text, value, name) VALUES ('milk', 1, 'Old list')")
            it.version = 1
        }
        AppStart.start()
        val note = db.getNoteById(1, 1)
        assertEquals("milk", note.title)
        assertEquals(true, note.isChecked)
        assertEquals("Old list", db.getNoteName(1))
        db.saveNote(1, Note(1, "milk", 0, null, "{}"))
        assertEquals(listOf(1), db.getItemsWithAlarm(1).map { it.itemId })
    }

    @Test
    fun refillAfterRemovingMovesTheItemsUpAndKeepsTheName() {
        AppStart.start()
        Notes.place(1, "milk", "bread", "eggs")
        db.setTableName("Shopping", 1)
        db.clearNoteText(1, 1)
        db.refillNotes(1)
        assertEquals(listOf("bread", "eggs") + List(98) { "" }, texts(1))
        assertEquals("Shopping", db.getNoteName(1))
    }
}
