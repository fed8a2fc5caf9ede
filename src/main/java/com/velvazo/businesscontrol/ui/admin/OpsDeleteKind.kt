/*
 * Lists the four record kinds an operations delete target can name.
 */
package com.velvazo.businesscontrol.ui.admin

internal enum class OpsDeleteKind { TASK, STAFF, REVIEW, COUPON }
