/*
 * Home-screen widget with the active business's KPI lines that the shell saves in AppPrefs after
 * each bootstrap. Tapping it opens the app.
 */
package com.velvazo.businesscontrol.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.velvazo.businesscontrol.R
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import com.velvazo.businesscontrol.di.AppModule
import com.velvazo.businesscontrol.ui.MainActivity

class BusinessKpiWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        // Reads the four saved lines through a fresh AppPrefs built from the context, then
        // destructures them in title, subtitle, primary, secondary order.
        val (title, subtitle, primary, secondary) = AppPrefs(AppModule.provideSharedPreferences(context)).loadWidgetKpis()
        // One immutable intent with request code 0 opens MainActivity from every widget instance.
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        val views = RemoteViews(context.packageName, R.layout.widget_business_kpi).apply {
            setTextViewText(R.id.widget_title, title)
            setTextViewText(R.id.widget_subtitle, subtitle)
            setTextViewText(R.id.widget_primary, primary)
            setTextViewText(R.id.widget_secondary, secondary)
            setOnClickPendingIntent(R.id.widget_root, open)
        }
        // Every widget id receives the same views.
        manager.updateAppWidget(appWidgetIds, views)
    }

    companion object {
        /** Asks every placed widget to redraw from the saved KPI lines. */
        fun notifyUpdate(context: Context) {
            // Without a widget manager there is nothing to update.
            val manager = AppWidgetManager.getInstance(context) ?: return
            val ids = manager.getAppWidgetIds(ComponentName(context, BusinessKpiWidgetProvider::class.java))
            // Skips the broadcast when no widget is placed.
            if (ids.isEmpty()) return
            // An ACTION_APPWIDGET_UPDATE broadcast carrying the ids is routed by AppWidgetProvider
            // to onUpdate for those ids.
            context.sendBroadcast(
                Intent(context, BusinessKpiWidgetProvider::class.java)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids),
            )
        }
    }
}
