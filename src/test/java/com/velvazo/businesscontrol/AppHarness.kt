package com.velvazo.businesscontrol

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import com.velvazo.businesscontrol.ui.MainActivity
import com.velvazo.stubs.LocalBackend
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Starts the local backend, points the app's settings at it and drives MainActivity. */
object AppHarness {
    val backend: LocalBackend by lazy { LocalBackend.start(0) }

    fun pointSettingsAtBackend() {
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("business_control_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("api_base_url", backend.baseUrl).putString("web_base_url", backend.baseUrl).commit()
    }

    private val open = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { open += it; settle() }

    /** Destroys what [launch] opened and lets its last frame run: Compose keeps one frame
     *  dispatcher on the main thread for the whole JVM, and a frame left pending stalls the next test. */
    fun closeAll() {
        open.forEach { runCatching { it.pause().stop().destroy() } }
        open.clear()
        settle()
    }

    /** Runs the main looper until [done] holds, letting background HTTP calls finish. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            step()
            if (done()) return
            Thread.sleep(20)
        }
        error("condition not reached in $timeoutMs ms")
    }

    /** Waits until [text] is (or, with [present] false, is no longer) on screen; a failure lists what is. */
    fun waitForText(activity: MainActivity, text: String, present: Boolean = true) =
        runCatching { waitFor { (text in texts(activity)) == present } }
            .getOrElse { throw AssertionError("'$text' present=$present; on screen: ${texts(activity)}", it) }

    fun settle() = repeat(5) { step(); Thread.sleep(20) }

    /** One frame. Compose's global snapshot observer is started once per JVM on a looper that
     *  Robolectric resets between tests, so state written outside composition is applied here. */
    private fun step() {
        Snapshot.sendApplyNotifications()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
    }

    private fun root(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun collect(n: SemanticsNode, out: MutableList<String>) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.let { out += it }
        n.children.forEach { collect(it, out) }
    }

    fun texts(activity: MainActivity): List<String> {
        settle()
        val out = mutableListOf<String>()
        collect(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode, out)
        return out
    }

    fun screenshot(activity: MainActivity, file: String) {
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        File(file).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
