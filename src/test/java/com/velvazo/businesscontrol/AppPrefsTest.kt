/*
 * Checks that AppPrefs keeps a session in the app's shared preferences file and clears it on
 * sign-out. Each prefs() call builds a new AppPrefs over that file, so every read goes through
 * storage rather than one instance's memory.
 */
package com.velvazo.businesscontrol

import android.content.Context
import com.velvazo.businesscontrol.data.prefs.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A saved session is read back by the next AppPrefs over the same preferences file; sign-out clears it. */
@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {
    private fun prefs() = AppPrefs(
        RuntimeEnvironment.getApplication().getSharedPreferences("business_control_prefs", Context.MODE_PRIVATE),
    )

    @Test
    fun sessionSurvivesANewInstanceUntilCleared() {
        // The token is saved with surrounding spaces and read back trimmed.
        prefs().saveSession(authToken = " tok-1 ", userEmail = "owner@x.test", userJson = "{}", activeSiteId = "s2")
        val again = prefs().settings.value
        assertEquals("tok-1", again.authToken)
        assertEquals("s2", again.activeSiteId)
        assertTrue(again.hasSession)

        prefs().clearSession()
        assertFalse(prefs().settings.value.hasSession)
        // Clearing the session keeps the stored email.
        assertEquals("owner@x.test", prefs().settings.value.userEmail)
    }
}
