/*
 * Robolectric checks of the networking layer, where each test gets a new instance from JUnit, so
 * expired and bodiesClosed start empty and at zero. The header and error interceptors run through
 * an in-memory OkHttp chain built by exchange, and the Gson converter is fed JSON envelopes
 * directly. ProductRequest drives real requests to an ActionView through the backend that
 * Host.newProcess prepares. Tests that care about login expiry register the instance itself with
 * EventBus, so onExpired can count LoginExpiredEvent posts. Retry, error-toast and progress-dialog
 * behaviour are checked on their own classes.
 */
package com.prilatia.checkcosmetics

import android.os.Looper
import app.api.check.ProductRequest
import app.model.LoginExpiredEvent
import app.mvp.ActionView
import app.navigation.UserSession
import app.network.ApiException
import app.network.ErrorResponseInterceptor
import app.network.GsonConverterFactory
import app.network.HeaderInterceptor
import app.network.RetryTransformer
import app.network.callback.BaseObserver
import app.network.callback.ErrorListener
import app.network.callback.NetworkErrorHandler
import app.network.callback.VerificationCallback
import app.ui.progress.ProgressCancelListener
import app.ui.progress.ProgressHandler
import com.prilatia.checkcosmetics.bean.ImageVerificationCodeBean
import com.prilatia.checkcosmetics.result.InitInfoResult
import com.prilatia.checkcosmetics.result.ProductsListResult
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.TestObserver
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.Okio
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.GET
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    /**
     * Filled only after EventBus.getDefault().register(this). Tests that never register leave it
     * empty, so asserting its size shows how many expiry events were posted after registration.
     */
    private val expired = mutableListOf<LoginExpiredEvent>()

    @Subscribe
    fun onExpired(event: LoginExpiredEvent) {
        expired += event
    }

    @Before
    fun setUp() = Host.newProcess()

    private fun string(id: Int) = Host.app.getString(id)

    /**
     * Incremented by the answering interceptor in exchange when a response body's source is
     * closed. It lets the error-interceptor check prove that refused responses release their
     * bodies.
     */
    private var bodiesClosed = 0

    /** Sends a request through the interceptor and answers it with the status and body given. */
    private fun exchange(interceptor: Interceptor, status: Int = 200): Pair<Request, Response> {
        // Captured inside the answering interceptor, so it holds the request after the interceptor
        // under test has rewritten it, not the one built below.
        var sent: Request? = null
        // OkHttp runs application interceptors in the order they are added. The interceptor under
        // test therefore sees the request first, and the lambda then acts as the server, answering
        // without any network.
        val client = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor { chain ->
            sent = chain.request()
            // Wraps a two-byte "{}" buffer. Closing the body closes this source, which is what
            // bumps bodiesClosed.
            val source = object : ForwardingSource(Buffer().writeUtf8("{}")) {
                override fun close() { bodiesClosed++; super.close() }
            }
            // The content length of 2 matches the two bytes of "{}" written into the buffer above.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), 2, Okio.buffer(source))).build()
        }.build()
        // The User-Agent "old" lets the header check see whether HeaderInterceptor replaces the
        // value rather than adding a second one. Nothing ever connects to localhost, because the
        // last interceptor answers.
        val response = client.newCall(Request.Builder().url("http://localhost/x").header("User-Agent", "old").build()).execute()
        // Non-null whenever execute returns, because a response exists only after the answering
        // interceptor has run. If the interceptor under test throws instead, execute throws and
        // this line is never reached.
        return sent!! to response
    }

    @Test
    fun anExpiredLoginIsReportedAndShownToTheUser() {
        Host.launchHome()
        EventBus.getDefault().register(this)
        val results = mutableListOf<Any?>()
        val request = ProductRequest()
        request.attachView(object : ActionView {
            override fun showLoading(action: String?, isShowLoading: Boolean) {}
            override fun hideLoading(action: String?) {}
            override fun onData(action: String?, result: Any?) { results += result }
            override fun onError(action: String?) {}
        })
        // The answer for this request is expected to be a login expiry. That should produce the
        // loginTokenInvalidTips toast and exactly one LoginExpiredEvent, and deliver nothing to
        // onData.
        request.getProductsList("list")
        // Host.idleUntil reports whether the condition became true before it stopped waiting,
        // hence the assertTrue around it.
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(string(R.string.loginTokenInvalidTips), ShadowToast.getTextOfLatestToast())
        assertEquals(1, expired.size)
        assertTrue(results.isEmpty())
    }

    @Test
    fun answeredRequestsEndTheLoadingAndUnansweredOnesAreErrors() {
        Host.launchHome()
        val calls = mutableListOf<String>()
        val request = ProductRequest()
        request.attachView(object : ActionView {
            override fun showLoading(action: String?, isShowLoading: Boolean) { calls += "show $action" }
            override fun hideLoading(action: String?) { calls += "hide $action" }
            override fun onData(action: String?, result: Any?) { calls += "data $action" }
            override fun onError(action: String?) { calls += "error $action" }
        })
        request.getImageVerificationCode("captcha", true, object : VerificationCallback {
            // Records whether the bean carried an id, so "code true" means a code arrived
            // complete.
            override fun onVerificationCode(bean: ImageVerificationCodeBean?) { calls += "code ${bean?.id != null}" }
        })
        assertTrue(Host.idleUntil { "code true" in calls })
        request.getBrandList("brands")
        assertTrue(Host.idleUntil { "data brands" in calls })
        // Each request shows loading and then hides it before its result is delivered. For the
        // brand list, hideLoading comes before onData, and the captcha callback arrives only after
        // its hide.
        assertEquals(listOf("show captcha", "hide captcha", "code true", "show brands", "hide brands", "data brands"), calls)

        // A Retrofit call whose only interceptor answers 500 "down". enqueueCall must report this
        // to its observer as an HTTP error, not as a value.
        val refused = Retrofit.Builder().baseUrl("http://localhost/").client(OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "down")).build()
        }.build()).build().create(Probe::class.java).get()
        // enqueueCall is handed the observer directly, with no Observable subscription.
        // onSubscribe is therefore called by hand, since TestObserver expects it before any event.
        val seen = TestObserver<ResponseBody>().apply { onSubscribe(Disposables.empty()) }
        request.enqueueCall(refused, seen)
        // The result is ignored. If nothing arrived within 5000 ms, the assertion below fails on
        // its own.
        Host.idleUntil(5000) { seen.errorCount() + seen.valueCount() > 0 }
        seen.assertError { it is HttpException && it.code() == 500 }
    }

    /**
     * A minimal Retrofit service; "x" resolves against the baseUrl given to the builder.
     */
    interface Probe {
        @GET("x")
        fun get(): Call<ResponseBody>
    }

    @Test
    fun everyRequestCarriesTheAppAndSessionIdentity() {
        val session = UserSession.getInstance()!!
        // Saved before the exchange because HeaderInterceptor reads these session values while the
        // request passes through it.
        session.saveUid("U7"); session.saveToken("t7"); session.saveAppraiserUid("A3"); session.saveAppraiserToken("at3")
        session.saveDeviceId("D9"); session.saveDeviceToken("dt9")
        val (sent, _) = exchange(HeaderInterceptor.getInstance!!)
        val query = listOf("bundle_id", "channel_key", "device_token", "device_id", "version", "platform")
            .map { sent.url().queryParameter(it) }
        // The bundle id, channel and platform are constants, while device_token and device_id echo
        // the session values saved above.
        assertEquals(listOf("com.prilatia.checkcosmetics", "cc_mi_channel", "dt9", "D9", "6", "android"), query)
        assertEquals(listOf("U7", "t7", "A3", "at3"),
            listOf("user-uid", "user-token", "appraiser-uid", "appraiser-token").map { sent.header(it) })
        // headers returns every value. A single element equal to the system http.agent property
        // shows that "old" was replaced, not kept alongside.
        assertEquals(listOf(System.getProperty("http.agent")), sent.headers("User-Agent"))
    }

    @Test
    fun httpErrorsAbove400BecomeApiExceptions() {
        // A 400 passes through as an ordinary response. Only statuses above it are turned into
        // exceptions.
        assertEquals(400, exchange(ErrorResponseInterceptor.getInstance!!, 400).second.code())
        // Each status is paired with the string resource expected as the message; 500 falls to the
        // general other_exception text.
        for ((status, message) in listOf(401 to R.string.http_401, 403 to R.string.http_403, 500 to R.string.other_exception)) {
            // runCatching is needed because the interceptor throws out of execute, so exchange
            // never returns for these statuses.
            val error = runCatching { exchange(ErrorResponseInterceptor.getInstance!!, status) }.exceptionOrNull()
            assertTrue(error is ApiException)
            assertEquals(string(message), error!!.message)
        }
        // Three is the number of refused statuses. The 400 response is handed back to the caller
        // unclosed, so it does not count.
        assertEquals("the refused answers' connections are released", 3, bodiesClosed)
    }

    @Test
    fun theEnvelopeIsUnwrappedOrTurnedIntoAnError() {
        EventBus.getDefault().register(this)
        // Builds the converter with no annotations and no Retrofit instance, then converts a JSON
        // string as if it were a response body. The unchecked cast lets one helper serve both
        // result types.
        fun <T> convert(type: Class<T>, json: String): T? = GsonConverterFactory.createDefault()
            .responseBodyConverter(type, arrayOf(), null)!!
            .convert(ResponseBody.create(MediaType.parse("application/json"), json)) as T?
        fun failure(json: String) = runCatching { convert(InitInfoResult::class.java, json) }.exceptionOrNull()!!

        // With code 1000, the converter unwraps the data object into the result.
        assertEquals("c", convert(InitInfoResult::class.java, """{"code":1000,"message":"ok","data":{"config":"c"}}""")!!.config)
        // With code 100000, the fields are read from the top level of the envelope, outside data.
        assertEquals("d", convert(InitInfoResult::class.java, """{"code":100000,"message":"ok","deviceId":"d"}""")!!.deviceId)
        // A body with no code field is parsed as the result itself.
        assertEquals(1, convert(ProductsListResult::class.java, """{"product_list":[{"pkaid":1}]}""")!!.product_list!!.size)

        // Code 1113 both fails with the login-expiry text and posts LoginExpiredEvent. The next
        // assertion relies on the registration at the start of this method.
        assertEquals(string(R.string.loginTokenInvalidTips), failure("""{"code":1113,"message":"x"}""").message)
        assertEquals(1, expired.size)
        assertEquals(string(R.string.verificationCodeIncorrectTips), failure("""{"code":1115,"message":"x"}""").message)
        assertEquals(string(R.string.passwordIncorrectTips), failure("""{"code":1201,"message":"x"}""").message)
        assertEquals("未查询到该批号信息", failure("""{"code":601002,"message":"未查询到该批号信息"}""").message)
        // For other codes, the server's message is used when it is non-empty. An empty or missing
        // message falls back to other_exception.
        assertEquals("busy", failure("""{"code":5,"message":"busy"}""").message)
        assertEquals(string(R.string.other_exception), failure("""{"code":5,"message":""}""").message)
        assertEquals(string(R.string.other_exception), failure("""{"code":5}""").message)
    }

    @Test
    fun eachKindOfFailureGetsItsToast() {
        val handler = NetworkErrorHandler.instance!!
        // Each network exception type maps to its own toast text. Each result is read right after
        // its call, because a later toast would replace it as the latest.
        val cases = listOf(SocketTimeoutException() to R.string.networkTimeout, UnknownHostException() to R.string.noNetwork,
            ConnectException() to R.string.networkConnectFailed)
        for ((error, message) in cases) {
            handler.handleError(error, true)
            assertEquals(string(message), ShadowToast.getTextOfLatestToast())
        }
        // An ApiException shows its own message, not a resource string.
        handler.handleError(ApiException("from server"), true)
        assertEquals("from server", ShadowToast.getTextOfLatestToast())
        // A snapshot of the toast count. An SSLException, or any error with isShowError false,
        // must add no toast.
        val shown = ShadowToast.shownToastCount()
        handler.handleError(SSLException("x"), true)
        handler.handleError(ConnectException(), false)
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun networkFailuresAreRetriedAndServerAnswersAreNot() {
        var tries = 0
        // defer re-runs the lambda on every resubscription, so tries counts each attempt the retry
        // makes.
        val offline = Observable.defer { tries++; Observable.error<String>(IOException("down")) }
            .compose(RetryTransformer(10, 2)).test()
        offline.awaitDone(5, TimeUnit.SECONDS)
        offline.assertError(IOException::class.java)
        // RetryTransformer(10, 2) on an IOException gives 1 first attempt plus 2 retries, which is
        // 3 tries before the error is passed on.
        assertEquals(3, tries)

        tries = 0
        Observable.defer { tries++; Observable.error<String>(ApiException("no")) }
            .compose(RetryTransformer(10, 2)).test().awaitDone(5, TimeUnit.SECONDS).assertError(ApiException::class.java)
        // An ApiException is a server answer, so it is passed on after the single attempt with no
        // retry.
        assertEquals(1, tries)

        tries = 0
        // The first attempt fails with an IOException and the retry succeeds, so only "ok" reaches
        // the subscriber and no error does.
        Observable.defer { if (tries++ == 0) Observable.error(IOException("once")) else Observable.just("ok") }
            .compose(RetryTransformer<String>(10, 2)).test().awaitDone(5, TimeUnit.SECONDS).assertValue("ok")
    }

    @Test
    fun theProgressObserverShowsTheDialogUntilTheRequestEnds() {
        val home = Host.launchHome()
        var handled: Throwable? = null
        val listener = object : ErrorListener {
            override fun handleError(throwable: Throwable?, isShowError: Boolean) { handled = throwable }
        }
        val observer = object : BaseObserver<String>(home, listener) {}
        Observable.just("a").subscribe(observer)
        // Dialog show and hide go through the main looper, as ProgressHandler is a Handler. The
        // looper is drained before the dialog state is read.
        shadowOf(Looper.getMainLooper()).idle()
        // A dialog was created even for a source that completes at once, but it is no longer
        // showing, and no error reached the listener.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertNull(handled)

        val failing = object : BaseObserver<String>(home, listener) {}
        Observable.never<String>().subscribe(failing)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Calling onError directly stands in for a request failing. It must both dismiss the
        // dialog and forward the throwable to the ErrorListener.
        failing.onError(ConnectException())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isShowing)
        assertTrue(handled is ConnectException)

        // a cancelable one the user cancels tells its listener, and the next request shows anew
        var cancelled = 0
        // The third argument true makes the dialog cancelable, so the user can cancel it.
        val progress = ProgressHandler(home, object : ProgressCancelListener { override fun onCancel() { cancelled++ } }, true)
        progress.obtainMessage(ProgressHandler.SHOW_PROGRESS_DIALOG).sendToTarget()
        shadowOf(Looper.getMainLooper()).idle()
        val first = ShadowDialog.getLatestDialog()
        // Cancelling the dialog reaches onCancel exactly once.
        first.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, cancelled)
        progress.obtainMessage(ProgressHandler.SHOW_PROGRESS_DIALOG).sendToTarget()
        shadowOf(Looper.getMainLooper()).idle()
        // After a cancel, the next show creates a new dialog instead of reusing the cancelled one.
        assertTrue(ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing)
    }
}
