package com.velvazo.businesscontrol

import android.content.Context
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsNode
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velvazo.businesscontrol.ui.auth.LoginViewModel
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.getAllSemanticsNodes
import org.robolectric.RuntimeEnvironment
import com.velvazo.businesscontrol.ui.MainActivity
import com.velvazo.stubs.LocalBackend
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Starts the local backend, points the app's settings at it and drives MainActivity. */
object AppHarness {
    /** A fresh backend per test, so no test sees another's changes. */
    lateinit var backend: LocalBackend

    fun pointSettingsAtBackend(dropbox: File? = null) {
        if (::backend.isInitialized) backend.stop()
        backend = LocalBackend.start(0, dropbox)
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("business_control_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("api_base_url", backend.baseUrl).putString("web_base_url", backend.baseUrl).commit()
    }

    private val open = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): ActivityController<MainActivity> {
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { open += it; settle() }
    }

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
    fun waitForText(activity: MainActivity, text: String, present: Boolean = true, part: Boolean = false) =
        runCatching { waitFor { texts(activity).any { if (part) text in it else it == text } == present } }
            .getOrElse { throw AssertionError("'$text' present=$present; on screen: ${texts(activity)}", it) }

    /** Runs main-looper tasks one at a time until [view] finds its view, for screens whose endless
     *  animation starts with them (a web page's progress bar, which a real page load would end). */
    fun <T> runUntilView(activity: MainActivity, view: (View) -> T?): T {
        repeat(2000) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).runOneTask()
            layoutAll()
            view(activity.window.decorView)?.let { return it }
        }
        throw AssertionError("view not shown: ${nodes(activity).flatMap { it.texts() }}")
    }

    fun settle() = repeat(5) { step(); Thread.sleep(20) }

    /** One frame. Compose's global snapshot observer is started once per JVM on a looper that
     *  Robolectric resets between tests, so state written outside composition is applied here; and
     *  as nothing draws, layout that Compose leaves for the draw pass is run here too. */
    private fun step() {
        Snapshot.sendApplyNotifications()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        layoutAll()
    }

    /** The first view of type [T] in [v]'s tree. */
    fun <T> findView(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findView(g.getChildAt(it), type) } }

    private fun root(v: View): RootForTest? = findView(v, RootForTest::class.java)

    /** The activity's Compose root, then each open dialog's: a Compose AlertDialog is a window of its own. */
    private fun roots(activity: MainActivity) = (listOf(activity.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }).mapNotNull { root(it) }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun layoutAll() = open.forEach { c -> roots(c.get()).forEach { it.measureAndLayoutForTest() } }

    private fun nodes(activity: MainActivity) =
        roots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The [key] action of the [nth] node, the one holding [text] or an ancestor, that has it. */
    private fun <T : Function<Boolean>> actionNear(
        activity: MainActivity, text: String, key: SemanticsPropertyKey<AccessibilityAction<T>>, nth: Int = 0,
    ): T {
        settle()
        fun withAction(n: SemanticsNode?): SemanticsNode? =
            if (n == null || n.config.getOrNull(key) != null) n else withAction(n.parent)
        val node = nodes(activity).filter { text in it.texts() }.mapNotNull { withAction(it) }.getOrNull(nth)
            ?: throw AssertionError("no '$text' #$nth with ${key.name} on screen: ${texts(activity)}")
        return node.config[key].action!!
    }

    /** Clicks the [nth] clickable node holding [text], as a tap on it would. */
    fun click(activity: MainActivity, text: String, settleAfter: Boolean = true, nth: Int = 0) {
        actionNear(activity, text, SemanticsActions.OnClick, nth).invoke()
        if (settleAfter) settle()
    }

    /** Types [value] into the text field that shows [fieldText] (its label or placeholder). */
    fun type(activity: MainActivity, fieldText: String, value: String) {
        actionNear(activity, fieldText, SemanticsActions.SetText).invoke(AnnotatedString(value))
        settle()
    }

    /** Opens the app and signs in as the seeded owner through the login screen's view model;
     *  the backend reads the site's Dropbox contact files from [dropbox]. */
    fun signedIn(dropbox: File? = null): MainActivity {
        pointSettingsAtBackend(dropbox)
        val activity = launch().get()
        ViewModelProvider(activity)[LoginViewModel::class.java].signIn(LocalBackend.OWNER_EMAIL, LocalBackend.OWNER_PASSWORD, "", "")
        waitForText(activity, "Sunrise Bakery")
        return activity
    }

    inline fun <reified T : ViewModel> vm(activity: MainActivity): T = ViewModelProvider(activity)[T::class.java]

    fun texts(activity: MainActivity): List<String> {
        settle()
        return nodes(activity).flatMap { it.texts() }
    }

    fun bitmap(activity: MainActivity): Bitmap {
        val decor = activity.window.decorView
        return Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
    }

    fun screenshot(activity: MainActivity, file: String) {
        val bmp = bitmap(activity)
        File(file).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
