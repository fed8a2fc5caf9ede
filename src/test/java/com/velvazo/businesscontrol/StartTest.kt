/*
 * Runs under Robolectric with native graphics mode, so the saved PNG holds the rendered pixels.
 * The settings are pointed at the backend before the activity is launched, and the harness helpers
 * read that started activity.
 */
package com.velvazo.businesscontrol

import com.velvazo.businesscontrol.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start: MainActivity against the local backend; prints the screen's texts, saves a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @After
    fun tearDown() = AppHarness.closeAll()

    @Test
    fun startsOnTheLoginScreen() {
        AppHarness.pointSettingsAtBackend()
        val activity: MainActivity = AppHarness.launch().get()
        val texts = AppHarness.texts(activity)
        println("TEXTS: $texts")
        AppHarness.screenshot(activity, "target/screen.png")
        // containsAll ignores order and any extra texts, so other labels on the screen do not fail
        // the check.
        assertTrue(texts.containsAll(listOf("Email", "Password", "Sign in")))
    }
}
