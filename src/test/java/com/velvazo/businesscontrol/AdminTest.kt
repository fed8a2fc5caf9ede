/*
 * Drives each admin view model of the signed-in app against a fresh local backend and checks its
 * state after every call. Each test gets the view model from the activity and starts a repository
 * call with the active site's id. It then polls the state flow with until, which runs the main
 * looper so background HTTP results land. Ids are read and the next call is made only after a wait
 * returns, because lists are replaced asynchronously. Most tests end by sending blank input and
 * waiting for the server's validation message.
 */
package com.velvazo.businesscontrol

import androidx.lifecycle.ViewModel
import com.velvazo.businesscontrol.ui.MainActivity
import com.velvazo.businesscontrol.ui.admin.BookingsAdminViewModel
import com.velvazo.businesscontrol.ui.admin.CatalogAdminViewModel
import com.velvazo.businesscontrol.ui.admin.ContentAdminViewModel
import com.velvazo.businesscontrol.ui.admin.FinanceAdminViewModel
import com.velvazo.businesscontrol.ui.admin.IntegrationsAdminViewModel
import com.velvazo.businesscontrol.ui.admin.OperationsAdminViewModel
import com.velvazo.businesscontrol.ui.admin.OrdersAdminViewModel
import com.velvazo.businesscontrol.ui.admin.WebsiteStudioViewModel
import com.velvazo.businesscontrol.ui.admin.WorkshopAdminViewModel
import com.velvazo.businesscontrol.ui.approvals.BusinessAdminControlViewModel
import com.velvazo.businesscontrol.ui.shell.BusinessShellViewModel
import com.velvazo.businesscontrol.ui.common.obj
import com.velvazo.businesscontrol.ui.common.str
import com.velvazo.stubs.LocalBackend
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The admin screens' jobs, through their view models and the repository, against the local backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AdminTest {
    /**
     * Set in setUp by signing in. Every view model below comes from this activity's
     * ViewModelProvider, so they all share its prefs and session.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter, not a stored value: it reads the prefs on each use. After selectSite it yields the
     * new site, which the workshop test's wait relies on.
     */
    private val site get() = activity.appPrefs.settings.value.activeSiteId

    @Before
    fun setUp() { activity = AppHarness.signedIn() }

    @After
    fun tearDown() = AppHarness.closeAll()

    /**
     * ViewModelProvider returns the same instance per type while the activity lives, so state read
     * later reflects calls made earlier.
     */
    private inline fun <reified T : ViewModel> vm(): T = AppHarness.vm(activity)
    /**
     * Polls for the harness default of ten seconds and fails the test with an error if the
     * condition never holds.
     */
    private fun until(check: () -> Boolean) = AppHarness.waitFor(done = check)
    /**
     * Gives one entry per row, null where the row lacks the key, so comparing with a list also
     * checks order and row count.
     */
    private fun List<JsonObject>.of(key: String) = map { it[key]?.jsonPrimitive?.contentOrNull }
    /**
     * Throws if no row holds the value or the match has no _id. With duplicates the first row
     * wins: two rows named Baguette would return the earlier id.
     */
    private fun List<JsonObject>.idOf(key: String, value: String) = first { it[key]?.jsonPrimitive?.contentOrNull == value }.getValue("_id").jsonPrimitive.content

    @Test
    fun catalogCreatesEditsAndDeletesProductsAndServices() {
        val vm = vm<CatalogAdminViewModel>()
        val s = vm.state
        vm.refresh(site)
        // The test expects exactly these two products in this order before any change, which also
        // shows the refresh finished.
        until { s.value.products.of("name") == listOf("Sourdough Loaf", "Croissant") }
        // The id is read only after the wait, because before it the row is absent and idOf would
        // throw.
        vm.addProduct(site, "Baguette", 60.0, 10, "", "BG-1", "Long bread", "active")
        until { "Baguette" in s.value.products.of("name") }
        val id = s.value.products.idOf("name", "Baguette")
        // Updating by the same id renames the row in place, so the delete by that id removes the
        // renamed row.
        vm.updateProduct(site, id, "Baguette XL", 70.0, 8, "", "BG-1", "Longer", "active")
        until { "Baguette XL" in s.value.products.of("name") }
        vm.deleteProduct(site, id, "Baguette XL")
        // Two products again means the delete took the added row. Waiting for isLoading to be
        // false keeps the next call from racing the reload.
        until { s.value.products.size == 2 && !s.value.isLoading }
        // A name of one space counts as missing, and the server's validation text reaches state
        // with a Create failed prefix.
        vm.addProduct(site, " ", 1.0, 1, "", "", "", "active")
        until { s.value.message == "Create failed: name is required" }

        vm.addService(site, "Icing Class", 500.0, 90, "Two hours")
        // The added service appends after the single service already there.
        until { s.value.services.of("name") == listOf("Cake Decoration", "Icing Class") }
        vm.deleteService(site, s.value.services.idOf("name", "Icing Class"), "Icing Class")
        until { s.value.services.of("name") == listOf("Cake Decoration") }
    }

    @Test
    fun ordersChangeStatusAndCouponsAreCreatedUpdatedAndDeleted() {
        val orders = vm<OrdersAdminViewModel>()
        orders.refresh(site)
        // Orders arrive in two lists: two online orders and one offline order are expected.
        until { orders.state.value.onlineOrders.size == 2 && orders.state.value.offlineOrders.size == 1 }
        // A status change only sets a message; the list shows the new status after the explicit
        // refresh below.
        orders.updateStatus(site, orders.state.value.onlineOrders.idOf("orderNumber", "1001"), "confirmed")
        until { orders.state.value.message == "Order marked confirmed" }
        orders.refresh(site)
        // Order 1001 now reads confirmed and the other online order keeps delivered, in that
        // order.
        until { orders.state.value.onlineOrders.of("status") == listOf("confirmed", "delivered") }

        // Coupons live on the operations view model, not the orders one.
        val ops = vm<OperationsAdminViewModel>()
        ops.addCoupon(site, "FESTIVE20", "percent", 20.0, 500.0, "Festive offer", true)
        until { ops.state.value.coupons.of("code") == listOf("WELCOME10", "FESTIVE20") }
        val id = ops.state.value.coupons.idOf("code", "FESTIVE20")
        // The update reuses the id, so FESTIVE20 becomes FESTIVE25 in the same position, and the
        // delete by that id leaves only WELCOME10.
        ops.updateCoupon(site, id, "FESTIVE25", "percent", 25.0, 500.0, "Festive offer", true)
        until { ops.state.value.coupons.of("code") == listOf("WELCOME10", "FESTIVE25") }
        ops.deleteCoupon(site, id, "FESTIVE25")
        until { ops.state.value.coupons.of("code") == listOf("WELCOME10") }
        // An empty code is rejected; only a substring is matched because the message prefix is not
        // checked.
        ops.addCoupon(site, "", "percent", 5.0, 0.0, "", true)
        until { ops.state.value.message?.contains("code is required") == true }
    }

    @Test
    fun bookingsAndServiceBookingsChangeStatus() {
        val vm = vm<BookingsAdminViewModel>()
        val s = vm.state
        vm.refresh(site)
        until { s.value.rentalBookings.size == 1 && s.value.serviceBookings.size == 1 }
        // Rental and service bookings have separate update calls, each with its own success
        // message.
        vm.updateRentalStatus(site, s.value.rentalBookings.idOf("customerName", "Meera"), "confirmed")
        until { s.value.message == "Booking marked confirmed" }
        vm.updateServiceStatus(site, s.value.serviceBookings.idOf("customerName", "Kiran"), "completed")
        until { s.value.message == "Appointment marked completed" }
        vm.refresh(site)
        until { s.value.rentalBookings.of("status") == listOf("confirmed") && s.value.serviceBookings.of("status") == listOf("completed") }
        // An id the backend does not know surfaces as a Not found message in state rather than as
        // a thrown exception.
        vm.updateRentalStatus(site, "missing", "confirmed")
        until { s.value.message == "Error: Not found" }
    }

    @Test
    fun financeSummaryFollowsEntriesAddedAndDeleted() {
        val vm = vm<FinanceAdminViewModel>()
        val s = vm.state
        vm.refresh(site)
        // Totals are strings: 330 income and 80 expense give a net profit of 330 - 80 = 250.
        until { s.value.totalIncome == "330" && s.value.totalExpense == "80" && s.value.netProfit == "250" }
        vm.addEntry(site, "expense", "Butter", 50.0, "Supplies", "cash", "Dairy Co", "")
        // A 50 expense raises expense to 80 + 50 = 130 and lowers net to 330 - 130 = 200.
        until { s.value.totalExpense == "130" && s.value.netProfit == "200" }
        vm.deleteEntry(site, s.value.entries.idOf("title", "Butter"), "Butter")
        until { s.value.message == "Deleted 'Butter'" }
        vm.refresh(site)
        // After the delete and a refresh, the net is back to 250 over the two original entries.
        until { s.value.netProfit == "250" && s.value.entries.size == 2 }
        // A blank title is rejected, and the server's message arrives under an Error prefix.
        vm.addEntry(site, "income", " ", 10.0, "", "", "", "")
        until { s.value.message == "Error: title is required" }
    }

    @Test
    fun operationsTasksStaffReviewsAndNotifications() {
        val vm = vm<OperationsAdminViewModel>()
        val s = vm.state
        vm.refresh(site)
        // The starting counts are one task, one staff member, one review and three notifications.
        until { s.value.tasks.size == 1 && s.value.staff.size == 1 && s.value.reviews.size == 1 && s.value.notifications.size == 3 }
        vm.addTask(site, "Order flour", "high", "Two sacks")
        until { s.value.tasks.of("title") == listOf("Clean ovens", "Order flour") }
        vm.cycleTaskStatus(site, s.value.tasks.idOf("title", "Clean ovens"), "todo")
        until { s.value.tasks.of("status").first() == "in_progress" }
        // The test expects approving the review to also drop the notifications from three to two.
        vm.moderateReview(site, s.value.reviews.idOf("author", "Sam"), "approved")
        until { s.value.reviews.of("status") == listOf("approved") && s.value.notifications.size == 2 }
        vm.addStaff(site, "Anil", "Cashier", "", true)
        until { s.value.staff.of("name") == listOf("Priya", "Anil") }
        vm.addStaff(site, "", "Helper", "", true)
        until { s.value.message?.contains("name is required") == true }
        // With the backend stopped, the refresh must end with error set and loading finished, not
        // with a thrown exception.
        AppHarness.backend.stop()
        vm.refresh(site)
        until { s.value.error != null && !s.value.isLoading }
    }

    @Test
    fun contentFaqsAndCategories() {
        val vm = vm<ContentAdminViewModel>()
        val s = vm.state
        vm.refresh(site)
        until { s.value.faqs.size == 1 && s.value.categories.size == 1 }
        vm.addFaq(site, "Open on Sunday?", "Yes, till noon.")
        until { s.value.faqs.of("question") == listOf("Do you deliver?", "Open on Sunday?") }
        val id = s.value.faqs.idOf("question", "Open on Sunday?")
        vm.updateFaq(site, id, "Open on Sundays?", "Yes, till noon.")
        // The edited FAQ keeps its place at the end of the list.
        until { s.value.faqs.of("question").last() == "Open on Sundays?" }
        // removeFaq takes only the id, unlike the delete calls elsewhere that also pass a name for
        // the message.
        vm.removeFaq(site, id)
        until { s.value.faqs.size == 1 }
        vm.addCategory(site, "Cakes", "product", "", "Celebration cakes")
        until { s.value.categories.of("name") == listOf("Breads", "Cakes") }
        vm.removeCategory(site, s.value.categories.idOf("name", "Cakes"))
        until { s.value.categories.of("name") == listOf("Breads") }
        vm.addFaq(site, " ", "no question")
        until { s.value.message?.contains("question is required") == true }
    }

    @Test
    fun integrationsKeysAndWebhooks() {
        val vm = vm<IntegrationsAdminViewModel>()
        val s = vm.state
        vm.refresh(site)
        // One key and one webhook are expected at the start.
        until { s.value.keys.size == 1 && s.value.webhooks.size == 1 }
        // Generating a key also stores it in settings as businessMcpKey. It must differ from the
        // backend's fixed key, and the new row is found by that value.
        vm.generateAndConnectMcpKey(site)
        until { s.value.keys.size == 2 }
        val key = activity.appPrefs.settings.value.businessMcpKey
        assertNotEquals(LocalBackend.MCP_KEY, key)
        val id = s.value.keys.idOf("key", key)
        // Revoking keeps the row with status revoked instead of removing it, so the list still
        // holds two keys.
        vm.revokeKey(site, id, "GetHub Mobile App")
        until { s.value.keys.of("status") == listOf("active", "revoked") }

        vm.createWebhook(site, "https://hooks.example.test/leads", "lead.created")
        until { s.value.webhooks.size == 2 }
        vm.deleteWebhook(site, s.value.webhooks.idOf("url", "https://hooks.example.test/leads"), "https://hooks.example.test/leads")
        // The delete message puts the webhook's url in brackets.
        until { s.value.message == "Deleted webhook (https://hooks.example.test/leads)" }
        vm.createWebhook(site, " ", "")
        // A blank url is refused with a Failed prefix.
        until { s.value.message == "Failed: url is required" }
    }

    @Test
    fun workshopJobCardsTechniciansAndQuotations() {
        // The site is switched through the shell view model. The wait on the prefs getter makes
        // sure the switch is stored before the workshop loads.
        AppHarness.vm<BusinessShellViewModel>(activity).selectSite("s2")
        until { site == "s2" }
        val vm = vm<WorkshopAdminViewModel>()
        val s = vm.state
        vm.refresh("s2")
        // activeCount is a string; one active job card is expected.
        until { s.value.jobCards.size == 1 && s.value.activeCount == "1" && s.value.technicians.size == 1 && s.value.quotations.size == 1 }
        val card = s.value.jobCards.idOf("jobCardNumber", "JC-1")
        // advanceStatus is given the current status. Only the message prefix and the fact that the
        // status changed are checked, not which status follows received.
        vm.advanceStatus("s2", card, "received")
        until { s.value.message?.startsWith("Job card moved to") == true }
        vm.refresh("s2")
        until { s.value.jobCards.of("status") != listOf("received") }
        vm.addTechnician("s2", "Ravi", "Mechanic", "555-0606", "Brakes", "Bay 2")
        until { s.value.technicians.of("name") == listOf("Arun", "Ravi") }
        vm.createQuotation("s2", "Meena", "555-0707", "Honda", "Activa", "ka02cd5678", "Brake pads")
        until { s.value.quotations.size == 2 }
        // A name of one space is rejected like an empty one.
        vm.addTechnician("s2", " ", "Mechanic", "", "", "")
        until { s.value.message?.contains("name is required") == true }
    }

    /** Opens [section] from the drawer, edits its first row's [field] through the form and saves. */
    private fun editFirstRow(section: String, field: String, value: String) {
        AppHarness.click(activity, section)
        repeat(5) { AppHarness.settle() } // the 220 ms screen transition ends, so no old row is left
        AppHarness.click(activity, "Edit")
        AppHarness.type(activity, field, value)
        AppHarness.click(activity, "Save")
    }

    @Test
    fun editFormsSendTheRowsIdAndKeepItsOtherFields() {
        // Only the state flows are kept here. Edits go through the UI forms, so these flows show
        // what the forms sent.
        val ops = vm<OperationsAdminViewModel>().state
        editFirstRow("Coupons", "Code", "WELCOME15")
        until { ops.value.coupons.of("code") == listOf("WELCOME15") }
        // The form changed only the code, yet value, type and active still read 10.0, percent and
        // true. So the form sent the row's id together with its other fields.
        assertEquals(listOf("10.0", "percent", "true"), listOf("value", "type", "active").map { ops.value.coupons[0].str(it) })

        AppHarness.click(activity, "Tasks")
        repeat(5) { AppHarness.settle() }
        AppHarness.click(activity, "+ Add Task")
        AppHarness.type(activity, "Title", "Order flour")
        AppHarness.click(activity, "Add")
        AppHarness.waitForText(activity, "medium • todo")

        val finance = vm<FinanceAdminViewModel>().state
        editFirstRow("Finance", "Amount", "400")
        // Editing the first finance row's amount to 400 moves total income from 330 to 400 with
        // still two entries, so the row was updated, not added.
        until { finance.value.totalIncome == "400" && finance.value.entries.size == 2 }

        AppHarness.vm<BusinessShellViewModel>(activity).selectSite("s2")
        AppHarness.waitForText(activity, "Workshop")
        val workshop = vm<WorkshopAdminViewModel>().state
        editFirstRow("Workshop", "Model", "Pulsar")
        // The model sits in the nested vehicle object. The card number, customer name and
        // registration number below must survive the edit.
        until { workshop.value.jobCards.singleOrNull()?.obj("vehicle")?.str("model") == "Pulsar" }
        val card = workshop.value.jobCards[0]
        assertEquals(listOf("JC-1", "Dev", "KA01AB1234"),
            listOf(card.str("jobCardNumber"), card.obj("customerInfo")!!.str("name"), card.obj("vehicle")!!.str("regNumber")))
    }

    @Test
    fun websiteStudioSavesQuickProfileFieldsAndListsPages() {
        val vm = vm<WebsiteStudioViewModel>()
        val s = vm.state
        // The second argument is a fallback name; the stored name is expected instead.
        vm.refresh(site, "Sunrise Bakery")
        until { s.value.businessName == "Sunrise Bakery" && s.value.pages.of("title") == listOf("Home", "Menu") }
        vm.saveBasicInfo(site, "Sunrise Bakery & Cafe", "Bread and coffee", "555-0999", "cafe@sunrise.test")
        until { s.value.message == "Website basic profile updated" }
        vm.saveBasicInfo(site, " ", "Bread, cakes and coffee", "555-0999", "cafe@sunrise.test")
        // A blank name with the other fields still reports success. The wait also needs loading to
        // end, because the message is the same as after the first save.
        until { s.value.message == "Website basic profile updated" && !s.value.isLoading }
        vm.refresh(site, "fallback")
        // After a reload with another fallback, the description has changed but the name from the
        // first save stays, so a blank name does not overwrite it.
        until { s.value.description == "Bread, cakes and coffee" }
        assertEquals("Sunrise Bakery & Cafe", s.value.businessName)
        assertEquals("cafe@sunrise.test", s.value.contactEmail)
    }

    @Test
    fun adminControlApprovalsAndLeads() {
        val vm = vm<BusinessAdminControlViewModel>()
        val s = vm.state
        vm.refresh(site)
        until { s.value.approvals.size == 2 && s.value.leads.size == 2 }
        // true approves and applies the suggestion. The message arrives before the list shrinks,
        // hence two separate waits.
        vm.decide(site, s.value.approvals.idOf("title", "Reorder croissant flour"), true)
        until { s.value.message == "Suggestion approved & applied" }
        until { s.value.approvals.of("title") == listOf("Follow up Cafe Blue") }
        // false rejects, leaving no approvals.
        vm.decide(site, s.value.approvals.idOf("title", "Follow up Cafe Blue"), false)
        until { s.value.message == "Suggestion rejected" && s.value.approvals.isEmpty() }

        vm.analyzeLead(site, s.value.leads.idOf("name", "Cafe Blue"))
        // The analysis fills draftedReply with text that marks Cafe Blue as a hot lead.
        until { s.value.draftedReply?.contains("Cafe Blue: hot lead") == true }
        vm.deleteLead(site, s.value.leads.idOf("name", "Office Park"), "Office Park")
        until { s.value.leads.of("name") == listOf("Cafe Blue") }
        vm.deleteLead(site, "missing", "Nobody")
        // Deleting an unknown id reports the backend's Not found error with a Delete failed
        // prefix.
        until { s.value.message == "Delete failed: Not found" }
    }
}
