package com.prilatia.checkcosmetics

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part for the launcher and the tests: the backend stand-in, starting the activities
 * the app asks for, and running the main looper while the app waits for the network.
 */
object Host {
    private const val ANDROID_ID = "5f3c2a9d7e1b4c60"
    val backend: Backend by lazy { Backend.start(Backend.DEFAULT_PORT) }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** What a device has and Robolectric leaves unset: an Android ID and the HTTP user agent. */
    fun device() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        // a device answers Settings.System for this moved key from Settings.Secure; Robolectric does not
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)")
        }
    }

    /** Runs the main looper until done() holds; false when it never does within the time. */
    fun idleUntil(timeoutMillis: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The next activity the app asked to start, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The texts shown in a view tree, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
