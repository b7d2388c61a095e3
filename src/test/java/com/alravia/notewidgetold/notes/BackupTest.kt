/*
 * Robolectric tests of BackupActivity opened for a widget and a page. The tests export a page's
 * notes to a file, import a file into another page, and delete files from the list. setUp places a
 * page with two notes, a title and one flagged note. Each test then drives the screen through
 * taps, popup menus and the confirmation that confirm answers. List checks wait with await, since
 * the file list fills asynchronously.
 */
package com.alravia.notewidgetold.notes

import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import android.os.Looper
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.notes.Notes.app
import com.alravia.notewidgetold.notes.Notes.confirm
import com.alravia.notewidgetold.notes.Notes.db
import com.alravia.notewidgetold.notes.Notes.page
import com.alravia.notewidgetold.notes.Notes.place
import testing.AppStart.tap
import com.alravia.notewidgetold.notes.Notes.texts
import com.alravia.notewidgetold.notes.Notes.title
import com.alravia.notewidgetold.view.activity.settings.BackupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import testing.AppStart
import testing.AppStart.await

/** Page backups, as the page screen opens them (widget and page). */
@RunWith(RobolectricTestRunner::class)
class BackupTest {

    /**
     * The widget id that place returns in setUp; page(id) gives its page.
     */
    private var id = 0

    @Before
    fun setUp() {
        AppStart.start()
        id = place("milk", "bread")
        db.setTableName("Shopping", page(id))
        // Note 2 is flagged here so the import test can find it checked in the copy.
        db.toggleNoteFlag(page(id), 2)
    }

    private fun open(widget: Int, page: Int): BackupActivity {
        val intent = Intent(app, BackupActivity::class.java).putExtra(EXTRA_APPWIDGET_ID, widget).putExtra("page_number", page)
        return Robolectric.buildActivity(BackupActivity::class.java, intent).setup().get()
    }

    private fun BackupActivity.files() = findViewById<RecyclerView>(R.id.files_recyclerview)

    /**
     * Taps export and waits until the list holds the given count of files.
     */
    private fun BackupActivity.export(count: Int) {
        tap(findViewById(R.id.backup_export_button))
        await { files().adapter!!.itemCount == count }
        Thread.sleep(2)
    }

    /** The row's view (or its menu button) after the list has been laid out. */
    private fun BackupActivity.row(position: Int) = files().run {
        // Measured and laid out first, since a RecyclerView has no view holders to find until it
        // is laid out.
        measure(480, 800); layout(0, 0, 480, 800)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun choose(item: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's item listener directly with the chosen item, then idles the main
        // looper to run what it posted.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun exportThenImportIntoAnotherPageGivesTheSameItems() {
        open(id, page(id)).export(1)
        assertEquals(app.getString(R.string.backup_created), ShadowToast.getTextOfLatestToast())

        val other = place("tea")
        val screen = open(other, page(other))
        await { screen.files().adapter!!.itemCount == 1 }
        // Clicking the row loads the file's preview, which starts with the exported page's title.
        screen.row(0).performClick()
        val preview = screen.findViewById<TextView>(R.id.note_text_view)
        await { preview.text.startsWith("Shopping") }
        tap(screen.findViewById(R.id.backup_import_button))
        confirm(true)
        await { screen.isFinishing }
        assertEquals("Shopping", title(other))
        assertEquals(texts(id), texts(other))
        // The flag set in setUp survives the export and the import.
        assertTrue(db.getNoteById(page(other), 2).isChecked)
    }

    @Test
    fun deleteFileAndDeleteAllEmptyTheList() {
        val screen = open(id, page(id))
        screen.export(1)
        screen.export(2)
        // Row 0's menu button opens the menu for a single file. A long click on a row opens the
        // menu that has delete_all.
        screen.row(0).findViewById<android.view.View>(R.id.file_image_button).performClick()
        choose(R.id.delete_popup_menu)
        confirm(true)
        await { screen.files().adapter!!.itemCount == 1 }

        screen.export(2)
        screen.row(1).performLongClick()
        choose(R.id.delete_all)
        confirm(true)
        await { screen.files().adapter!!.itemCount == 0 }
    }

    @Test
    fun cancelledConfirmationKeepsTheFiles() {
        val screen = open(id, page(id))
        screen.export(1)
        screen.row(0).performLongClick()
        choose(R.id.delete_all)
        // Declining leaves the one file in place and the screen open.
        confirm(false)
        AppStart.settle()
        assertEquals(1, screen.files().adapter!!.itemCount)
        assertFalse(screen.isFinishing)
    }
}
