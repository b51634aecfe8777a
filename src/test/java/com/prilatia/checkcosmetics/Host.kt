/*
 * Holds the shared setup used by every test and the launcher. newProcess() clears static state
 * left by the previous test and calls device(), which starts the backend on first use and writes
 * its port into configAppUrl. idleUntil() runs the main looper while real time passes, so replies
 * from network threads get posted and handled. start(), nextStarted() and follow() open the
 * activities the app asks for, and launchHome() and login() chain them into the common flows.
 * newProcess() must run before anything else in a test.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.constants.CosmeticConfig
import app.mvp.ActivityStack
import app.navigation.PrefsStore
import app.navigation.UserSession
import app.network.IdentityCache
import app.util.ClickDebouncer
import app.util.ToastUtil
import backend.Backend
import com.prilatia.checkcosmetics.activity.HomepageActivity
import com.prilatia.checkcosmetics.activity.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.UncheckedIOException
import java.net.ServerSocket
import java.time.Duration

/**
 * The host's part for the launcher and the tests: the backend stand-in, the device state that
 * Robolectric leaves unset, starting the activities the app asks for, and running the main looper
 * (its clock kept with real time) while the app waits for the network.
 */
object Host {
    /**
     * A fixed ANDROID_ID, the same on every run.
     */
    private const val ANDROID_ID = "5f3c2a9d7e1b4c60"

    /**
     * On the port the manifest's configAppUrl names; when another test run on this machine holds
     * it, on a free port, with the app's setting pointed there (see device()).
     */
    val backend: Backend by lazy {
        // Being lazy, the backend is started once and shared by all tests in the JVM, so server
        // data outlives a single test.
        try {
            Backend.start(Backend.DEFAULT_PORT)
        } catch (e: UncheckedIOException) {
            // ServerSocket(0) asks the OS for a free port and closes the socket at once. The port
            // is recorded before the server starts on it.
            Backend.start(ServerSocket(0).use { it.localPort }.also { port = it })
        }
    }
    /**
     * device() reads this only after touching backend, so it holds the fallback port whenever one
     * was taken.
     */
    private var port = Backend.DEFAULT_PORT

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** What a device has and Robolectric leaves unset: IDs, a software version, the user agent. */
    fun device() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceSoftwareVersion("01")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        // a device answers Settings.System for this moved key from Settings.Secure; Robolectric does not
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        // An http.agent that is already set is kept.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)")
        }
        // Touching the lazy backend here makes sure port is final before the next line writes it
        // into the URL.
        backend
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("configAppUrl", "http://localhost:$port/")
    }

    /**
     * Each test is a new app process: Robolectric gives a new Application, this drops what the
     * last one left in static fields.
     */
    fun newProcess() {
        // The long lastClickTime is reset to 0L and the rest to null, so the next getInstance
        // builds new objects and no earlier tap delays a click.
        for ((clz, name) in listOf(PrefsStore::class.java to "instance", UserSession::class.java to "instance",
                ActivityStack::class.java to "activityStack", EventBus::class.java to "defaultInstance",
                ClickDebouncer::class.java to "lastClickTime")) {
            val field = clz.getDeclaredField(name)
            field.isAccessible = true
            field.set(null, if (field.type == Long::class.javaPrimitiveType) 0L else null)
        }
        // INSTANCE is skipped so the object itself survives. Boolean fields become false and all
        // others "".
        for (field in CosmeticConfig::class.java.declaredFields.filter { it.name != "INSTANCE" }) {
            field.isAccessible = true
            field.set(null, if (field.type == Boolean::class.javaPrimitiveType) false else "")
        }
        IdentityCache.setApiUrl(null)
        IdentityCache.setCheckBatchCodeUrl(null)
        ToastUtil.setToast(null)
        device()
    }

    /** Runs the main looper, its clock moving with real time, until done() holds. */
    fun idleUntil(timeoutMillis: Long = 15000, done: () -> Boolean): Boolean {
        // Each pass advances the looper 20 ms, checks done(), and then sleeps 20 ms of real time.
        // It returns false on timeout instead of throwing; with the default, that is after about
        // 15 s.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /**
     * Moves only the looper's clock; no real time passes.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** ClickDebouncer drops a second tap on a view within 1.5 s of the real clock: waits that out. */
    fun waitPastDoubleTap() = idleUntil(1600) { false }

    /**
     * The activity class is looked up by the name in the intent's component.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * setClass replaces the component but keeps the given intent's extras.
     */
    fun <T : Activity> start(clz: Class<T>, intent: Intent = Intent(app, clz)): T =
        Robolectric.buildActivity(clz, intent.setClass(app, clz)).setup().get()

    /** The next activity the app asked to start, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Waits for the app to ask for the next activity and starts it. */
    fun <T : Activity> follow(): T {
        var intent: Intent? = null
        // The intent is captured inside the loop's lambda. check throws IllegalStateException if
        // nothing was started in time.
        check(idleUntil { intent = nextStarted(); intent != null }) { "no activity was started" }
        return start(intent!!)
    }

    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Starts the app from its launcher intent, agrees to the protocol, and returns the home screen. */
    fun launchHome(): HomepageActivity {
        start<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Waits for either the agreement dialog or a direct start, so the launch works whether or
        // not the protocol is asked for.
        idleUntil { shownDialog()?.findViewById<View>(R.id.tvAgree) != null || shadowOf(app).peekNextStartedActivity() != null }
        // Taps agree only when the dialog is there.
        shownDialog()?.findViewById<View>(R.id.tvAgree)?.performClick()
        return follow()
    }

    /** Logs in as a user on the login screen, reading the captcha as a person would. */
    fun login(mobile: String = "13800000000"): LoginActivity {
        val login = start(LoginActivity::class.java)
        check(idleUntil { captchaId(login) != null }) { "no captcha" }
        login.findViewById<EditText>(R.id.cetMobile).setText(mobile)
        // The code the backend issued for the captcha id now on screen.
        login.findViewById<EditText>(R.id.cetVerificationCode).setText(backend.captchaDigits(captchaId(login)))
        login.findViewById<CheckBox>(R.id.cbCheckbox).isChecked = true
        login.findViewById<View>(R.id.tvLogin).performClick()
        // The login screen finishing is taken as success.
        check(idleUntil { login.isFinishing }) { "login did not finish" }
        return login
    }

    /**
     * Reads the private field by reflection; it is null until a captcha has arrived.
     */
    fun captchaId(login: LoginActivity): String? =
        LoginActivity::class.java.getDeclaredField("captchaId").apply { isAccessible = true }.get(login) as String?

    /** The texts shown in a view tree, in layout order. */
    fun texts(view: View): List<String> = when {
        // Hidden views and blank texts add nothing; the rest follows child order, depth first.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
