package com.alravia.notewidgetold.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import app.base.AppInitializer
import app.core.AppCore
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.view.activity.ItemActivity
import com.alravia.notewidgetold.view.activity.TitleActivity

/**
 * The home-screen widget: one page of notes per widget, in the style chosen for it. The title
 * opens the page screen; the rows come from WidgetService and open the item screen.
 */
class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            refresh(appWidgetId)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val prefs = AppInitializer.getCoreAs(AppCore::class.java).widgetPrefs
        for (appWidgetId in appWidgetIds) {
            prefs.resetWidget(appWidgetId)
        }
    }

    companion object {

        private fun context(): Context = AppInitializer.getInstance().appContext!!

        /**
         * Shows the widget from scratch; the page's table is created first when it does not exist.
         */
        @JvmStatic
        fun refresh(appWidgetId: Int) {
            AppInitializer.getCoreAs(AppCore::class.java).noteDatabase.createDefaultTable(appWidgetId)
            notifyChanged(appWidgetId)
        }

        /**
         * The page or the widget's style changed: the whole widget is pushed again (the host
         * keeps it for a later start) and its rows are reloaded.
         */
        @JvmStatic
        fun notifyChanged(appWidgetId: Int) {
            val context = context()
            val manager = AppWidgetManager.getInstance(context)
            manager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId))
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list)
        }

        /**
         * An item changed: the rows are shown again.
         */
        @JvmStatic
        fun updateWidget(appWidgetId: Int) {
            AppWidgetManager.getInstance(context()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list)
        }

        @JvmStatic
        fun getWidgetIds(context: Context): IntArray =
            AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, WidgetProvider::class.java))

        private fun buildViews(context: Context, appWidgetId: Int): RemoteViews {
            val core = AppInitializer.getCoreAs(AppCore::class.java)
            val page = core.widgetPrefs.getPageNumber(appWidgetId)
            val views = RemoteViews(context.packageName, core.widgetPrefs.getColorScheme(appWidgetId).widgetLayoutId)
            views.setTextViewText(R.id.widget_title, core.noteDatabase.getNoteName(page))

            val title = Intent(context, TitleActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("page_number", page)
            views.setOnClickPendingIntent(
                R.id.widget_title,
                PendingIntent.getActivity(context, appWidgetId, title, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )

            // The rows' service intent differs per widget (its data), so each widget gets its
            // own factory.
            val rows = Intent(context, WidgetService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            rows.data = Uri.parse(rows.toUri(Intent.URI_INTENT_SCHEME))
            views.setRemoteAdapter(R.id.widget_list, rows)
            // Each row fills in item_id, the widget, the page and action_mark.
            val item = Intent(context, ItemActivity::class.java)
            views.setPendingIntentTemplate(
                R.id.widget_list,
                PendingIntent.getActivity(context, appWidgetId, item, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            )
            return views
        }
    }
}
