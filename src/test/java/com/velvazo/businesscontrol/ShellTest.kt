package com.velvazo.businesscontrol

import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The owner's shell after sign-in, against the local backend. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @After
    fun tearDown() = AppHarness.closeAll()

    @Test
    fun drawerListsSectionsSwitchesSitesOpensSectionsAndSignsOut() {
        val activity = AppHarness.signedIn()
        val texts = AppHarness.texts(activity)
        assertTrue(texts.containsAll(listOf("Products", "Orders", "Leads", "AI Growth")))

        AppHarness.click(activity, "Orders")
        AppHarness.waitForText(activity, "#1001 • Asha")

        AppHarness.vm<BusinessShellViewModel>(activity).selectSite("s2")
        AppHarness.waitForText(activity, "Workshop")
        assertTrue("Metro Auto Works" in AppHarness.texts(activity))

        AppHarness.click(activity, "Sign Out")
        AppHarness.waitForText(activity, "Sign in")
    }
}
