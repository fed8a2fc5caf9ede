/*
 * Exercises sign-in, MCP-key entry and sign-out in a freshly launched MainActivity, with a local
 * backend started before each test. Nothing is signed in up front. Each test launches the
 * activity, then either drives the login form through semantics actions or calls LoginViewModel
 * directly, and checks the screen text and stored settings.
 */
package com.velvazo.businesscontrol

import androidx.lifecycle.ViewModelProvider
import com.velvazo.businesscontrol.ui.MainActivity
import com.velvazo.businesscontrol.ui.auth.LoginViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel
import com.velvazo.stubs.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in jobs in the running app against the local backend. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    @Before
    fun setUp() = AppHarness.pointSettingsAtBackend()

    @After
    fun tearDown() = AppHarness.closeAll()

    /**
     * Waits for loading to end rather than for a screen, so a failed sign-in returns too.
     */
    private fun signIn(activity: MainActivity, password: String): LoginViewModel {
        val vm = ViewModelProvider(activity)[LoginViewModel::class.java]
        vm.signIn(LocalBackend.OWNER_EMAIL, password, "", "")
        AppHarness.waitFor { !vm.state.value.isLoading }
        return vm
    }

    @Test
    fun emailSignInOpensTheShellAndSurvivesARestart() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.type(activity, "Email", LocalBackend.OWNER_EMAIL)
        AppHarness.type(activity, "Password", LocalBackend.OWNER_PASSWORD)
        AppHarness.click(activity, "Sign in")
        AppHarness.waitForText(activity, "Sunrise Bakery")
        val settings = activity.appPrefs.settings.value
        assertTrue(settings.authToken.isNotBlank())
        // Signing in as the owner stores a token and selects site s1.
        assertEquals("s1", settings.activeSiteId)

        // Relaunching reads the stored session, so the shell appears without the login form.
        controller.pause().stop().destroy()
        val again = AppHarness.launch().get()
        AppHarness.waitForText(again, "Sunrise Bakery")
        assertFalse("Sign in" in AppHarness.texts(again))
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val activity = AppHarness.launch().get()
        val vm = signIn(activity, "wrong")
        // The server's message reaches the view model state unchanged and is also shown on screen.
        assertEquals("Invalid email or password", vm.state.value.error)
        AppHarness.waitForText(activity, "Invalid email or password")
        assertTrue(activity.appPrefs.settings.value.authToken.isBlank())
    }

    @Test
    fun mcpKeySignInUsesMcpOnlyMode() {
        val activity = AppHarness.launch().get()
        // Switches the form to key entry. The settings are checked right after Continue, relying
        // only on the settling the click performs.
        AppHarness.click(activity, "Use a Business MCP key instead")
        AppHarness.type(activity, "MCP key", LocalBackend.MCP_KEY)
        AppHarness.click(activity, "Continue")
        val settings = activity.appPrefs.settings.value
        assertTrue(settings.mcpOnlyMode && settings.hasSession)
        AppHarness.waitForText(activity, "Sign in", present = false)
    }

    @Test
    fun blankKeyIsRefusedBeforeAnyCall() {
        val activity = AppHarness.launch().get()
        val vm = ViewModelProvider(activity)[LoginViewModel::class.java]
        // A key of only spaces sets the error synchronously. The assertions run with no wait, so
        // the refusal comes before any call.
        vm.continueWithMcpKey("   ", "")
        assertEquals("Enter your Business MCP Key (ghs_live_...)", vm.state.value.error)
        assertFalse(activity.appPrefs.settings.value.hasSession)
    }

    @Test
    fun signOutReturnsToLogin() {
        val activity = AppHarness.launch().get()
        signIn(activity, LocalBackend.OWNER_PASSWORD)
        AppHarness.waitForText(activity, "Sunrise Bakery")
        // Signing out through the shell clears the token and returns to the login screen.
        ViewModelProvider(activity)[BusinessShellViewModel::class.java].signOut()
        AppHarness.waitForText(activity, "Sign in")
        assertTrue(activity.appPrefs.settings.value.authToken.isBlank())
    }
}
