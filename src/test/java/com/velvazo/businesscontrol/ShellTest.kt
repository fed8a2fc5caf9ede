/*
 * Drives the signed-in shell as a user would, through drawer clicks, typed fields, voice results,
 * settings and the embedded web module, and checks on-screen text and stored settings. Native
 * graphics mode lets the theme test read drawn pixel colours. Tests that use MCP tools first store
 * the backend's key with withMcpKey. The web tests finish page loads by hand, because no page
 * really loads.
 */
package com.velvazo.businesscontrol

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.speech.RecognizerIntent
import android.webkit.WebView
import com.velvazo.businesscontrol.data.prefs.AppThemeMode
import com.velvazo.businesscontrol.ui.MainActivity
import com.velvazo.businesscontrol.ui.approvals.BusinessAdminControlViewModel
import com.velvazo.businesscontrol.ui.chat.AiChatViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel
import com.velvazo.stubs.LocalBackend
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.YearMonth
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The owner's shell after sign-in, against the local backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2400dp")
class ShellTest {
    @After
    fun tearDown() = AppHarness.closeAll()

    /**
     * Writes the backend's key straight into settings, bypassing the settings form.
     */
    private fun withMcpKey(activity: MainActivity) =
        activity.appPrefs.update { it.copy(businessMcpKey = LocalBackend.MCP_KEY) }

    @Test
    fun drawerListsSectionsSwitchesSitesOpensSectionsAndSignsOut() {
        val activity = AppHarness.signedIn()
        val texts = AppHarness.texts(activity)
        assertTrue(texts.containsAll(listOf("Products", "Orders", "Leads", "AI Growth")))

        AppHarness.click(activity, "Orders")
        // The order row joins the order number and the customer name.
        AppHarness.waitForText(activity, "#1001 • Asha")

        AppHarness.vm<BusinessShellViewModel>(activity).selectSite("s2")
        AppHarness.waitForText(activity, "Workshop")
        assertTrue("Metro Auto Works" in AppHarness.texts(activity))

        AppHarness.click(activity, "Sign Out")
        AppHarness.waitForText(activity, "Sign in")
    }

    @Test
    fun dashboardShowsBootstrapKpisAndTheMcpOverviewAndRefreshReloads() {
        val activity = AppHarness.signedIn()
        AppHarness.waitForText(activity, "Today Revenue")
        // Today's revenue is shown with its order count in brackets.
        AppHarness.waitForText(activity, "₹330 (2)")
        // Without a key, the MCP overview only asks for one.
        AppHarness.waitForText(activity, "Set your Business MCP key in Settings")

        withMcpKey(activity)
        AppHarness.click(activity, "Refresh dashboard")
        AppHarness.waitForText(activity, "2 leads, 1 messages to reply, 2 suggestions waiting")

        val site = activity.appPrefs.settings.value.activeSiteId
        AppHarness.vm<BusinessAdminControlViewModel>(activity).addLead(site, "Hotel Sun", "555-0505", "", "Bread order")
        // Any message means the add finished. Refreshing earlier could still show 2 leads.
        AppHarness.waitFor { AppHarness.vm<BusinessAdminControlViewModel>(activity).state.value.message != null }
        AppHarness.click(activity, "Refresh dashboard")
        AppHarness.waitForText(activity, "3 leads, 1 messages to reply, 2 suggestions waiting")
    }

    @Test
    fun intelligenceShowsLowStockOpportunitiesSeasonAndBuildsAWeeklyReport() {
        val activity = AppHarness.signedIn()
        withMcpKey(activity)
        AppHarness.click(activity, "Insights")
        AppHarness.click(activity, "Refresh")
        // The low-stock card shows the item's stock against its minimum.
        AppHarness.waitForText(activity, "Stock: 2 (min 10)")
        AppHarness.waitForText(activity, "Restock: Croissant. Hot leads: Cafe Blue.")
        AppHarness.waitForText(activity, "feature your 2 products", part = true)
        AppHarness.click(activity, "Generate plan")
        // The generated plan is numbered, and its first step restocks the low item to its minimum.
        AppHarness.waitForText(activity, "1. Restock Croissant to at least 10", part = true)

        AppHarness.click(activity, "Build weekly report")
        // The report is labelled with the device's current date, so the expected line is built
        // from LocalDate.now().
        AppHarness.waitForText(activity, "${LocalDate.now()}: 2 orders worth ₹330")

        AppHarness.type(activity, "Goal", "more cake orders")
        AppHarness.click(activity, "Plan content month")
        AppHarness.waitForText(activity, "Content plan ready for ${YearMonth.now()}")
    }

    /** A contact file as the business drops it into Dropbox: one table of attribute / value rows. */
    private fun docx(file: File, vararg rows: Pair<String, String>) = ZipOutputStream(file.outputStream()).use { z ->
        z.putNextEntry(ZipEntry("word/document.xml"))
        // Each pair becomes one table row of two cells. Keys and values go in without escaping, so
        // they must be plain text.
        val cells = rows.joinToString("") { (k, v) -> "<w:tr><w:tc><w:p><w:r><w:t>$k</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$v</w:t></w:r></w:p></w:tc></w:tr>" }
        // Only the body part is written: a single table inside a WordprocessingML document
        // element.
        z.write("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:tbl>$cells</w:tbl></w:body></w:document>".toByteArray())
    }

    @Test
    fun leadsSyncFromDropboxImportsEachNamedContactOnce() {
        val dir = Files.createTempDirectory("dropbox").toFile()
        docx(File(dir, "hotel.docx"), "Name" to "Hotel Sun", "Phone" to "555-0505", "E-mail" to "chef@hotelsun.test", "Company" to "Hotel Sun Ltd")
        docx(File(dir, "school.docx"), "Name" to "Green School", "Phone" to "555-0606")
        // This file has no Name row.
        docx(File(dir, "unnamed.docx"), "Phone" to "555-0707")
        val activity = AppHarness.signedIn(dir)
        AppHarness.click(activity, "Leads")
        AppHarness.waitForText(activity, "Cafe Blue")
        AppHarness.click(activity, "Sync from Dropbox")
        // Of the three files, the two named ones are imported and the unnamed one is skipped,
        // giving 2 imported and 1 skipped.
        AppHarness.waitForText(activity, "Dropbox sync: 2 imported, 1 skipped")
        AppHarness.waitForText(activity, "Green School")
        // The imported lead's row joins status, priority, phone and email.
        assertTrue("new (medium) • 555-0505 • chef@hotelsun.test" in AppHarness.texts(activity))

        AppHarness.click(activity, "Sync from Dropbox")
        // A second sync skips all three: the two contacts already exist and the third still has no
        // name. Hotel Sun stays a single row.
        AppHarness.waitForText(activity, "Dropbox sync: 0 imported, 3 skipped")
        assertEquals(1, AppHarness.texts(activity).count { it == "Hotel Sun" })
    }

    @Test
    fun contentFromTheDrawerAddsAFaqThroughItsFormAndEditsIt() {
        val activity = AppHarness.signedIn()
        AppHarness.click(activity, "FAQ")
        AppHarness.waitForText(activity, "Do you deliver?")
        AppHarness.click(activity, "+ Add FAQ")
        AppHarness.type(activity, "Question", "Open on Sunday?")
        AppHarness.type(activity, "Answer", "Yes, till noon.")
        AppHarness.click(activity, "Add")
        AppHarness.waitForText(activity, "Open on Sunday?")

        // nth = 1 picks the second Edit, which belongs to the new FAQ because the existing one is
        // listed first.
        AppHarness.click(activity, "Edit", nth = 1)
        AppHarness.type(activity, "Question", "Open on Sundays?")
        AppHarness.click(activity, "Save")
        AppHarness.waitForText(activity, "Open on Sundays?")
        val texts = AppHarness.texts(activity)
        // The old question is gone, the heading counts two FAQs and the answer appears once, so
        // the edit replaced the row instead of adding one.
        assertTrue("Open on Sunday?" !in texts && "FAQ (2)" in texts && texts.count { it == "Yes, till noon." } == 1)
    }

    @Test
    fun chatAnswersTypedCommandsThroughTheirToolsAndUnknownOnesWithTheOverview() {
        val activity = AppHarness.signedIn()
        withMcpKey(activity)
        AppHarness.click(activity, "AI Chat")
        // The input field is found by its placeholder text.
        AppHarness.type(activity, "e.g. 'Show low stock items' or 'What's today's sales?'", "show low stock")
        AppHarness.click(activity, "Send")
        AppHarness.waitForText(activity, "Low Stock Items (1):\n• Croissant (stock: 2)")

        AppHarness.type(activity, "e.g. 'Show low stock items' or 'What's today's sales?'", "what are today's sales")
        AppHarness.click(activity, "Send")
        AppHarness.waitForText(activity, "Today's Sales:\n• Net sales: ₹450\n• Gross sales: ₹450\n• Bills count: 3")

        AppHarness.type(activity, "e.g. 'Show low stock items' or 'What's today's sales?'", "hello there")
        AppHarness.click(activity, "Send")
        // An unrecognised command falls back to the business overview.
        AppHarness.waitForText(activity, "Sunrise Bakery Overview:\n• Open leads: 2\n• Inbox awaiting reply: 1\n• Pending approvals: 2")

        AppHarness.click(activity, "Discover MCP Tools")
        AppHarness.click(activity, "Call Tool")
        // Call Tool runs the tool offered after discovery, which is expected to be today_sales.
        // The wait then checks for a non-error reply from that tool.
        AppHarness.waitForText(activity, "Run MCP tool: today_sales")
        val chat = AppHarness.vm<AiChatViewModel>(activity).state
        AppHarness.waitFor { chat.value.messages.last().let { !it.fromUser && it.toolUsed == "today_sales" && !it.isError } }
    }

    @Test
    fun chatWithoutAKeyAnswersWithTheRepositorysError() {
        val activity = AppHarness.signedIn()
        AppHarness.click(activity, "AI Chat")
        AppHarness.type(activity, "e.g. 'Show low stock items' or 'What's today's sales?'", "show leads")
        AppHarness.click(activity, "Send")
        // Without a stored key, the chat reply is the repository's error text.
        AppHarness.waitForText(activity, "Set Business MCP Key (ghs_live_...) in Settings")
    }

    @Test
    fun voiceWithPermissionSendsTheFirstTranscriptToTheChat() {
        val activity = AppHarness.signedIn()
        withMcpKey(activity)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AppHarness.click(activity, "Voice command")
        // With the permission granted, the click starts the recognizer for a result instead of
        // asking for permission.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        // There are two transcripts. Only the first is used, trimmed, so the chat shows "show
        // leads" and never "show needs".
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(" show leads ", "show needs"))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        AppHarness.waitForText(activity, "show leads")
        AppHarness.waitForText(activity, "Leads (2):\n• Cafe Blue [new]\n• Office Park [contacted]")
    }

    @Test
    fun voiceDeniedOrWithoutRecognizerShowsItsSnackbar() {
        val activity = AppHarness.signedIn()
        AppHarness.click(activity, "Voice command")
        val request = shadowOf(activity).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        AppHarness.waitForText(activity, "Microphone permission needed for voice commands")

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With activity checking on, starting an intent that no installed activity handles fails,
        // as on a device without a speech recognizer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        AppHarness.click(activity, "Voice command")
        AppHarness.waitForText(activity, "Voice input unavailable on this device")
    }

    @Test
    fun settingsChangeTheThemeAndTheUrlsAndKeysTheNextCallUses() {
        val activity = AppHarness.signedIn()
        AppHarness.click(activity, "Settings")
        AppHarness.click(activity, "light")
        AppHarness.click(activity, "Kaydet")
        // The pixel at x 5, halfway down, samples the background. It must be bright in light mode
        // and dim in dark mode, with luminance above and below 0.5.
        val light = AppHarness.bitmap(activity).getPixel(5, activity.window.decorView.height / 2)
        AppHarness.click(activity, "dark")
        AppHarness.type(activity, "MCP API Key (gh_...)", LocalBackend.MCP_KEY)
        AppHarness.click(activity, "Kaydet")
        assertEquals(AppThemeMode.DARK, activity.appPrefs.settings.value.themeMode)
        val dark = AppHarness.bitmap(activity).getPixel(5, activity.window.decorView.height / 2)
        assertTrue(Color.luminance(light) > 0.5f && Color.luminance(dark) < 0.5f)

        AppHarness.click(activity, "MCP bağlantı testi")
        // The connection test reports the backend's tool count.
        AppHarness.waitForText(activity, "Connected to Business MCP (17 tools available)")

        AppHarness.type(activity, "API Url (örn: https://api.service.example/)", AppHarness.backend.baseUrl + "/nowhere/")
        AppHarness.click(activity, "MCP bağlantı testi")
        AppHarness.waitForText(activity, "Connection failed", part = true)
        // A base URL under a path that serves nothing makes the test fail. The stored URL is
        // normalised by dropping its trailing slash.
        assertEquals(AppHarness.backend.baseUrl + "/nowhere", activity.appPrefs.settings.value.normalizedApiBaseUrl)
    }

    /** Waits for the web module's WebView and finishes its page load, as the page would. */
    private fun loadedWebView(activity: MainActivity, url: String): WebView {
        // runUntilView steps one task at a time, because the progress bar's endless animation
        // starts with this screen.
        val web = AppHarness.runUntilView(activity) { AppHarness.findView(it, WebView::class.java) }
        // Finishing the load ends that animation, as a real page would.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        return web
    }

    @Test
    fun sectionsWithoutANativeScreenOpenTheWebModuleWithTheSession() {
        val activity = AppHarness.signedIn()
        val base = AppHarness.backend.baseUrl
        // No settling after the click, because the web screen's animation starts with it;
        // loadedWebView drives the looper instead.
        AppHarness.click(activity, "Gallery", settleAfter = false)
        val webView = loadedWebView(activity, "$base/dashboard/gallery")
        val web = shadowOf(webView)
        AppHarness.waitForText(activity, "Gallery is shown from the web dashboard.")
        // The bootstrap page is loaded as data under the backend's base, with the session token
        // and the quoted target URL inside it.
        assertEquals(base, web.lastLoadDataWithBaseURL.baseUrl)
        val token = activity.appPrefs.settings.value.authToken
        assertTrue(token in web.lastLoadDataWithBaseURL.data)
        assertTrue(JSONObject.quote("$base/dashboard/gallery") in web.lastLoadDataWithBaseURL.data)

        AppHarness.click(activity, "Videos")
        // A sub-section click loads its URL directly and updates the shell's selected path.
        AppHarness.waitFor { web.lastLoadedUrl == "$base/dashboard/gallery/videos" }
        assertEquals("/dashboard/gallery/videos", AppHarness.vm<BusinessShellViewModel>(activity).state.value.selectedPath)
        // The web app falls back to its login page: the retry bootstraps the page now shown.
        web.webViewClient.onPageFinished(webView, "$base/login")
        assertTrue(JSONObject.quote("$base/dashboard/gallery/videos") in web.lastLoadDataWithBaseURL.data)
        // A new token while the page stays: the storage sync and the retry budget follow it.
        activity.appPrefs.update { it.copy(authToken = "fresh-token") }
        // Settling lets the web screen pick up the new token before the next page finish.
        AppHarness.settle()
        web.webViewClient.onPageFinished(webView, "$base/dashboard/gallery/videos")
        assertTrue("fresh-token" in web.lastEvaluatedJavascript)
        // Two login fallbacks in a row after the token change end in the Session Expired notice.
        repeat(2) { web.webViewClient.onPageFinished(webView, "$base/login") }
        AppHarness.waitForText(activity, "Session Expired")
        // Restores the original token so the native Orders screen below can load.
        activity.appPrefs.update { it.copy(authToken = token) }

        AppHarness.click(activity, "Orders")
        // A native section also offers its web page.
        AppHarness.click(activity, "Open on web", settleAfter = false)
        loadedWebView(activity, "$base/dashboard/orders")
        AppHarness.waitForText(activity, "Orders is shown from the web dashboard.")
    }

    @Test
    fun adminSectionsOpenAtTheirSubTabAndWorkshopWebTabsOpenTheWebModule() {
        val activity = AppHarness.signedIn()
        val shell = AppHarness.vm<BusinessShellViewModel>(activity)
        listOf("reviews" to "Great bread", "coupons" to "WELCOME10", "service-bookings" to "Kiran", "offline-orders" to "B-1",
            "faq" to "Do you deliver?", "categories" to "Breads", "staff" to "Priya", "finance" to "Flour", "website" to "/site/sunrise").forEach { (section, text) ->
            shell.selectSection(section, "/dashboard/$section")
            // Each section path opens its native sub-tab, shown by one known text. Part matching
            // allows longer rows.
            AppHarness.waitForText(activity, text, part = true)
        }
        shell.selectSite("s2")
        AppHarness.waitForText(activity, "Workshop")
        // A workshop path with a tab query has no native screen and opens the web module at the
        // full path and query.
        shell.selectSection("workshop", "/dashboard/workshop?tab=parts")
        loadedWebView(activity, AppHarness.backend.baseUrl + "/dashboard/workshop?tab=parts")
        AppHarness.waitForText(activity, "Workshop is shown from the web dashboard.")
    }
}
