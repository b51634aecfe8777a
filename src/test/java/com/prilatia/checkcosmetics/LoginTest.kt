/*
 * Covers captcha login for a user, when the login button is enabled and the agreement check, the
 * appraiser's password login, and the agreement links. Events records each posted UserState. It is
 * registered only after launchHome, so events from launching are not counted. jpush() reads what
 * was logged under the JPush tag.
 */
package com.prilatia.checkcosmetics

import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import app.model.UserState
import app.navigation.UserSession
import com.prilatia.checkcosmetics.activity.GeneralWebActivity
import com.prilatia.checkcosmetics.activity.HomepageActivity
import com.prilatia.checkcosmetics.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    class Events {
        val got = mutableListOf<String>()
        /**
         * Each state is recorded as "isLogin isAppraiser isAppraiserLogin".
         */
        @Subscribe fun on(s: UserState) { got += "${s.isLogin} ${s.isAppraiser} ${s.isAppraiserLogin}" }
    }

    private val events = Events()
    private lateinit var home: HomepageActivity
    private val session get() = UserSession.getInstance()!!
    private fun jpush() = ShadowLog.getLogsForTag("JPush").map { it.msg }

    @Before
    fun setUp() {
        Host.newProcess()
        home = Host.launchHome()
        EventBus.getDefault().register(events)
    }

    private fun open(): LoginActivity = Host.start(LoginActivity::class.java).also { login ->
        assertTrue("captcha", Host.idleUntil { Host.captchaId(login) != null })
    }

    @Test
    fun userLogsInWithCaptchaAndIsSaved() {
        // While logged out, the third tab leads to the login screen.
        home.getTabHost()!!.tabWidget.getChildAt(2).performClick()
        val login = Host.follow<LoginActivity>()
        assertTrue(Host.idleUntil { Host.captchaId(login) != null })
        assertNotNull((login.ivVerificationCode.drawable as BitmapDrawable).bitmap)
        login.cetMobile.setText("13800000000")
        login.cetVerificationCode.setText(Host.backend.captchaDigits(Host.captchaId(login)))
        login.cbCheckbox.isChecked = true
        login.tvLogin.performClick()
        assertTrue(Host.idleUntil { login.isFinishing })
        assertEquals("13800000000", session.getMobile())
        assertTrue(session.getUid()!!.isNotEmpty() && session.getToken()!!.isNotEmpty())
        assertFalse(session.getIsAppraiser()!!)
        // One event: logged in, not an appraiser. No JPush alias is set for a plain user.
        assertEquals(listOf("true false false"), events.got)
        assertEquals(emptyList<String>(), jpush())
    }

    @Test
    fun loginButtonAgreementNewCaptchaAndWrongCode() {
        val login = open()
        assertFalse(login.tvLogin.isEnabled)
        login.cetMobile.setText("1380000000")
        login.cetVerificationCode.setText("1234")
        // Ten digits keep the button off; an eleven-digit number with a code turns it on.
        assertFalse("10 digits", login.tvLogin.isEnabled)
        login.cetMobile.setText("13800000000")
        assertTrue(login.tvLogin.isEnabled)
        login.cetVerificationCode.setText("")
        assertFalse("no code", login.tvLogin.isEnabled)

        val first = Host.captchaId(login)
        login.cetVerificationCode.setText(Host.backend.captchaDigits(first))
        login.tvLogin.performClick()
        // With the agreement unchecked, a tap only shows the tip. The captcha is still known to
        // the backend afterwards.
        assertEquals(login.getString(R.string.agreementTips), ShadowToast.getTextOfLatestToast())
        assertNotNull("no request sent", Host.backend.captchaDigits(first))

        // Tapping the image asks for a new captcha, which gets a new id.
        login.ivVerificationCode.performClick()
        assertTrue("new captcha", Host.idleUntil { Host.captchaId(login) != first })

        login.cbCheckbox.isChecked = true
        // A wrong code shows its tip and the screen stays open.
        login.cetVerificationCode.setText("x")
        login.tvLogin.performClick()
        val wrong = login.getString(R.string.verificationCodeIncorrectTips)
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() == wrong })
        assertFalse(login.isFinishing)

        // a tap before the image code has arrived is refused the same way
        val held = TestScheduler()
        // All io work goes to a scheduler that runs nothing until triggerActions, so the captcha
        // has not arrived when the tap happens.
        RxJavaPlugins.setIoSchedulerHandler { held }
        try {
            val early = Host.start(LoginActivity::class.java)
            early.cetMobile.setText("13800000000")
            early.cetVerificationCode.setText("1234")
            early.cbCheckbox.isChecked = true
            // ClickDebouncer's last-click time is static, and tvLogin was tapped earlier in this
            // test.
            Host.waitPastDoubleTap()
            val toasts = ShadowToast.shownToastCount()
            early.tvLogin.performClick()
            // The held work, the captcha fetch included, only runs after the tap.
            held.triggerActions()
            assertTrue(Host.idleUntil { ShadowToast.shownToastCount() > toasts })
            assertEquals(wrong, ShadowToast.getTextOfLatestToast())
            assertFalse(early.isFinishing)
        } finally {
            RxJavaPlugins.reset()
        }
        // Nothing was saved and no state was posted.
        assertEquals("", session.getUid())
        assertEquals(emptyList<String>(), events.got)
    }

    @Test
    fun appraiserLogsInWithPassword() {
        Host.login("13900000000") // the backend's appraiser, logging in as a user first
        assertTrue(session.getIsAppraiser()!!)
        // For an appraiser, an alias equal to the uid is set with sequence 1.
        assertEquals(listOf("setAlias sequence=1 alias=" + session.getUid()), jpush())

        val login = open()
        // Once an appraiser user is logged in, the screen asks for a password: the mobile field
        // takes the password hint, and the captcha and agreement are hidden.
        assertEquals(login.getString(R.string.passwordHint), login.cetMobile.hint.toString())
        assertFalse(login.rlVerificationCode.isShown || login.llAgreement.isShown)
        // Whatever is typed in the mobile field is sent as the password.
        login.cetMobile.setText("appraiser01")
        assertTrue(login.tvLogin.isEnabled)
        Host.waitPastDoubleTap() // Host.login tapped tvLogin
        login.tvLogin.performClick()
        assertTrue(Host.idleUntil { login.isFinishing })
        assertEquals("A1", session.appraiserUid)
        assertTrue(session.getAppraiserToken()!!.isNotEmpty())
        assertTrue(session.getIsAppraiserLogin()!!)
        // Two events: the user login, then the appraiser login.
        assertEquals(listOf("true true false", "true true true"), events.got)
    }

    @Test
    fun agreementLinksOpenConfiguredPages() {
        val login = open()
        val text = login.tvPlatformPolicy.text as Spanned
        // Sorting by start position puts the links in text order.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf(R.string.loginServiceAgreement, R.string.loginPrivacyAgreement).map { login.getString(it) },
            links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // The first link must open serviceAgreement and the second privacyAgreement.
        for ((link, page) in links.zip(listOf("serviceAgreement", "privacyAgreement"))) {
            link.onClick(login.tvPlatformPolicy)
            val intent = Host.nextStarted()!!
            assertEquals(GeneralWebActivity::class.java.name, intent.component!!.className)
            assertTrue(intent.getStringExtra("url")!!.endsWith("/h5/$page"))
        }
    }
}
