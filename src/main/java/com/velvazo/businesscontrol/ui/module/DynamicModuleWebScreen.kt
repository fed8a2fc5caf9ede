/*
 * Shows one sidebar section's web dashboard page in an embedded WebView, under a header with
 * sub-path chips, an open-in-browser button and a dismissible notice. Before loading the target,
 * it writes auth cookies through CookieManager and loads a small bootstrap HTML page under the
 * base URL. That page puts the token, site and user into localStorage and cookies, then redirects
 * to the target. After each same-origin page finishes, the storage script runs again. If the web
 * app lands on its login page, the bootstrap is retried once and then a session-expired card
 * replaces the WebView.
 */
package com.velvazo.businesscontrol.ui.module

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.velvazo.businesscontrol.data.model.SidebarSection
import com.velvazo.businesscontrol.ui.common.BrandLoader
import com.velvazo.businesscontrol.ui.common.SectionCard
import org.json.JSONObject

/**
 * Renders the module screen; activePath selects the page under webAppBaseUrl, onSelectSubPath
 * reports chip taps, and onSessionExpired is used as the sign-in action for both the missing-token
 * and expired-session cards.
 */
@Composable
fun DynamicModuleWebScreen(
    section: SidebarSection,
    activePath: String,
    webAppBaseUrl: String,
    authToken: String,
    siteId: String,
    rawSiteJson: String,
    userJson: String,
    onSelectSubPath: (String) -> Unit,
    onSessionExpired: () -> Unit = {},
) {
    // Not keyed, so it carries over between sections; only the WebViewClient callbacks change it
    // after the first composition.
    var isPageLoading by remember { mutableStateOf(true) }
    // Keyed on the section id, so the notice shows again whenever a different section is opened.
    var showNotice by remember(section.id) { mutableStateOf(true) }
    // Retry budget for the login fallback; a new section, site or token resets it to zero,
    // allowing one bootstrap retry per combination.
    val authLoopCount = remember(section.id, siteId, authToken) { mutableIntStateOf(0) }
    // Reset under the same keys as authLoopCount, so a fresh token brings the WebView back.
    val sessionExpired = remember(section.id, siteId, authToken) { mutableStateOf(false) }
    val context = LocalContext.current
    // Trailing slashes are trimmed so joining never doubles them: base "X/" with path "reports" or
    // "/reports" both give "X/reports".
    val cleanBaseUrl = remember(webAppBaseUrl) { webAppBaseUrl.trimEnd('/') }
    val targetUrl = remember(cleanBaseUrl, activePath) {
        val suffix = if (activePath.startsWith("/")) activePath else "/$activePath"
        "$cleanBaseUrl$suffix"
    }
    // Identifies the auth context; a change means storage must be re-seeded through the bootstrap
    // page, not just navigated.
    val bootstrapKey = "$cleanBaseUrl|$authToken|$siteId"
    // The WebView's client is made once and outlives recompositions, so it reads the current
    // address, page, session and retry state through these, not the first composition's values.
    val latestBaseUrl by rememberUpdatedState(cleanBaseUrl)
    val latestTarget by rememberUpdatedState(targetUrl)
    val latestToken by rememberUpdatedState(authToken)
    val latestSiteId by rememberUpdatedState(siteId)
    val latestSiteJson by rememberUpdatedState(rawSiteJson)
    val latestUserJson by rememberUpdatedState(userJson)
    val latestAuthLoop by rememberUpdatedState(authLoopCount)
    val latestExpired by rememberUpdatedState(sessionExpired)

    Column(modifier = Modifier.fillMaxSize()) {
        Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceVariant) {
            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "${section.icon} ${section.label}",
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    IconButton(
                        onClick = {
                            runCatching {
                                // Any exception from startActivity, such as no app able to view
                                // the URL, is swallowed, so the tap simply does nothing.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)))
                            }
                        },
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Open in browser")
                    }
                }
                if (section.description.isNotBlank()) {
                    Text(
                        section.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (showNotice) {
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.secondaryContainer,
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "${section.label} is shown from the web dashboard.",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            IconButton(onClick = { showNotice = false }) {
                                Icon(Icons.Default.Close, contentDescription = "Dismiss")
                            }
                        }
                    }
                }
                if (section.subItems.isNotEmpty()) {
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A chip is selected only when activePath equals its path exactly as a
                        // string.
                        section.subItems.forEach { sub ->
                            FilterChip(
                                selected = activePath == sub.path,
                                onClick = { onSelectSubPath(sub.path) },
                                label = { Text(sub.label) },
                            )
                        }
                    }
                }
            }
        }
        // With no token, no WebView is created; return@Column ends the column content so nothing
        // below is composed.
        if (authToken.isBlank()) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                SectionCard("Owner Sign-In Required") {
                    Icon(Icons.Default.Lock, contentDescription = null)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "You connected with a Business MCP key only. Sign in with your Business Owner email and password to access ${section.label}.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = onSessionExpired, modifier = Modifier.fillMaxWidth()) {
                        Text("Sign In")
                    }
                }
            }
            return@Column
        }
        // Replaces the WebView once the login fallback has already been retried; it stays until
        // section, site or token change.
        if (sessionExpired.value) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                SectionCard("Session Expired") {
                    Text(
                        "Your web dashboard session expired. Please sign in again to continue using ${section.label}.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = onSessionExpired, modifier = Modifier.fillMaxWidth()) {
                        Text("Sign In Again")
                    }
                }
            }
            return@Column
        }
        if (isPageLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    WebView(ctx).apply {
                        // Script is required because the bootstrap page and the storage sync are
                        // JavaScript; DOM storage is needed for localStorage.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.loadsImagesAutomatically = true
                        webViewClient = object : WebViewClient() {
                            // Fires for every navigation, including the redirect out of the
                            // bootstrap page, so the loader shows again on each hop.
                            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                super.onPageStarted(view, url, favicon)
                                isPageLoading = true
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                isPageLoading = false
                                // A null URL becomes empty, which fails both the login check and
                                // the same-origin check.
                                val current = url.orEmpty()
                                // A finished page under the base URL whose address contains
                                // "/login" means the web app did not accept the injected session.
                                if (current.startsWith(latestBaseUrl) && current.contains("/login")) {
                                    // The web app fell back to its login page: retry the auth bootstrap once,
                                    // then report the session as expired.
                                    if (latestAuthLoop.intValue == 0) {
                                        // Counted before reloading, so a second landing on the
                                        // login page takes the else branch and marks the session
                                        // expired.
                                        latestAuthLoop.intValue += 1
                                        syncAuthCookies(this@apply, latestBaseUrl, latestToken)
                                        this@apply.loadDataWithBaseURL(
                                            latestBaseUrl,
                                            buildAuthBootstrapHtml(latestTarget, latestToken, latestSiteId, latestSiteJson, latestUserJson),
                                            "text/html",
                                            "utf-8",
                                            null,
                                        )
                                    } else {
                                        latestExpired.value = true
                                    }
                                    // Skips the storage sync on the login page.
                                    return
                                }
                                // The token script is run only on pages whose scheme, host and
                                // port match the base URL.
                                if (isSameOrigin(current, latestBaseUrl)) {
                                    view?.evaluateJavascript(
                                        buildLocalStorageSyncScript(latestToken, latestSiteId, latestSiteJson, latestUserJson),
                                        null,
                                    )
                                }
                            }
                        }
                        // Cookies are set before the first load so the first requests after the
                        // bootstrap carry them.
                        syncAuthCookies(this, cleanBaseUrl, authToken)
                        // The tag records the auth key and target that the update block compares
                        // on later recompositions.
                        tag = Triple(bootstrapKey, targetUrl, false)
                        // Loading with the dashboard as base URL makes the bootstrap document run
                        // in that origin, so its localStorage and document.cookie writes land
                        // there.
                        loadDataWithBaseURL(
                            cleanBaseUrl,
                            buildAuthBootstrapHtml(targetUrl, authToken, siteId, rawSiteJson, userJson),
                            "text/html",
                            "utf-8",
                            null,
                        )
                    }
                },
                update = { webView ->
                    val previous = webView.tag
                    if (previous is Triple<*, *, *>) {
                        // The update block also runs right after the factory; with unchanged key
                        // and target neither branch fires, so nothing reloads.
                        val prevKey = previous.first as? String
                        val prevTarget = previous.second as? String
                        // Same auth context but a new target, for example after a chip tap changes
                        // activePath: storage is already seeded, so a plain loadUrl is enough.
                        if (prevKey == bootstrapKey && prevTarget != targetUrl) {
                            syncAuthCookies(webView, cleanBaseUrl, authToken)
                            webView.tag = Triple(bootstrapKey, targetUrl, true)
                            webView.loadUrl(targetUrl)
                        } else if (prevKey != bootstrapKey) {
                            // The token, site or base URL changed, so storage must be rewritten
                            // through the bootstrap page before reaching the target.
                            syncAuthCookies(webView, cleanBaseUrl, authToken)
                            webView.tag = Triple(bootstrapKey, targetUrl, true)
                            webView.loadDataWithBaseURL(
                                cleanBaseUrl,
                                buildAuthBootstrapHtml(targetUrl, authToken, siteId, rawSiteJson, userJson),
                                "text/html",
                                "utf-8",
                                null,
                            )
                        }
                    } else {
                        // No usable tag, so the WebView is treated as fresh and bootstrapped in
                        // full.
                        syncAuthCookies(webView, cleanBaseUrl, authToken)
                        webView.tag = Triple(bootstrapKey, targetUrl, true)
                        webView.loadDataWithBaseURL(
                            cleanBaseUrl,
                            buildAuthBootstrapHtml(targetUrl, authToken, siteId, rawSiteJson, userJson),
                            "text/html",
                            "utf-8",
                            null,
                        )
                    }
                },
            )
            // Fades a full-screen loader over the WebView inside the same Box while a page is
            // loading.
            androidx.compose.animation.AnimatedVisibility(
                visible = isPageLoading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                BrandLoader("Loading ${section.label}...", fullScreen = true)
            }
        }
    }
}

/**
 * Compares scheme and host case-insensitively and ports exactly; Uri reports -1 for a missing
 * port, so an explicit port never matches an omitted one. A base URL without a host matches
 * nothing.
 */
private fun isSameOrigin(url: String, baseUrl: String): Boolean {
    val page = Uri.parse(url)
    val base = Uri.parse(baseUrl)
    val baseHost = base.host ?: return false
    return page.scheme.equals(base.scheme, ignoreCase = true) &&
        baseHost.equals(page.host, ignoreCase = true) &&
        page.port == base.port
}

private fun syncAuthCookies(webView: WebView, baseUrl: String, authToken: String) {
    // No cookies are written without a token; runCatching below discards any CookieManager
    // failure.
    if (authToken.isBlank()) return
    runCatching {
        val cm = CookieManager.getInstance()
        cm.setAcceptCookie(true)
        // Allow the WebView to accept third-party cookies.
        cm.setAcceptThirdPartyCookies(webView, true)

        val uri = Uri.parse(baseUrl)
        val host = uri.host.orEmpty()
        // Build origins that cover the base URL and common auth cookie delivery patterns.
        val origins = mutableListOf(baseUrl)
        if (host.isNotBlank()) {
            // Falls back to https when the base URL carries no scheme.
            val scheme = uri.scheme ?: "https"
            origins += "$scheme://$host"
            // Try a leading-dot root-domain variant so cookies work across subdomains.
            val parts = host.split(".")
            // Skips single-label hosts and hosts made only of digits and dots, where a
            // last-two-labels suffix has no meaning.
            if (parts.size >= 2 && !host.all { it.isDigit() || it == '.' }) {
                val rootDomain = parts.takeLast(2).joinToString(".")
                origins += "$scheme://.$rootDomain"
            }
        }
        val distinctOrigins = origins.distinct()
        // 60 × 60 × 24 × 7 = 604800 seconds, seven days, the same max-age the JavaScript cookies
        // use.
        val maxAge = 60 * 60 * 24 * 7
        // An auth=1 flag plus the token under both names, token and authToken, matching the
        // localStorage keys the script writes.
        val cookies = listOf(
            "auth=1; Path=/; Max-Age=$maxAge; SameSite=Lax",
            "token=${authToken}; Path=/; Max-Age=$maxAge; SameSite=Lax",
            "authToken=${authToken}; Path=/; Max-Age=$maxAge; SameSite=Lax",
        )
        distinctOrigins.forEach { origin ->
            cookies.forEach { cookie -> cm.setCookie(origin, cookie) }
        }
        // Persists the cookies before the WebView starts loading.
        cm.flush()
    }
}

/**
 * Builds a self-invoking script that copies the session into the current page's localStorage and
 * cookies; the composable runs it after each same-origin page and the bootstrap page embeds it.
 */
fun buildLocalStorageSyncScript(
    authToken: String,
    siteId: String,
    rawSiteJson: String,
    userJson: String = "",
): String {
    // JSONObject.quote yields a quoted, escaped JSON string literal, which is also a valid
    // JavaScript string literal, so each value is spliced in as a string.
    val qToken = JSONObject.quote(authToken)
    val qSiteId = JSONObject.quote(siteId)
    val qSite = JSONObject.quote(rawSiteJson)
    val qUser = JSONObject.quote(userJson)
    // A blank value quotes to an empty literal, which JavaScript treats as false, so its block is
    // skipped; site and user are also skipped when exactly "{}". The try/catch keeps storage
    // errors from surfacing in the page.
    return """
        (function() {
          try {
            if ($qToken) {
              localStorage.setItem('token', $qToken);
              localStorage.setItem('authToken', $qToken);
              document.cookie = 'auth=1; path=/; max-age=604800; SameSite=Lax';
              document.cookie = 'token=' + encodeURIComponent($qToken) + '; path=/; max-age=604800; SameSite=Lax';
              document.cookie = 'authToken=' + encodeURIComponent($qToken) + '; path=/; max-age=604800; SameSite=Lax';
            }
            if ($qSiteId) localStorage.setItem('siteId', $qSiteId);
            if ($qSite && $qSite !== '{}') localStorage.setItem('selectedSite', $qSite);
            if ($qUser && $qUser !== '{}') localStorage.setItem('user', $qUser);
          } catch (e) {}
        })();
    """.trimIndent()
}

/**
 * Returns a page that runs the storage sync and then redirects with location.replace, so the
 * bootstrap page is not kept in the WebView's back history.
 */
fun buildAuthBootstrapHtml(
    targetUrl: String,
    authToken: String,
    siteId: String,
    rawSiteJson: String,
    userJson: String,
): String {
    val syncJs = buildLocalStorageSyncScript(authToken, siteId, rawSiteJson, userJson)
    // The target is quoted the same way so it is passed to replace as a string literal.
    val qTarget = JSONObject.quote(targetUrl)
    return """
        <!DOCTYPE html>
        <html>
        <head><meta charset="utf-8" /></head>
        <body>
        <script>
        $syncJs
        window.location.replace($qTarget);
        </script>
        </body>
        </html>
    """.trimIndent()
}
