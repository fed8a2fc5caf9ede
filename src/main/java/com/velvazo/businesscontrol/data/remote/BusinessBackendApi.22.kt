/*
 * Converts a loosely shaped site JSON object into a SiteSummary. Each field is read through an
 * elvis chain that tries alternative keys in turn and ends at a fixed default. Sidebar sections
 * are filtered and deduplicated by id, their sub-items are parsed, and each section goes through
 * IndustryModuleCatalog.enrichSection before it is returned. The class keeps no state between
 * calls.
 */
package com.velvazo.businesscontrol.data.remote

import com.velvazo.businesscontrol.data.model.IndustryModuleCatalog
import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.data.model.SidebarSubItem
import com.velvazo.businesscontrol.data.model.SiteSummary
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Has no fields, so the one shared instance carries nothing from one parse to the next.
 */
@Singleton
class BusinessBackendApi {

    // Turns a raw site JSON object into a SiteSummary, reading its identity,
    // domain, status, logo and sidebar sections with their sub-items, and
    // falling back to defaults where fields are missing.
    internal fun parseSiteSummary(siteObj: JsonObject): SiteSummary {
        val info = siteObj["businessInfo"]?.jsonObject
        val domain = siteObj["domain"]?.jsonObject

        // "_id" wins over "id"; for example {"id":"abc"} gives "abc", and with neither key the id
        // is an empty string.
        val id = siteObj["_id"]?.jsonPrimitive?.contentOrNull
            ?: siteObj["id"]?.jsonPrimitive?.contentOrNull ?: ""
        // Top-level "name" is checked first, then "businessName", then the nested businessInfo
        // name.
        val name = siteObj["name"]?.jsonPrimitive?.contentOrNull
            ?: siteObj["businessName"]?.jsonPrimitive?.contentOrNull
            ?: info?.get("name")?.jsonPrimitive?.contentOrNull
            ?: "Unnamed Business"
        val businessType = siteObj["businessType"]?.jsonPrimitive?.contentOrNull
            ?: info?.get("type")?.jsonPrimitive?.contentOrNull
            ?: "general"
        // The nested domain object takes priority over a top-level "subdomain".
        val subdomain = domain?.get("subdomain")?.jsonPrimitive?.contentOrNull
            ?: siteObj["subdomain"]?.jsonPrimitive?.contentOrNull ?: ""
        val customDomain = domain?.get("customDomain")?.jsonPrimitive?.contentOrNull
        val status = siteObj["status"]?.jsonPrimitive?.contentOrNull ?: "active"
        val logo = siteObj["logo"]?.jsonPrimitive?.contentOrNull
            ?: info?.get("logo")?.jsonPrimitive?.contentOrNull

        // A present "sidebarSections" array is used even when it is empty, so "sidebar" is read
        // only when that key is absent.
        val rawSections = siteObj["sidebarSections"]?.jsonArray
            ?: siteObj["sidebar"]?.jsonArray
            ?: emptyList()

        val seen = mutableSetOf<String>()
        // Elements that are not JSON objects are dropped instead of failing the whole parse.
        val sections = rawSections.mapNotNull { el ->
            val obj = runCatching { el.jsonObject }.getOrNull() ?: return@mapNotNull null
            // A section with neither "id" nor "key" is skipped.
            val secId = obj["id"]?.jsonPrimitive?.contentOrNull
                ?: obj["key"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            // seen.add returns false for an id already kept, so ids a, b, a yield sections a and
            // b.
            if (!seen.add(secId)) return@mapNotNull null
            // For secId "sales" with no path or href, the path becomes
            // "/dashboard/business-owner/sales".
            val rawPath = obj["path"]?.jsonPrimitive?.contentOrNull
                ?: obj["href"]?.jsonPrimitive?.contentOrNull
                ?: "/dashboard/business-owner/$secId"
            
            // A single non-object sub-item throws inside runCatching and empties that section's
            // whole sub-item list.
            val subItems = runCatching {
                obj["subItems"]?.jsonArray?.mapNotNull { subEl ->
                    val s = subEl.jsonObject
                    // Sub-items without an id are skipped; a missing path falls back to the
                    // section's path.
                    val subId = s["id"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                    SidebarSubItem(
                        id = subId,
                        label = s["label"]?.jsonPrimitive?.contentOrNull ?: subId,
                        icon = s["icon"]?.jsonPrimitive?.contentOrNull ?: "•",
                        path = s["path"]?.jsonPrimitive?.contentOrNull ?: rawPath
                    )
                }
            }.getOrNull() ?: emptyList()

            val base = SidebarSection(
                id = secId,
                label = obj["label"]?.jsonPrimitive?.contentOrNull
                    ?: obj["name"]?.jsonPrimitive?.contentOrNull ?: secId,
                icon = obj["icon"]?.jsonPrimitive?.contentOrNull ?: "📁",
                path = rawPath,
                description = obj["description"]?.jsonPrimitive?.contentOrNull ?: "",
                plan = obj["plan"]?.jsonPrimitive?.contentOrNull ?: "free",
                lockedFeature = obj["lockedFeature"]?.jsonPrimitive?.contentOrNull,
                subItems = subItems
            )
            // The list holds the enriched section returned here, not base.
            IndustryModuleCatalog.enrichSection(base)
        }

        return SiteSummary(
            id = id,
            name = name,
            businessType = businessType,
            subdomain = subdomain,
            customDomain = customDomain,
            status = status,
            logo = logo,
            sidebarSections = sections
        )
    }

}
