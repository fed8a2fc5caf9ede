/*
 * Bundles a site summary with feature flags, metrics and raw site JSON, which defaults to "{}".
 */
package com.velvazo.businesscontrol.data.model

data class SiteBootstrap(
    val site: SiteSummary,
    val features: Map<String, Boolean> = emptyMap(),
    val metrics: BootstrapMetrics = BootstrapMetrics(),
    val rawSiteJson: String = "{}"
)
