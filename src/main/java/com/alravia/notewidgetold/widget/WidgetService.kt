package com.alravia.notewidgetold.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.TypedValue
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import app.base.AppInitializer
import app.core.AppCore
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.model.database.Note

/**
 * Gives a widget's list its rows: every row of the widget's page, drawn with the widget's
 * settings.
 */
class WidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        RowsFactory(applicationContext, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID))

    private class RowsFactory(private val context: Context, private val appWidgetId: Int) : RemoteViewsFactory {

        private var notes: List<Note> = emptyList()

        private val core get() = AppInitializer.getCoreAs(AppCore::class.java)

        override fun onCreate() {}

        override fun onDataSetChanged() {
            notes = core.noteDatabase.loadNotes(core.widgetPrefs.getPageNumber(appWidgetId), false)
        }

        override fun onDestroy() {}

        override fun getCount(): Int = notes.size

        /**
         * A filled row shows its number (when numbering is on) and text; its mark toggles it
         * (action_mark 1), its text opens the editor (action_mark 0). A blank row's mark does
         * nothing (action_mark 2).
         */
        override fun getViewAt(position: Int): RemoteViews {
            val prefs = core.widgetPrefs
            val theme = prefs.getColorScheme(appWidgetId)
            val note = notes[position]
            val text = note.getTitle().orEmpty()
            val views = RemoteViews(context.packageName, theme.itemLayoutId)

            views.setTextViewText(R.id.item_text, if (text.isNotEmpty() && prefs.isNumerateItems(appWidgetId)) "${position + 1}. $text" else text)
            views.setTextViewTextSize(R.id.item_text, TypedValue.COMPLEX_UNIT_SP, prefs.getFontSize(appWidgetId).toFloat())
            views.setTextColor(R.id.item_text, prefs.getFontColor(appWidgetId))
            views.setInt(R.id.item_text, "setMaxLines", if (prefs.getItemHeight(appWidgetId) == -1) 1 else Int.MAX_VALUE)
            val paint = Paint.ANTI_ALIAS_FLAG or if (note.isChecked()) Paint.STRIKE_THRU_TEXT_FLAG else 0
            views.setInt(R.id.item_text, "setPaintFlags", paint)
            views.setInt(
                R.id.item_mark, "setColorFilter",
                ContextCompat.getColor(context, if (note.isChecked()) theme.checkedColor else theme.uncheckedColor)
            )

            val page = prefs.getPageNumber(appWidgetId)
            views.setOnClickFillInIntent(R.id.item_text, rowIntent(note, page, 0))
            views.setOnClickFillInIntent(R.id.item_mark, rowIntent(note, page, if (text.isEmpty()) 2 else 1))
            return views
        }

        private fun rowIntent(note: Note, page: Int, action: Int) = Intent()
            .putExtra("item_id", note.getItemId())
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra("page_number", page)
            .putExtra("action_mark", action)

        override fun getLoadingView(): RemoteViews? = null

        override fun getViewTypeCount(): Int = 1

        override fun getItemId(position: Int): Long = notes[position].getItemId().toLong()

        override fun hasStableIds(): Boolean = true
    }
}
