package com.velvazo.businesscontrol.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BusinessBackendApi.decideApproval(
    baseUrl: String,
    token: String,
    siteId: String,
    approvalId: String,
    approve: Boolean
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        val path = if (approve) "approve" else "reject"
        val req = authedPost(
            "${baseUrl.trimEnd('/')}/api/ai/approvals/$approvalId/$path",
            token,
            siteId,
            "{}"
        )
        executeJson(req).toString()
    }
}
