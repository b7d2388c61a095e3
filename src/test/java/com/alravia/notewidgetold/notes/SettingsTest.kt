/*
 * Opens the settings screen for the first of two placed widgets. It checks that toggles, font
 * size, colour and reset reach that widget's stored preferences and the rows its list service
 * builds, while the other widget keeps its defaults. setUp places "milk" and "bread" for the first
 * widget and "tea" for the second, then starts settings with the first widget's id. Child screens
 * are reached by tapping a row and building the activity from the intent the tap started.
 */
package com.alravia.notewidgetold.notes

import android.app.Activity
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import android.graphics.Color
import android.widget.SeekBar
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.notes.Notes.app
import com.alravia.notewidgetold.notes.Notes.place
import com.alravia.notewidgetold.notes.Notes.prefs
import com.alravia.notewidgetold.notes.Notes.rows
import testing.AppStart.tap
import com.alravia.notewidgetold.notes.Notes.texts
import com.alravia.notewidgetold.view.activity.settings.ColorActivity
import com.alravia.notewidgetold.view.activity.settings.FontSizeActivity
import com.alravia.notewidgetold.view.activity.settings.SettingsActivity
import com.larswerkman.holocolorpicker.ColorPicker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.AppStart

/** The widget's settings screens, as the page screen opens them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private var id = 0
    /**
     * Second widget, used only to check that changes stay with the first.
     */
    private var other = 0
    private lateinit var settings: ActivityController<SettingsActivity>

    @Before
    fun setUp() {
        AppStart.start()
        id = place("milk", "bread")
        other = place("tea")
        settings = Robolectric.buildActivity(
            SettingsActivity::class.java, Intent(app, SettingsActivity::class.java).putExtra(EXTRA_APPWIDGET_ID, id)
        ).setup()
    }

    /**
     * Taps a view of the settings screen by its id.
     */
    private fun tap(row: Int) = tap(settings.get().findViewById(row))

    /** The screen a settings row opens. */
    private fun <T : Activity> child(row: Int, cls: Class<T>): T {
        // The tap must start an activity of the expected class; its intent, with the extras
        // settings put on it, starts the child.
        tap(row)
        val intent = shadowOf(settings.get()).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun togglesAreStoredAndShownByTheWidget() {
        tap(R.id.numeric_checkbox)
        tap(R.id.single_line_button)
        // The stored values are read after the screen is paused, as when the user leaves it.
        settings.pause()
        assertEquals(false, prefs.isNumerateItems(id))
        // With numbering off the rows show bare text, and single line limits a row to one line.
        // The other widget still shows "1. tea".
        assertEquals(listOf("milk", "bread"), texts(id))
        assertEquals(1, rows(id)[0].maxLines)
        assertEquals(listOf("1. tea"), texts(other))
    }

    @Test
    fun fontSizeAndColourAreStoredForThatWidgetOnly() {
        // Moving the seek bar to 30 stores font size 30 and the row text is drawn at 30; picking
        // red sets the row colour. Neither child screen is closed before the checks.
        child(R.id.text_size_button, FontSizeActivity::class.java).findViewById<SeekBar>(R.id.font_progress_bar).progress = 30
        child(R.id.text_color_button, ColorActivity::class.java).findViewById<ColorPicker>(R.id.picker).color = Color.RED
        assertEquals(30, prefs.getFontSize(id))
        assertEquals(30f, rows(id)[0].textSize)
        assertEquals(Color.RED, rows(id)[0].currentTextColor)
        // The other widget keeps the default size 21 and its theme's item text colour.
        assertEquals(21f, rows(other)[0].textSize)
        assertEquals(prefs.getColorScheme(other).itemTextColor, rows(other)[0].currentTextColor)
    }

    @Test
    fun resetBringsTheDefaultsBack() {
        prefs.setFontSize(id, 40)
        prefs.setNumerateItems(id, false)
        prefs.setWidgetColor(id, 3)
        // Reset restores size 21 and numbering but leaves the widget colour at the 3 set above.
        tap(R.id.reset_settings)
        assertEquals(21f, rows(id)[0].textSize)
        assertEquals(listOf("1. milk", "2. bread"), texts(id))
        assertEquals(3, prefs.getWidgetColor(id))
    }
}
