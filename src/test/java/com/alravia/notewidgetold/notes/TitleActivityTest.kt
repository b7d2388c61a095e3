/*
 * Opens the page screen by tapping a placed widget's title, with "milk", "bread" and "eggs" in
 * rows 1 to 3 and bread's flag toggled so it counts as checked. Tests rename the page, delete
 * checked items, clear the list or cancel the clearing, then read the widget's title and rows. One
 * test feeds billing responses straight into the screen and reads its private info animator by
 * reflection. A change finishes the screen asynchronously, so tests wait for it to be finishing
 * before they read the widget.
 */
package com.alravia.notewidgetold.notes

import android.animation.Animator
import android.app.AlarmManager
import android.widget.EditText
import app.billing.task.MainTask
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.model.database.Alarm
import com.alravia.notewidgetold.model.database.Note
import com.alravia.notewidgetold.notes.Notes.confirm
import com.alravia.notewidgetold.notes.Notes.db
import com.alravia.notewidgetold.notes.Notes.open
import com.alravia.notewidgetold.notes.Notes.place
import com.alravia.notewidgetold.notes.Notes.texts
import com.alravia.notewidgetold.notes.Notes.title
import com.alravia.notewidgetold.view.activity.TitleActivity
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.Frequency
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppStart
import testing.AppStart.await
import java.util.Date

/** The page screen, opened from the widget's title. */
@RunWith(RobolectricTestRunner::class)
class TitleActivityTest {

    private var id = 0
    private var page = 0
    private lateinit var screen: TitleActivity

    @Before
    fun setUp() {
        AppStart.start()
        id = place("milk", "bread", "eggs")
        page = Notes.page(id)
        // Toggling item 2 marks bread as checked, so delete-checked has exactly one item to
        // remove.
        db.toggleNoteFlag(page, 2)
        screen = open(TitleActivity::class.java, id).get()
    }

    private fun tap(button: Int) = AppStart.tap(screen.findViewById(button))

    @Test
    fun renamedPageIsShownByTheWidget() {
        val field = screen.findViewById<EditText>(R.id.title_edit_text)
        assertEquals("Note", field.text.toString())
        field.setText("Shopping")
        tap(R.id.ok_button)
        await { screen.isFinishing }
        assertEquals("Shopping", title(id))
    }

    @Test
    fun deleteCheckedKeepsTheUncheckedItemsAndTheirReminders() {
        // One hour ahead, rounded down to a whole minute: if now + 3_600_000 is 1_000_030_500,
        // that is 16667 whole minutes, so 1_000_020_000.
        val time = (System.currentTimeMillis() + 3_600_000) / 60_000 * 60_000
        // The reminder belongs to item 3 of this page and widget. It is both stored in the row and
        // scheduled, so the test can see both follow the item.
        val reminder = Alarm("Note", "eggs", Date(time), Frequency.ONCE).apply { itemId = 3; pageNumber = page; appWidgetId = id }
        db.saveNote(page, Note(3, "eggs", 0, null, reminder.toJsonString()))
        AlarmHelper.getInstance().scheduleReminder(Notes.app, reminder)

        tap(R.id.delete_checked_button)
        confirm(true)
        await { screen.isFinishing }
        // With bread gone, eggs moves up to row 2 and the numbering follows the rows.
        assertEquals(listOf("1. milk", "2. eggs"), texts(id))
        assertEquals("Note", title(id))
        // The stored reminder now names item 2, and the one scheduled alarm keeps its original
        // time.
        assertEquals(2, Alarm.fromJson(db.getNoteById(page, 2).alarm)!!.itemId)
        val alarms = shadowOf(Notes.app.getSystemService(AlarmManager::class.java))
        assertEquals(listOf(time), alarms.scheduledAlarms.map { it.triggerAtTime })
    }

    @Test
    fun theInfoButtonKeepsOnePulseAsBillingResponsesArrive() {
        // The animator field is private, so it is read by reflection.
        val pulse = TitleActivity::class.java.getDeclaredField("infoAnimator").apply { isAccessible = true }
        val response = MainTask.TaskResponse(MainTask.RequestType.OPTIONAL_BILLING, Notes.core.getPurchaseManager())
        screen.handleResponse(response)
        val running = pulse.get(screen) as Animator
        assertTrue(running.isRunning)
        screen.handleResponse(response)
        // A second response leaves the same animator in place rather than starting another.
        assertSame(running, pulse.get(screen))
    }

    @Test
    fun clearListEmptiesThePage() {
        tap(R.id.clear_list_button)
        confirm(true)
        await { screen.isFinishing }
        assertEquals(emptyList<String>(), texts(id))
        // All rows are blank, but the page still has its 100 rows.
        assertEquals(100, Notes.rows(id).size)
    }

    @Test
    fun cancelledConfirmationChangesNothing() {
        tap(R.id.clear_list_button)
        confirm(false)
        // Lets queued work run, so any change wrongly started would show before the checks.
        AppStart.settle()
        assertFalse(screen.isFinishing)
        assertEquals(listOf("1. milk", "2. bread", "3. eggs"), texts(id))
    }
}
