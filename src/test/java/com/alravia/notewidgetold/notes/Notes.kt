package com.alravia.notewidgetold.notes

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.base.AppInitializer
import app.core.AppCore
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.model.database.Note
import com.alravia.notewidgetold.widget.WidgetProvider
import com.alravia.notewidgetold.widget.WidgetService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** What the tests of the notes area share: the app's core, a placed widget and what it shows. */
object Notes {
    val app get() = RuntimeEnvironment.getApplication()
    val core: AppCore get() = AppInitializer.getCoreAs(AppCore::class.java)
    val db get() = core.noteDatabase
    val prefs get() = core.widgetPrefs
    val manager get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Places a widget as the host does; the page the app gives it gets [items] in rows 1 on. */
    fun place(vararg items: String): Int {
        val id = manager.createWidget(WidgetProvider::class.java, R.layout.widget_line_green)
        items.forEachIndexed { i, text -> db.saveNote(page(id), Note(i + 1, text, 0, null, null)) }
        WidgetProvider.notifyChanged(id)
        return id
    }

    /** The page the app keeps for the widget. */
    fun page(id: Int) = prefs.getPageNumber(id)

    /** Taps the row's text ([position]) in the widget's list as the host shows it; gives the intent the tap starts. */
    fun tapRow(id: Int, position: Int): Intent {
        val rows = remoteRows(id)
        val list = manager.getViewFor(id).findViewById<ListView>(R.id.widget_list)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(p: Int) = rows[p]
            override fun getItemId(p: Int) = p.toLong()
            override fun getView(p: Int, convert: View?, parent: ViewGroup) = rows[p].apply(app, parent)
        }
        list.measure(480, 4000)
        list.layout(0, 0, 480, 4000)
        list.getChildAt(position).findViewById<View>(R.id.item_text).performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** Starts the screen that the widget's title opens when tapped. */
    fun <T : Activity> open(cls: Class<T>, id: Int): ActivityController<T> {
        manager.getViewFor(id).findViewById<View>(R.id.widget_title).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }


    /** Answers the confirmation the screen shows: yes or no. */
    fun confirm(yes: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }


    fun title(id: Int): CharSequence = manager.getViewFor(id).findViewById<TextView>(R.id.widget_title).text

    /** The rows the widget's list shows, with their text, as the host gets them from the service. */
    fun rows(id: Int): List<TextView> =
        remoteRows(id).map { it.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.item_text) }

    private fun remoteRows(id: Int): List<RemoteViews> {
        val intent = Intent(app, WidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val factory = Robolectric.buildService(WidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        factory.onDataSetChanged()
        // The host's list adapter marks each row as a collection item, which takes fill-in intents.
        return (0 until factory.count).map {
            factory.getViewAt(it).apply { RemoteViews::class.java.getMethod("addFlags", Int::class.java).invoke(this, 2) }
        }
    }

    fun texts(id: Int) = rows(id).map { it.text.toString() }.filter { it.isNotEmpty() }
}
