/*
 * Lists the three workshop record kinds that a delete target can name.
 */
package com.velvazo.businesscontrol.ui.admin

internal enum class WorkshopDeleteKind { JOB_CARD, TECHNICIAN, QUOTATION }
