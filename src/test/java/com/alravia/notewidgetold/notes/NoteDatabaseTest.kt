/*
 * Checks the page tables directly through the note database. It covers a new page's default name
 * and row count, creating a page again without losing its contents, an upgrade from a version-1
 * file, and compacting after a row is cleared.
 */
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

    /**
     * Every row's title in order, blanks included, with a null title read as the empty string.
     */
    private fun texts(page: Int) = db.loadNotes(page, false).map { it.title.orEmpty() }

    @Test
    fun newPageHasItsNameAndBlankRowsAndAnExistingOneIsKept() {
        AppStart.start()
        val id = Notes.place("milk")
        val page = Notes.page(id)
        assertEquals("Note", db.getNoteName(page))
        // A new page has 100 rows: "milk" in row 1 and 99 blanks.
        assertEquals(listOf("milk") + List(99) { "" }, texts(page))
        db.setTableName("Shopping", page)
        // Called again for a page that already exists, it keeps both the renamed title and the
        // rows.
        db.createDefaultTable(id)
        assertEquals("Shopping", db.getNoteName(page))
        assertEquals("milk", texts(page)[0])
    }

    @Test
    fun upgradeFromVersionOneAddsTheAlarmColumn() {
        // Writes a version-1 file with the old columns and no alarm column before the app starts,
        // so the start must upgrade it; a value of 1 reads as checked.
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
        // Item 1 is found by its alarm only if the upgrade added the column that the save writes
        // to.
        assertEquals(listOf(1), db.getItemsWithAlarm(1).map { it.itemId })
    }

    @Test
    fun refillAfterRemovingMovesTheItemsUpAndKeepsTheName() {
        AppStart.start()
        val page = Notes.page(Notes.place("milk", "bread", "eggs"))
        db.setTableName("Shopping", page)
        db.clearNoteText(page, 1)
        // Clearing row 1 and refilling moves bread and eggs up to rows 1 and 2. The page stays at
        // 100 rows, 2 filled and 98 blank, and keeps its name.
        db.refillNotes(page)
        assertEquals(listOf("bread", "eggs") + List(98) { "" }, texts(page))
        assertEquals("Shopping", db.getNoteName(page))
    }
}
