/*
 * Holds a user's identity and role plus raw JSON; every field has a default.
 */
package com.velvazo.businesscontrol.data.model

data class UserProfile(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val role: String = "",
    val rawJson: String = ""
)
