/*
 * Maps each Business Owner module id to a fixed label, icon and ordered tab list, built once into
 * a lookup keyed by id. enrichSection looks a sidebar section up by its id. On a hit it fills in a
 * blank label, icon or path, and an empty sub-item list, each from that entry on its own. On a
 * miss it returns the same section object it was given. Generated sub-items take their path from
 * the module's base path plus a tab query, so an entry's id drives the lookup key, the sub-item
 * ids and every URL built from it.
 */
package com.velvazo.businesscontrol.data.model

/**
 * Static catalog of every Business Owner module's in-page tabs. Each tab id is
 * used as the `?tab=` value of the module's base path. The catalog supplies
 * label, icon, path and tabs for a sidebar section when the section itself
 * leaves them out.
 */
object IndustryModuleCatalog {

    /**
     * One catalog entry. id must match SidebarSection.id exactly for enrichSection to find it, and
     * it is also spliced into basePath and into every generated sub-item id, so changing it
     * changes lookup, URLs and ids together. Each tab Triple is read by position as (tab id,
     * label, icon). The tab id is inserted into the query string by plain string templating with
     * no escaping. The tab ids listed here use only lowercase letters and hyphens.
     */
    data class ModuleMeta(
        val id: String,
        val label: String,
        val icon: String,
        /** (tab id, label, icon) */
        val tabs: List<Triple<String, String, String>>
    ) {
        /**
         * Computed on each access rather than stored, so it is not a constructor property and
         * takes no part in equals, hashCode, toString or copy. For id "tours" it yields
         * "/dashboard/business-owner/tours". That value is both the section's fallback path and
         * the prefix of every generated tab path.
         */
        val basePath: String get() = "/dashboard/business-owner/$id"
    }

    /**
     * Built once, when the object is first accessed. associateBy keys each entry by id, and if two
     * entries shared an id the later one would replace the earlier; the twenty ids listed are
     * distinct. Tabs keep their list order when turned into sub-items, so the first tab listed
     * comes first in the sidebar. That first tab differs by module, e.g. "rates" for jewellery and
     * "counter" for juicery.
     */
    private val modules: Map<String, ModuleMeta> = listOf(
        ModuleMeta("salon", "Salon & Spa", "\uD83D\uDC87", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("new-bill", "New Bill", "\uD83E\uDDFE"),
            Triple("bills", "Bills", "\uD83D\uDCC4"),
            Triple("clients", "Clients", "\uD83D\uDC65"),
            Triple("packages", "Packages & Memberships", "\uD83C\uDF81"),
            Triple("team", "Team & Commission", "\uD83D\uDC87"),
            Triple("settings", "Settings", "\u2699\uFE0F")
        )),
        ModuleMeta("field-service", "Field Service & AMC", "\uD83E\uDDF0", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("jobs", "Jobs", "\uD83E\uDDF0"),
            Triple("new-job", "New Job", "\u2795"),
            Triple("technicians", "Technicians", "\uD83E\uDDD1\u200D\uD83D\uDD27"),
            Triple("amc", "AMC Contracts", "\uD83D\uDCC4"),
            Triple("reports", "Reports", "\uD83D\uDCC8")
        )),
        ModuleMeta("jewellery", "Jewellery Desk", "\uD83D\uDC8D", listOf(
            Triple("rates", "Today's Rates", "\uD83D\uDCCA"),
            Triple("stock", "Stock", "\uD83D\uDC8D"),
            Triple("new-bill", "New Bill", "\uD83E\uDDFE"),
            Triple("bills", "Bills", "\uD83D\uDCD2"),
            Triple("schemes", "Savings Schemes", "\uD83E\uDE99"),
            Triple("settings", "Settings", "\u2699\uFE0F")
        )),
        ModuleMeta("venue", "Hall & Venue Bookings", "\uD83C\uDFDB\uFE0F", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("calendar", "Calendar", "\uD83D\uDDD3\uFE0F"),
            Triple("bookings", "Bookings", "\uD83D\uDCD2"),
            Triple("enquiries", "Enquiries", "\uD83D\uDCDE"),
            Triple("halls", "Halls", "\uD83C\uDFDB\uFE0F")
        )),
        ModuleMeta("lab", "Diagnostics Lab", "\uD83E\uDDEA", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("new-order", "New Order", "\uD83E\uDDFE"),
            Triple("orders", "Orders", "\uD83D\uDCD2"),
            Triple("results", "Results", "\uD83D\uDD2C"),
            Triple("reports", "Reports", "\uD83D\uDCC4"),
            Triple("tests", "Tests", "\uD83E\uDDEA"),
            Triple("doctors", "Doctors & Commission", "\uD83E\uDE7A")
        )),
        ModuleMeta("temple", "Temple & Trust", "\uD83D\uDED5", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("book", "Book Seva", "\uD83E\uDE94"),
            Triple("bookings", "Bookings", "\uD83D\uDCD2"),
            Triple("donations", "Donations", "\uD83D\uDE4F"),
            Triple("hundi", "Hundi", "\uD83C\uDFFA"),
            Triple("festivals", "Festivals", "\uD83C\uDF89"),
            Triple("sevas", "Sevas", "\uD83D\uDCFF"),
            Triple("reports", "Reports", "\uD83D\uDCC8")
        )),
        ModuleMeta("dealership", "Showroom & Sales", "\uD83D\uDE98", listOf(
            Triple("dashboard", "Dashboard", "\uD83D\uDCCA"),
            Triple("stock", "Stock", "\uD83D\uDE97"),
            Triple("test-drives", "Test Drives", "\uD83D\uDEDE"),
            Triple("quotes", "Quotations", "\uD83D\uDCDD"),
            Triple("bookings", "Bookings", "\uD83D\uDCD2"),
            Triple("deliveries", "Deliveries", "\uD83C\uDF89")
        )),
        ModuleMeta("tours", "Tour Packages", "\uD83E\uDDF3", listOf(
            Triple("dashboard", "Dashboard", "\uD83D\uDCCA"),
            Triple("packages", "Packages", "\uD83D\uDDFA\uFE0F"),
            Triple("departures", "Departures", "\uD83D\uDE8C"),
            Triple("bookings", "Bookings", "\uD83E\uDDF3"),
            Triple("enquiries", "Enquiries", "\uD83D\uDCAC")
        )),
        ModuleMeta("photo-studio", "Photo Studio", "\uD83D\uDCF8", listOf(
            Triple("dashboard", "Dashboard", "\uD83D\uDCCA"),
            Triple("calendar", "Calendar", "\uD83D\uDDD3\uFE0F"),
            Triple("shoots", "Shoots", "\uD83D\uDCF8"),
            Triple("enquiries", "Enquiries", "\uD83D\uDCAC"),
            Triple("packages", "Packages", "\uD83C\uDF81"),
            Triple("crew", "Crew", "\uD83D\uDC65")
        )),
        ModuleMeta("catering", "Catering & Custom Orders", "\uD83C\uDF71", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("events", "Events", "\uD83C\uDF7D\uFE0F"),
            Triple("custom-orders", "Custom Orders", "\uD83C\uDF82"),
            Triple("production", "Production Sheet", "\uD83D\uDC69\u200D\uD83C\uDF73"),
            Triple("menu", "Menu Items", "\uD83E\uDD58")
        )),
        ModuleMeta("tiffin", "Meal Subscriptions", "\uD83E\uDD61", listOf(
            Triple("deliveries", "Today's Deliveries", "\uD83D\uDEF5"),
            Triple("overview", "Overview", "\uD83D\uDCCA"),
            Triple("subscribers", "Subscribers", "\uD83D\uDC65"),
            Triple("renewals", "Renewals", "\uD83D\uDD14"),
            Triple("plans", "Plans", "\uD83D\uDCCB")
        )),
        ModuleMeta("events", "Event Planner", "\uD83C\uDF89", listOf(
            Triple("dashboard", "Dashboard", "\uD83D\uDCCA"),
            Triple("events", "Events", "\uD83C\uDF89"),
            Triple("enquiries", "Enquiries", "\uD83D\uDCE8"),
            Triple("vendors", "Vendors", "\uD83E\uDD1D"),
            Triple("reports", "Reports", "\uD83D\uDCC8")
        )),
        ModuleMeta("juicery", "Juice Bar", "\uD83E\uDD64", listOf(
            Triple("counter", "New Order", "\uD83E\uDDFE"),
            Triple("board", "Order Board", "\uD83D\uDCCB"),
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("orders", "Orders", "\uD83D\uDCD2"),
            Triple("menu", "Menu", "\uD83E\uDD64"),
            Triple("stock", "Fruit Stock", "\uD83C\uDF4A"),
            Triple("reports", "Reports", "\uD83D\uDCC8")
        )),
        ModuleMeta("sanitation", "Sanitary Services", "\uD83D\uDE9B", listOf(
            Triple("today", "Today", "\uD83D\uDCCA"),
            Triple("jobs", "Jobs", "\uD83D\uDE9B"),
            Triple("new-job", "New Job", "\u2795"),
            Triple("reminders", "Due Again", "\uD83D\uDD14"),
            Triple("contracts", "Contracts", "\uD83E\uDDFB"),
            Triple("bills", "Contract Bills", "\uD83E\uDDFE"),
            Triple("fleet", "Tankers", "\uD83D\uDEFB"),
            Triple("reports", "Reports", "\uD83D\uDCC8")
        )),
        ModuleMeta("boutique", "Stitching Studio", "\uD83E\uDDF5", listOf(
            Triple("board", "Board", "\uD83D\uDCCB"),
            Triple("new-order", "New Order", "\uD83E\uDDFE"),
            Triple("orders", "Orders", "\uD83D\uDCD2"),
            Triple("customers", "Customers & Measurements", "\uD83D\uDC57"),
            Triple("designs", "Rates & Designs", "\uD83E\uDEA1"),
            Triple("tailors", "Tailors & Wages", "\uD83E\uDDD1\u200D\uD83D\uDD27"),
            Triple("payments", "Online Payments", "\uD83D\uDCB3")
        )),
        ModuleMeta("restaurant", "Restaurant Desk", "\uD83C\uDF7D\uFE0F", listOf(
            Triple("floor", "Floor", "\uD83E\uDE91"),
            Triple("bills", "Bills", "\uD83E\uDDFE"),
            Triple("tables", "Tables & QR", "\uD83D\uDD33"),
            Triple("dishes", "Dishes", "\uD83C\uDF5B"),
            Triple("payments", "Online Payments", "\uD83D\uDCB3"),
            Triple("settings", "Settings", "\u2699\uFE0F")
        )),
        ModuleMeta("hotel-booking", "Hotel Bookings", "\uD83D\uDECE\uFE0F", listOf(
            Triple("today", "Today", "\uD83E\uDDF3"),
            Triple("calendar", "Calendar", "\uD83D\uDCC5"),
            Triple("bookings", "Bookings", "\uD83D\uDECE\uFE0F"),
            Triple("rooms", "Room Types & Prices", "\uD83D\uDECF\uFE0F"),
            Triple("payments", "Online Payments", "\uD83D\uDCB3"),
            Triple("settings", "Settings", "\u2699\uFE0F")
        )),
        ModuleMeta("rental", "Vehicle Rental", "\uD83D\uDD11", listOf(
            Triple("today", "Today", "\uD83D\uDD11"),
            Triple("schedule", "Schedule", "\uD83D\uDCC5"),
            Triple("bookings", "Bookings", "\uD83D\uDCD2"),
            Triple("vehicles", "Vehicles", "\uD83D\uDE97"),
            Triple("payments", "Online Payments", "\uD83D\uDCB3"),
            Triple("settings", "Settings", "\u2699\uFE0F")
        )),
        ModuleMeta("warranty", "Warranty & EMI", "\uD83D\uDEE1\uFE0F", listOf(
            Triple("today", "Today", "\uD83D\uDEE1\uFE0F"),
            Triple("bills", "Bills", "\uD83E\uDDFE"),
            Triple("emi", "EMI", "\uD83D\uDCC5"),
            Triple("claims", "Claims", "\uD83D\uDEE0\uFE0F"),
            Triple("stock", "Stock", "\uD83D\uDCE6"),
            Triple("payments", "Online Payments", "\uD83D\uDCB3"),
            Triple("settings", "Settings", "\u2699\uFE0F")
        )),
        ModuleMeta("workshop", "Workshop & Job Cards", "\uD83C\uDFCD\uFE0F", listOf(
            Triple("job-cards", "Job Cards", "\uD83D\uDD27"),
            Triple("technicians", "Technicians", "\uD83E\uDDD1\u200D\uD83D\uDD27"),
            Triple("quotations", "Quotations", "\uD83D\uDCDD"),
            Triple("parts", "Parts & Spares", "\u2699\uFE0F"),
            Triple("deliveries", "Deliveries", "\uD83D\uDE9A"),
            Triple("insurance", "Insurance", "\uD83D\uDEE1\uFE0F")
        ))
    ).associateBy { it.id }

    /**
     * Fill in tabs / labels / base path for industry modules, using the static
     * catalog when the section doesn't provide them. Sections without a
     * catalog entry pass through untouched.
     */
    fun enrichSection(section: SidebarSection): SidebarSection {
        // Exact, case-sensitive match on section.id, so "salon" is enriched but "Salon" is not. An
        // unknown id returns the very same section instance, without making a copy.
        val meta = modules[section.id] ?: return section
        // All or nothing: any non-empty subItems list from the section is kept as is, with no
        // catalog tabs merged in; only an empty list is replaced. Example: section "venue" with no
        // subItems gets five items, the second being id "venue-calendar" with path
        // "/dashboard/business-owner/venue?tab=calendar". Prefixing the module id keeps a shared
        // tab id such as "today" apart between modules ("salon-today" vs "lab-today"). Generated
        // paths use the catalog basePath, not section.path, even when the section supplies its own
        // path.
        val subItems = if (section.subItems.isNotEmpty()) section.subItems
        else meta.tabs.map { (tab, label, icon) ->
            SidebarSubItem(
                id = "${meta.id}-$tab",
                label = label,
                icon = icon,
                path = "${meta.basePath}?tab=$tab"
            )
        }
        // Each field falls back on its own: ifBlank treats empty and whitespace-only strings as
        // missing. So a section that gives a label but no path keeps its label and gets basePath.
        // copy leaves every other SidebarSection property unchanged and does not modify the input
        // section.
        return section.copy(
            label = section.label.ifBlank { meta.label },
            icon = section.icon.ifBlank { meta.icon },
            path = section.path.ifBlank { meta.basePath },
            subItems = subItems
        )
    }
}
