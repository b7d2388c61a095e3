/*
 * Drives the item editor through Robolectric the way a widget row starts it, then checks the page
 * database and the rows the widget's list service builds. Each test starts the app afresh,
 * registers a subscription product and waits until billing reports the feature as not unlocked, so
 * the locked path is the default. A widget with "milk" and "bread" in rows 1 and 2 is then placed.
 * The editor helper builds the row's intent from that widget's id and page. The reminder helper
 * records a purchase and grants notification and exact-alarm permission before it taps the alarm
 * button.
 */
package com.alravia.notewidgetold.notes

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Context
import android.content.Intent
import android.widget.EditText
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.model.database.Alarm
import com.alravia.notewidgetold.notes.Notes.app
import com.alravia.notewidgetold.notes.Notes.db
import com.alravia.notewidgetold.notes.Notes.page
import com.alravia.notewidgetold.notes.Notes.place
import testing.AppStart.tap
import com.alravia.notewidgetold.notes.Notes.texts
import com.alravia.notewidgetold.view.activity.AppPayWallActivity
import com.alravia.notewidgetold.view.activity.ItemActivity
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.StandInStore
import com.fenlavo.alarm.view.AlarmDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import res.ViewIds
import testing.AppStart
import testing.AppStart.await

/** The item editor, opened from a widget row. */
@RunWith(RobolectricTestRunner::class)
class ItemActivityTest {

    /**
     * Widget placed in setUp; its page number is looked up from it on each use.
     */
    private var id = 0

    @Before
    fun setUp() {
        AppStart.start()
        // The store must know the subscription product before the tests start; only the reminder
        // form records a purchase of it.
        StandInStore.addProducts(SkuDetails("subs_monthly", "subs", "€3.00", 3_000_000, "EUR", "P1M"))
        // Unpaid once the new process's billing has loaded (the previous test's purchase is gone).
        await { !Notes.core.features.isUnlocked(4) }
        id = place("milk", "bread")
    }

    /**
     * Carries the extras a widget row sets: item number, widget id, that widget's page and an
     * action_mark of 0, with which the editor stays open. The await returns only once the field
     * holds the item's text, so the helper suits items that have text, such as 1 or 2 here.
     */
    private fun edit(item: Int): ItemActivity {
        val row = Intent(app, ItemActivity::class.java).putExtra("item_id", item)
            .putExtra(EXTRA_APPWIDGET_ID, id).putExtra("page_number", page(id)).putExtra("action_mark", 0)
        val screen = Robolectric.buildActivity(ItemActivity::class.java, row).setup().get()
        await { field(screen).text.isNotEmpty() }
        return screen
    }

    private fun field(screen: ItemActivity) = screen.findViewById<EditText>(R.id.item_edit_text)

    @Test
    fun editedTextIsSavedAndShownByTheWidget() {
        // Item 2 is "bread"; after OK the widget shows it as "2. Bread", numbered by its row.
        val screen = edit(2)
        assertEquals("bread", field(screen).text.toString())
        field(screen).setText("Bread")
        tap(screen.findViewById(R.id.ok_button))
        assertTrue(screen.isFinishing)
        assertEquals(listOf("1. milk", "2. Bread"), texts(id))
    }

    @Test
    fun deleteEmptiesTheItem() {
        val screen = edit(1)
        tap(screen.findViewById(R.id.delete_button))
        assertTrue(screen.isFinishing)
        // Deleting row 1 blanks it rather than moving bread up: the widget filters out the blank,
        // bread keeps number 2, and the stored title is the empty string.
        assertEquals(listOf("2. bread"), texts(id))
        assertEquals("", db.getNoteById(page(id), 1).title)
    }

    @Test
    fun withoutExtrasTheScreenCloses() {
        // With no item, widget or page extras the editor has nothing to load and finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(ItemActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun lockedReminderOpensThePaywall() {
        val screen = edit(1)
        tap(screen.findViewById(R.id.alarm_button))
        // Without a purchase the alarm button starts the paywall screen instead of showing the
        // reminder form.
        assertEquals(AppPayWallActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** The reminder form of item 1, as a premium user opens it from the editor. */
    private fun reminderForm(): android.view.View {
        // The purchase must read as unlocked before the editor opens; otherwise the alarm button
        // leads to the paywall, as in the locked test.
        StandInStore.recordPurchase("subs_monthly")
        await { Notes.core.features.isUnlocked(4) }
        // Granted beforehand, so the pin and save tests do not run without these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val screen = edit(1)
        tap(screen.findViewById(R.id.alarm_button))
        val dialog = screen.fragmentManager.findFragmentByTag("AlarmDialogFragment") as AlarmDialogFragment
        // Runs the fragment manager's pending transactions so the dialog's view exists before it
        // is returned.
        screen.fragmentManager.executePendingTransactions()
        return dialog.view!!
    }

    @Test
    fun pinPostsTheOngoingNotificationAndUnpinRemovesIt() {
        val pin = reminderForm().findViewById<android.view.View>(ViewIds.pinButton)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        pin.performClick()
        // The first click posts one ongoing notification and the second removes it. Both arrive
        // asynchronously, hence the waits.
        await { notifications.allNotifications.size == 1 }
        pin.performClick()
        await { notifications.allNotifications.isEmpty() }
        // After unpinning, the stored reminder of item 1 is no longer marked ongoing.
        assertFalse(Alarm.fromJson(db.getNoteById(page(id), 1).alarm)!!.isOngoing)
    }

    @Test
    fun premiumReminderIsSavedAndScheduledExactly() {
        // Saving with the form's defaults stores the reminder and schedules it; scheduling may
        // land later, so the test waits for it.
        reminderForm().findViewById<android.view.View>(ViewIds.saveButton).performClick()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        await { alarms.peekNextScheduledAlarm() != null }

        val alarm = Alarm.fromJson(db.getNoteById(page(id), 1).alarm)!!
        // The title comes from the page name "Note" and the message from the item text "milk".
        assertEquals("Note", alarm.title)
        assertEquals("milk", alarm.message)
        val scheduled = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type)
        // This is a wake-up alarm set at the stored date. That date lies in the future and on a
        // whole minute, with a remainder of 0 modulo 60_000 ms: 1_000_020_000 passes, while
        // 1_000_030_500 would fail.
        assertEquals(alarm.date.time, scheduled.triggerAtTime)
        assertTrue(alarm.date.time > System.currentTimeMillis())
        assertEquals(0, alarm.date.time % 60_000)
    }
}
