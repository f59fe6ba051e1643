package com.beldemex.qiaohl

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.PowerManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldemex.qiaohl.apistub.ApiServer
import com.ralrarel.UserUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts the API stand-in with a fresh state and points the app at it (on a device whose battery
 *  settings already exempt the app and whose user granted the permissions it asks for). */
fun startServer(): ApiServer {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    // Port 0 takes a free port. A base URL ending in "api" loses those three letters before it
    // goes into app.server.
    return ApiServer.start(0).also { System.setProperty("app.server", it.baseUrl().removeSuffix("api")) }
}

/** Logs the seeded user in, as the login screen stores it. */
fun loginSeedUser(server: ApiServer) {
    // Maps the token to the first seeded user. This throws when the store seeds no users.
    server.store().tokens["test-token"] = server.store().users[0].id
    UserUtils.setToken("test-token")
}

/** Lets time pass on the main looper until the condition holds; replies arrive from the HTTP threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    // Wall-clock limit: 15 s.
    val end = System.currentTimeMillis() + 15000
    while (true) {
        // Advances the looper clock 20 ms per round. The real sleep below gives the HTTP threads
        // time to answer.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** A user's tap: time moves on first, since the app's throttled clicks ignore taps made too soon. */
fun tap(view: View) {
    // 500 ms of looper time pass before every tap.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    // Kotlin's assert runs only with JVM assertions on (-ea). Without them, a view that takes no
    // click goes unnoticed.
    assert(view.performClick())
}

/** A user's Enter in [box]: it takes the focus, and the key goes down and up into the window, so the activity sees it first. */
fun pressEnter(box: View) {
    assert(box.requestFocus())
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) box.rootView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
}

/**
 * visible() attaches the window; without it isShown is false and texts() finds nothing.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().visible().get()

/** Waits until the screen's list is neither refreshing nor loading, and gives it. */
fun settle(a: Activity): SmartRefreshLayout =
    a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).also { l -> waitUntil("the list to settle") { l.state == RefreshState.None } }

/** A user's pull: down refreshes, up loads more; true when the list took it. */
fun pull(a: Activity, up: Boolean): Boolean = settle(a).let { if (up) it.autoLoadMore() else it.autoRefresh() }

/** Opens the screen that [from] started, as the device would; null when it started none. */
fun follow(from: Activity): Activity? {
    // Takes the intent off the queue, so a second call sees the next started screen or null.
    val intent = shadowOf(from).nextStartedActivity ?: return null
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().visible().get()
}

/** The texts the screen shows, in layout order. */
fun shownTexts(view: View, into: MutableList<String> = mutableListOf()): List<String> {
    // Hidden subtrees add nothing; blank texts are dropped as well.
    if (!view.isShown) return into
    if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString())
    if (view is ViewGroup) for (i in 0 until view.childCount) shownTexts(view.getChildAt(i), into)
    return into
}

fun Activity.texts(): List<String> = shownTexts(window.decorView)

/**
 * True when each of s is part of some shown text, not necessarily a whole text.
 */
fun Activity.shows(vararg s: String) = texts().let { t -> s.all { x -> t.any { it.contains(x) } } }

/** The view shown below this one whose text is [s]. */
fun View.withText(s: String): View? = when {
    !isShown -> null
    // Matches after trimming, so padded labels still match.
    this is TextView && text.toString().trim() == s -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(s) }
    else -> null
}

/** Taps the text shown: the finger lands on the nearest view that takes clicks. */
fun tapText(root: View, s: String) {
    var v = root.withText(s) ?: throw AssertionError("$s is not shown")
    // Climbs to the nearest ancestor with a listener. This gives a ClassCastException past the
    // root if none has one.
    while (!v.hasOnClickListeners()) v = v.parent as View
    tap(v)
}

fun Activity.tapText(s: String) = tapText(window.decorView, s)
