/*
 * Bundles revenue totals, order and other counts, and recent orders kept as raw JSON objects into
 * one immutable value.
 */
package com.velvazo.businesscontrol.data.model

import kotlinx.serialization.json.JsonObject

/**
 * All parameters have defaults, so BootstrapMetrics() gives an all-zero, empty instance.
 */
data class BootstrapMetrics(
    val primaryMetric: PrimaryMetric = PrimaryMetric(),
    val revenue: Double = 0.0,
    val revenueToday: Double = 0.0,
    val ordersToday: Int = 0,
    val productCount: Int = 0,
    val pendingOrders: Int = 0,
    val totalOrders: Int = 0,
    val offlineOrdersCount: Int = 0,
    val activeJobCards: Int = 0,
    val pendingServiceBookings: Int = 0,
    val enquiryCount: Int = 0,
    val recentOrders: List<JsonObject> = emptyList()
)
