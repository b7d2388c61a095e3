/*
 * Covers what a placed widget shows and the ways a user changes it: the style chooser started for
 * a new widget, rows typed through the item editor, marking an item and pinning a widget from the
 * app. Widgets are created on the shadow widget manager. place saves items into the page the app
 * assigns, while placeStyled goes through the chooser as the host does for a new widget. The mark
 * helper builds the row intent with an action_mark of 1, so the item editor finishes at once and
 * hands the change to a started service, which the test runs by hand.
 */
package com.alravia.notewidgetold.notes

import com.alravia.notewidgetold.widget.WidgetProvider
import android.appwidget.AppWidgetManager
import com.alravia.notewidgetold.widget.WidgetPinnedReceiver
import android.app.Activity
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import app.widget.theme.WidgetTheme
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.helper.MarkService
import com.alravia.notewidgetold.notes.Notes.app
import com.alravia.notewidgetold.notes.Notes.db
import com.alravia.notewidgetold.notes.Notes.page
import com.alravia.notewidgetold.notes.Notes.place
import com.alravia.notewidgetold.notes.Notes.prefs
import com.alravia.notewidgetold.notes.Notes.rows
import com.alravia.notewidgetold.notes.Notes.tapRow
import com.alravia.notewidgetold.notes.Notes.texts
import com.alravia.notewidgetold.notes.Notes.title
import com.alravia.notewidgetold.view.activity.ConfigActivity
import com.alravia.notewidgetold.view.activity.ItemActivity
import com.alravia.notewidgetold.view.activity.TitleActivity
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppStart

/** The widget: what a placed widget shows, its style chooser and marking items from it. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    @Before
    fun setUp() {
        AppStart.start()
    }

    @Test
    fun placedWidgetShowsItsPageTitleAndItems() {
        // A fresh page is named "Note"; items are numbered by row, and the list has 100 rows,
        // blanks included.
        val id = place("milk", "bread")
        assertEquals("Note", title(id))
        assertEquals(listOf("1. milk", "2. bread"), texts(id))
        assertEquals(100, rows(id).size)
    }

    /**
     * Starts the style chooser with the widget's id, as the host does after placing a widget.
     */
    private fun configure(id: Int) = Robolectric.buildActivity(
        ConfigActivity::class.java, Intent(app, ConfigActivity::class.java).putExtra(EXTRA_APPWIDGET_ID, id)
    ).setup()

    @Test
    fun chosenStyleIsSavedAndReturnsTheWidgetId() {
        val id = place()
        val activity = configure(id).get()
        val list = activity.findViewById<RecyclerView>(R.id.style_recyclerview)
        // Clicks the row at the theme's position, so the list's order has to match the theme
        // order.
        list.findViewHolderForAdapterPosition(WidgetTheme.BLUE.ordinal)!!.itemView.performClick()

        assertEquals(WidgetTheme.BLUE, prefs.getColorScheme(id))
        assertTrue(activity.isFinishing)
        // The result is OK and carries the widget id back, which the host needs in order to keep
        // the widget; a toast tells the user to drag it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0))
        assertEquals(app.getString(R.string.drag_widget), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backingOutOfTheStyleChooserCancels() {
        val id = place()
        val activity = configure(id).get()
        activity.onBackPressedDispatcher.onBackPressed()
        // Backing out reports a cancel, still with the widget id, and the scheme stays at its
        // default green.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0))
        assertEquals(WidgetTheme.GREEN, prefs.getColorScheme(id))
    }

    /** A widget placed through the style chooser, as the host starts it for a new widget. */
    private fun placeStyled(style: WidgetTheme): Int {
        // Unlike place, this writes no items; the page comes from the chooser flow alone.
        val id = Notes.manager.createWidget(WidgetProvider::class.java, R.layout.widget_line_green)
        val list = configure(id).get().findViewById<RecyclerView>(R.id.style_recyclerview)
        list.findViewHolderForAdapterPosition(style.ordinal)!!.itemView.performClick()
        return id
    }

    /** Types [text] into the row as a user does: the row's tap opens the item editor. */
    private fun type(id: Int, position: Int, text: String) {
        // The intent comes from tapping the row's text in the widget's list, so it carries the
        // fill-in extras that row sets.
        val screen = Robolectric.buildActivity(ItemActivity::class.java, tapRow(id, position)).setup().get()
        // Lets the editor load before the field is overwritten.
        AppStart.settle()
        screen.findViewById<EditText>(R.id.item_edit_text).setText(text)
        AppStart.tap(screen.findViewById(R.id.ok_button))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun eachWidgetShowsItsOwnPage() {
        val first = placeStyled(WidgetTheme.GREEN)
        val second = placeStyled(WidgetTheme.BLUE)
        type(first, 0, "milk")
        type(second, 0, "tea")
        // Typing into row 0 of each widget lands in row 1 of that widget's own page.
        assertEquals(listOf("1. milk"), texts(first))
        assertEquals(listOf("1. tea"), texts(second))

        val page = Notes.open(TitleActivity::class.java, first).get()
        AppStart.tap(page.findViewById(R.id.clear_list_button))
        Notes.confirm(true)
        AppStart.await { page.isFinishing }
        // Clearing the first widget's page leaves the second's item in place.
        assertEquals(emptyList<String>(), texts(first))
        assertEquals(listOf("1. tea"), texts(second))
    }

    /** Taps an item's mark as the widget's row does: ItemActivity hands it on to MarkService. */
    private fun mark(id: Int, item: Int) {
        val row = Intent(app, ItemActivity::class.java).putExtra("item_id", item)
            .putExtra(EXTRA_APPWIDGET_ID, id).putExtra("page_number", page(id)).putExtra("action_mark", 1)
        val activity = Robolectric.buildActivity(ItemActivity::class.java, row).setup().get()
        // With a mark action the editor closes during setup and only starts the service.
        assertTrue(activity.isFinishing)
        val service = Robolectric.buildService(MarkService::class.java, shadowOf(activity).nextStartedService)
            .create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun pinnedWidgetIsRequestedFromTheAppAndSetUpOnReceipt() {
        val manager = Notes.manager
        manager.setRequestPinAppWidgetSupported(true)
        // With pinning supported the request succeeds; the host then delivers the new id to the
        // receiver.
        assertTrue(WidgetPinnedReceiver.requestPinWidget())
        val id = manager.createWidget(WidgetProvider::class.java, R.layout.widget_line_green)
        WidgetPinnedReceiver().onReceive(app, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        assertEquals("Note", title(id))
        // After receipt the widget shows its page title, and the app records that a widget was
        // added.
        assertTrue(WidgetPinnedReceiver.isWidgetAdded(app))
    }

    @Test
    fun markTogglesTheItem() {
        val id = place("milk", "bread")
        mark(id, 2)
        assertTrue(db.getNoteById(page(id), 2).isChecked)
        // Row index 1 is item 2: marking once strikes its text through, and marking again clears
        // the flag.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, rows(id)[1].paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        mark(id, 2)
        assertEquals(0, rows(id)[1].paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
    }

    @Test
    fun markWithDeleteOnFlyRemovesTheItem() {
        val id = place("milk", "bread")
        prefs.setDeleteOnFling(id, true)
        // With delete on fling, marking item 1 empties it instead of checking it; bread keeps
        // number 2 because rows do not move up.
        mark(id, 1)
        assertEquals(listOf("2. bread"), texts(id))
    }
}
