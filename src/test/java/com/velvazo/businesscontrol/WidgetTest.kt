/*
 * Creates a widget instance through Robolectric's shadow AppWidgetManager and reads its four text
 * lines from the rendered view. It then signs in through the harness, waits for the title to
 * change and checks the new figures. Finally it clicks the widget root and checks which activity
 * that starts.
 */
package com.velvazo.businesscontrol

import android.appwidget.AppWidgetManager
import android.widget.TextView
import com.velvazo.businesscontrol.ui.MainActivity
import com.velvazo.businesscontrol.widget.BusinessKpiWidgetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home-screen widget shows its defaults, then the figures the shell saves from a bootstrap. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @After
    fun tearDown() = AppHarness.closeAll()

    @Test
    fun widgetShowsDefaultsThenTheBootstrapFigures() {
        val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val id = widgets.createWidget(BusinessKpiWidgetProvider::class.java, R.layout.widget_business_kpi)
        // Each call fetches the widget's view again through getViewFor, so a call made after the
        // provider re-renders sees the new texts rather than the first ones.
        fun lines() = listOf(R.id.widget_title, R.id.widget_subtitle, R.id.widget_primary, R.id.widget_secondary)
            .map { widgets.getViewFor(id).findViewById<TextView>(it)!!.text.toString() }
        assertEquals(listOf("Business Control", "Tap Refresh or open app", "Today Sales: --", "Approvals: --"), lines())

        AppHarness.signedIn()
        // Only the title is polled; the full four-line comparison runs once the title shows the
        // figures have arrived.
        AppHarness.waitFor { lines()[0] == "Sunrise Bakery" }
        // These figures match what LocalBackend's bootstrap computes from its two seeded orders
        // dated today: 240 + 90 = 330, with ordersToday 2.
        assertEquals(listOf("Sunrise Bakery", "BAKERY • sunrise", "Today's Sales: ₹330", "Today: ₹330 (2)"), lines())

        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget_root)!!.performClick()
        // nextStartedActivity takes the next intent recorded by the shadow application, which here
        // is the one the widget click fired.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }
}
