/*
 * Hosts a WebView page given by intent extras and acts as its native side: the view's listeners
 * call back into this activity for titles, file uploads and the named bridge actions (navigation,
 * user data, screenshot sharing, logout, WeChat payment). File uploads run in a fixed order:
 * onShowFileChooser stores the page's callbacks, requestStoragePermissions asks for storage and
 * camera, startFileChooser launches a chooser whose camera option writes to cameraImageUri, and
 * onActivityResult answers the stored callback once and clears it. Payment keeps orderId and
 * payBean so the EventBus subscribers can open the result screen when an OperationResult arrives,
 * which is why the activity registers in onCreate and unregisters in onDestroy. PathResolver turns
 * content and document URIs into file paths for the single-URI upload callback.
 */
package com.prilatia.checkcosmetics.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.widget.Toast

import androidx.core.content.FileProvider

import app.AppInfo
import app.constants.CosmeticConfig
import app.dialog.ShareBoardDialog
import app.mvp.ActivityStack
import app.model.OperationResult
import app.model.PayViewClosedEvent
import app.model.UserState
import app.navigation.Navigator
import app.navigation.UserSession
import app.util.AppInstallChecker
import app.util.ToastUtil
import app.webview.bridge.FileChooserCallback
import app.webview.bridge.JsBridge
import app.webview.bridge.OpenUrlListener
import app.webview.bridge.ReceiveInfoListener

import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import io.reactivex.functions.Consumer

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.WXPayBean
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_general_web.*

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * 通用浏览窗口
 */
open class GeneralWebActivity : BaseActivity(), ReceiveInfoListener, OpenUrlListener, JsBridge, FileChooserCallback {

    /**
     * Page address read from the "url" extra in initData; an empty value leaves the view unloaded.
     */
    private var url = ""
    /**
     * Both flags come from the "isHasTitleBar" and "isBackEnable" extras with a default of false,
     * and showDialog writes the same keys when it opens another instance.
     */
    private var hasTitleBar = false
    private var backEnabled = false
    /**
     * Single-URI upload callback stored by onShowFileChooser; it and filePathCallback are each
     * answered at most once and then set to null, so a later chooser starts with no stale
     * callback.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-URI callback; when both callbacks are set, result handling answers this one and leaves
     * uploadMessage untouched.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Output location handed to camera apps through EXTRA_OUTPUT; a camera usually returns no data
     * intent, so the result handlers fall back to this URI.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Created in initData, so requestStoragePermissions does nothing if a chooser is requested
     * before that.
     */
    private var permissions: RxPermissions? = null
    private var wxApi: IWXAPI? = null
    /**
     * Kept so the item listeners and shareToPlatform can dismiss the same dialog that
     * showShareDialog opened.
     */
    private var shareDialog: ShareBoardDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_general_web
    }

    /**
     * requestEachCombined emits one Permission covering both names; granted is true only when
     * storage and camera are both granted, and any refusal, with or without a rationale, cancels
     * the chooser so the page's callback is still answered.
     */
    private fun requestStoragePermissions(acceptType: Array<String>?) {
        permissions?.requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
            ?.subscribe(object : Consumer<Permission> {
                override fun accept(result: Permission) {
                    when {
                        result.granted -> startFileChooser(acceptType)
                        result.shouldShowRequestPermissionRationale -> cancelFileChooser()
                        else ->
                            cancelFileChooser()
                    }
                }
            })
    }

    /**
     * 启动文件选择器
     */
    private fun startFileChooser(acceptType: Array<String>?) {
        // Photos go under the app's private files directory in an images folder, created on first
        // use.
        val f = File(filesDir, "images")
        if (!f.exists()) {
            f.mkdirs()
        }
        val imgFile = File("$f${File.separator}IMG_${System.currentTimeMillis()}.jpg")
        cameraImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", imgFile)
        } else {
            Uri.fromFile(imgFile)
        }
        val cameraIntents = ArrayList<Intent>()
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val packageManager = packageManager
        // One explicit capture intent per installed camera activity, each carrying the output URI
        // and the read-grant flag, so the chooser lists every camera beside the gallery.
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intent = Intent(captureIntent)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            cameraIntents.add(intent)
        }
        // 图库
        val galleryIntent: Intent
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        // acceptType must be non-null and non-empty; only its first entry is used as the MIME
        // filter for the gallery.
        i.type = acceptType!![0]
        galleryIntent = Intent.createChooser(i, getString(R.string.chooseTitle))
        // Camera intents appear as extra entries in the same chooser, so whichever option is
        // picked, the result returns under FILE_CHOOSER_REQUEST_CODE.
        galleryIntent?.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray())
        startActivityForResult(
            galleryIntent,
            FILE_CHOOSER_REQUEST_CODE
        )
    }

    /**
     * 取消文件选择器
     */
    private fun cancelFileChooser() {
        // Both pending callbacks are answered so the page is not left waiting: the array callback
        // with null, meaning no file, and the single callback with the current cameraImageUri.
        showToast(getString(R.string.permission_not_granted_prompt))
        if (null != filePathCallback) {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }

        if (null != uploadMessage) {
            uploadMessage?.onReceiveValue(cameraImageUri)
            uploadMessage = null
        }
    }

    /**
     * 选择图片结果处理
     */
    private fun handleCameraResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        var result: Uri? = null
        // Nothing to answer when no upload is pending.
        if (null == uploadMessage && null == filePathCallback) {
            return
        }
        if (null != intent && resultCode == Activity.RESULT_OK) {
            result = intent.data
        }
        // The array callback takes precedence; the single callback gets a file URI built from the
        // resolved path of the returned data, or cameraImageUri when no data came back.
        if (null != filePathCallback) {
            handleChooserResult(requestCode, resultCode, intent)
        } else if (null != uploadMessage) {
            if (null != result) {
                val path = PathResolver.getPathFromUri(applicationContext, result)
                uploadMessage?.onReceiveValue(Uri.fromFile(File(path!!)))
            } else {
                uploadMessage?.onReceiveValue(cameraImageUri)
            }
            uploadMessage = null
        }
    }

    @TargetApi(Build.VERSION_CODES.BASE)
    private fun handleChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Stays null unless the result is RESULT_OK with at least one URI.
        var results: Array<Uri>? = null
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (null == filePathCallback) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                // With EXTRA_OUTPUT set, camera apps often return no intent; the picture is then
                // at cameraImageUri, so it becomes the single result.
                if (null == intent) {
                    results = arrayOf(cameraImageUri!!)
                } else {
                    val dataString = intent.dataString
                    val clipData = intent.clipData
                    // Multi-select returns ClipData, e.g. three picked images give a three-element
                    // array; a dataString, when present, is checked afterwards and replaces that
                    // array with one URI.
                    if (null != clipData) {
                        results = Array(clipData.itemCount) {
                            val item = clipData.getItemAt(it)
                            item.uri
                        }
                    }
                    if (null != dataString) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            // After answering, the callback is nulled, so a second result for the same request
            // stops at the null check above.
            if (null != results) {
                filePathCallback?.onReceiveValue(results)
                filePathCallback = null
            } else {
                // A picture taken leaves its file at cameraImageUri; a cancelled chooser gives none.
                filePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK) arrayOf(cameraImageUri!!) else null)
                filePathCallback = null
            }
        }
    }

    /**
     * 分享
     */
    private fun showShareDialog(bitmap: Bitmap) {
        // A new dialog is built on every call and replaces the previous reference; each item
        // checks that the target app is installed before sharing, otherwise it shows a prompt and
        // closes the dialog.
        shareDialog = ShareBoardDialog(this)
        shareDialog?.show()
        shareDialog?.setCancelable(true)
        shareDialog?.setCanceledOnTouchOutside(true)
        shareDialog?.setItemWechatClickListener(object : ShareBoardDialog.WechatClickListener {
            override fun onClick(view: View) {
                if (AppInstallChecker.isWechatInstalled(this@GeneralWebActivity)) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN, bitmap)
                } else {
                    ToastUtil.showToast(getString(R.string.wxInstallPrompt))
                    shareDialog?.dismiss()
                }
            }
        })
        shareDialog?.setItemWxCircleClickListener(object : ShareBoardDialog.WxCircleClickListener {
            override fun onClick(view: View) {
                if (AppInstallChecker.isWechatInstalled(this@GeneralWebActivity)) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, bitmap)
                } else {
                    ToastUtil.showToast(getString(R.string.wxInstallPrompt))
                    shareDialog?.dismiss()
                }
            }
        })
        shareDialog?.setItemSinaClickListener(object : ShareBoardDialog.SinaClickListener {
            override fun onClick(view: View) {
                if (AppInstallChecker.isSinaInstalled(this@GeneralWebActivity)) {
                    shareToPlatform(SHARE_MEDIA.SINA, bitmap)
                } else {
                    ToastUtil.showToast(getString(R.string.wbInstallPrompt))
                    shareDialog?.dismiss()
                }
            }
        })
    }

    /**
     * 自定义的toast
     */
    private fun showToast(toastText: String) {
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show()
    }

    /**
     * 分享到目标平台
     */
    private fun shareToPlatform(media: SHARE_MEDIA, screenShot: Bitmap) {
        // The dialog is closed before the share starts; shareDialog is set here because only its
        // own item listeners call this method.
        shareDialog!!.dismiss()
        val image = UMImage(this, screenShot)
        image.compressStyle = UMImage.CompressStyle.SCALE
        ShareAction(this).setPlatform(media).withMedia(image)
            .withText(getString(R.string.shareText)).setCallback(shareListener).share()
    }

    /**
     * Reports each share outcome as a toast; errors also log the throwable's message, and onStart
     * does nothing.
     */
    private val shareListener = object : UMShareListener {
        override fun onCancel(platform: SHARE_MEDIA?) {
            ToastUtil.showToast(getString(R.string.cancelShare))
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            Logger.e("ShareError===" + t?.message)
            ToastUtil.showToast(getString(R.string.shareFailed))
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            ToastUtil.showToast(getString(R.string.shareSuccess))
        }

        override fun onStart(platform: SHARE_MEDIA?) {}
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The permission helper is created here, before any page can ask for a file chooser; its
        // logging follows the debug flag.
        permissions = RxPermissions(this)
        permissions?.setLogging(AppInfo.isDebug())
        // Callers must supply the url extra; an empty string is accepted and only skips loading.
        url = intent.getStringExtra("url")!!
        hasTitleBar = intent.getBooleanExtra("isHasTitleBar", false)
        backEnabled = intent.getBooleanExtra("isBackEnable", false)
        // 标题栏
        if (hasTitleBar) {
            hvHeader!!.visibility = View.VISIBLE
        } else {
            hvHeader!!.visibility = View.GONE
        }
        // 返回键
        webview.setBackEnable(backEnabled)
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrlOrEmpty(url)
        }
    }

    /**
     * 初始化监听
     */
    override fun initListeners() {
        // 拦截返回键
        webview.setInterceptBack(true)
        // 修改标题
        webview.setOnReceiveInfoListener(this)
        // 跳转链接
        webview.setOnOpenUrlListener(this)
        // 打开协议
        webview.setOnOpenSchemeListener(this)
        // 文件相关
        webview.setOnShowFileChooserListener(this)
        // Hands the view this activity; the registrations above route page events to the
        // overridden callbacks below.
        webview.setHoldActivity(this)
        // 顶部
        hvHeader.setLeftButtonClickListener(View.OnClickListener {
            // The header back button takes the same path as the hardware key: web history first,
            // then closing.
            onBackPressed()
        })
    }

    /**
     * 截取当前窗口（不含状态栏）
     */
    open fun captureScreen(activity: Activity): Bitmap? {
        // Draws the decor view into its drawing cache, then crops off the status bar using the top
        // of the visible frame. Example: with rect.top 72 on a 1080x1920 display, the bitmap
        // starts at y=72 and is 1080x1848. The cache is destroyed and disabled afterwards.
        val decorView = activity.window.decorView
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val top = rect.top
        val windowManager = activity.windowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        val bitmap = Bitmap.createBitmap(decorView.drawingCache, 0, top, widthPixels, heightPixels - top)
        decorView.destroyDrawingCache()
        decorView.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Page events other than the title are ignored.
     */
    override fun onReceivedIcon(icon: Bitmap) {}

    override fun onReceivedUrl(url: String) {}

    override fun onPageStart(url: String) {}

    override fun onPageFinish() {}

    override fun onUrlLoad(url: String) {}

    /**
     * An empty title keeps the current header text.
     */
    override fun onReceivedTitle(title: String) {
        if (!TextUtils.isEmpty(title)) {
            hvHeader!!.setHeaderTitle(title)
        }
    }

    /**
     * Expects JSON such as {"type": "..."}; with a type it opens the brand chooser while this
     * activity stays open. Malformed JSON is only printed, and callback is not read.
     */
    override fun closeWindow(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(data)) {
            try {
                val obj = JSONObject(data)
                if (obj.has("type")) {
                    Navigator.openChooseBrand(this, obj.getString("type"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replies through the named callback with the online and offline button states from
     * CosmeticConfig as one JSON object; without a callback name there is no reply.
     */
    override fun scanCode(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(callback)) {
            val obj = JsonObject()
            obj.addProperty("online", CosmeticConfig.onlineBtnStatus)
            obj.addProperty("offline", CosmeticConfig.physicalBtnStatus)
            webview.callJavascript(callback!!, obj.toString())
        }
    }

    /**
     * Closes this activity; data and callback are not read.
     */
    override fun shareContent(data: String?, callback: String?) {
        finish()
    }

    /**
     * With an "orderId" key it opens the pay result screen for that order; without one nothing
     * happens.
     */
    override fun saveData(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(data)) {
            var orderId = ""
            try {
                val obj = JSONObject(data)
                if (obj.has("orderId")) {
                    orderId = obj.getString("orderId")
                    Navigator.openPayResult(this, orderId)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens another instance of this activity on top of the current one. Example:
     * {"url":"page.html","titleBar":true} gives that url, a visible title bar and back disabled.
     * Missing keys fall back to an empty url and false flags; malformed JSON opens nothing.
     */
    override fun showDialog(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(data)) {
            var url = ""
            var isHasTitleBar = false
            var isBackEnable = false
            try {
                val obj = JSONObject(data)
                if (obj.has("url")) {
                    url = obj.getString("url")
                }
                if (obj.has("titleBar")) {
                    isHasTitleBar = obj.getBoolean("titleBar")
                }
                if (obj.has("isBackEnable")) {
                    isBackEnable = obj.getBoolean("isBackEnable")
                }
                val intent = Intent(this, GeneralWebActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("isHasTitleBar", isHasTitleBar)
                intent.putExtra("isBackEnable", isBackEnable)
                startActivity(intent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 截屏并弹出分享面板
     */
    override fun shareScreenshot(data: String?, callback: String?) {
        // Captures the window as it is now and opens the share board with that bitmap.
        val bitmap = captureScreen(this)
        showShareDialog(bitmap!!)
    }

    /**
     * 清除用户状态并跳转
     */
    override fun logout(data: String?, callback: String?) {
        // Order matters: the session is cleared, UserState(false,false,false) is broadcast to
        // subscribers, every tracked activity is finished, and then login is opened from this
        // context.
        UserSession.getInstance()?.clearUserData()
        EventBus.getDefault().post(UserState(false, false, false))
        ActivityStack.getInstance()?.finishAllActivities()
        Navigator.openLogin(this)
    }

    /**
     * Gives the page the stored user and appraiser uids and tokens plus app and device identifiers
     * as one JSON object through the named callback; without a callback name there is no reply.
     */
    override fun fetchData(data: String?, callback: String?) {
        if (!TextUtils.isEmpty(callback)) {
            val obj = JsonObject()
            obj.addProperty("userUid", AppInfo.getUserUid())
            obj.addProperty("userToken", AppInfo.getUserToken())
            obj.addProperty("appraiserUid", AppInfo.getAppraiserUid())
            obj.addProperty("appraiserToken", AppInfo.getAppraiserToken())
            obj.addProperty("bundle_id", AppInfo.getPackageName())
            obj.addProperty("version", AppInfo.getVersionCode())
            obj.addProperty("platform", "android")
            obj.addProperty("device_id", AppInfo.getDeviceId())
            obj.addProperty("device_token", AppInfo.getDeviceToken())
            obj.addProperty("channel_key", AppInfo.getChannelKey())
            webview.callJavascript(callback!!, obj.toString())
        }
    }

    /**
     * Payment entry point: it stops with a prompt when WeChat is not installed, then reads
     * authType, payParams and orderId. The payParams keys appid, partnerid, prepayid, sign,
     * timestamp, noncestr and package are copied into a WXPayBean. A missing payParams leaves
     * every bean field null; a payParams lacking one of these keys throws JSONException, which is
     * logged, and no payment starts.
     */
    override fun updateData(data: String?, callback: String?) {
        if (!AppInstallChecker.isWechatInstalled(this)) {
            ToastUtil.showToast(getString(R.string.wxInstallPrompt))
            return
        }
        if (!TextUtils.isEmpty(data)) {
            var payParams: JSONObject? = null
            var orderId: String? = null
            var authType: String? = null
            try {
                val obj = JSONObject(data)
                if (obj.has("authType")) {
                    authType = obj.getString("authType")
                }
                if (obj.has("payParams")) {
                    payParams = obj.getJSONObject("payParams")
                }
                if (obj.has("orderId")) {
                    orderId = obj.getString("orderId")
                }
                val bean = WXPayBean()
                bean.appId = payParams?.getString("appid")
                bean.partnerId = payParams?.getString("partnerid")
                bean.prepayId = payParams?.getString("prepayid")
                bean.sign = payParams?.getString("sign")
                bean.timeStamp = payParams?.getString("timestamp")
                bean.nonceStr = payParams?.getString("noncestr")
                bean.packageValue = payParams?.getString("package")

                startWxPay(bean, orderId)
            } catch (e: JSONException) {
                e.printStackTrace()
                Logger.e("===" + e.message)
            }
        }
    }

    /**
     * 开始微信支付
     */
    open fun startWxPay(bean: WXPayBean, orderId: String?) {
        // orderId and payBean are stored before sending because onPayCompleteEvent reads them
        // later with non-null assertions.
        this.orderId = orderId
        payBean = bean
        // The app is registered with the API before sendReq; the request itself goes out on a new
        // thread, and the outcome arrives later instead of from this call.
        wxApi = WXAPIFactory.createWXAPI(this, null)
        wxApi?.registerApp("YOUR_WX_APP_ID")
        wxApi?.handleIntent(intent, null)
        object : Thread() {
            override fun run() {
                val req = PayReq()
                req.appId = bean.appId
                req.partnerId = bean.partnerId
                req.prepayId = bean.prepayId
                req.packageValue = bean.packageValue
                req.nonceStr = bean.nonceStr
                req.timeStamp = bean.timeStamp
                req.sign = bean.sign
                wxApi?.sendReq(req)
            }
        }.start()
    }

    /**
     * Runs on the main thread for each OperationResult: success opens the pay result screen and
     * keeps this activity; failure opens the WeChat pay result screen with the stored bean and
     * closes this activity. Both branches need startWxPay to have run first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCompleteEvent(event: OperationResult) {
        if (event.isSuccessed) {
            Navigator.openPayResult(this, orderId!!)
        } else {
            Navigator.openPayResultWithWeChat(this, orderId!!, payBean!!)
            finish()
        }
    }

    /**
     * Closes this page whenever a PayViewClosedEvent is posted while it is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayViewClosedEvent(event: PayViewClosedEvent) {
        finish()
    }

    /**
     * refreshPage shows the loading indicator and retryLoad hides it.
     */
    override fun refreshPage() {
        showLoading(false)
    }

    override fun retryLoad() {
        hideLoading()
    }

    /**
     * Set by startWxPay and read by onPayCompleteEvent; public, so subclasses that override
     * startWxPay must keep them set.
     */
    var orderId: String? = null
    var payBean: WXPayBean? = null
    override fun onShowFileChooser(
        uploadMsg: ValueCallback<Uri>?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        acceptType: Array<String>?
    ) {
        // Storing the callbacks replaces any earlier pending ones; the permission result then
        // decides whether startFileChooser or cancelFileChooser answers them.
        this.uploadMessage = uploadMsg
        this.filePathCallback = filePathCallback
        requestStoragePermissions(acceptType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For chooser results, the array callback goes through handleChooserResult. The single
        // callback receives a file URI from the resolved path, the original content URI when no
        // path resolves, cameraImageUri on RESULT_OK without data, or null on cancel.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (null == uploadMessage && null == filePathCallback) {
                return
            }
            var result: Uri? = null
            if (null != data && resultCode == Activity.RESULT_OK) {
                result = data.data
            }
            if (null != filePathCallback) {
                handleChooserResult(requestCode, resultCode, data)
            } else if (null != uploadMessage) {
                if (null != result) {
                    val path = PathResolver.getPathFromUri(applicationContext, result)
                    uploadMessage?.onReceiveValue(if (path != null) Uri.fromFile(File(path)) else result)
                } else {
                    uploadMessage?.onReceiveValue(if (resultCode == Activity.RESULT_OK) cameraImageUri else null)
                }
                uploadMessage = null
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // Results under REQUEST_CODE_CAMERA go through handleCameraResult, which uses the same
            // callback precedence.
            handleCameraResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back walks web history first; only when none is left does the activity handle it
        // normally.
        if (null != webview && webview!!.canGoBack()) {
            webview!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering lets onPayCompleteEvent and onPayViewClosedEvent receive events; it pairs
        // with the unregister in onDestroy, and EventBus throws if the same object registers
        // twice.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistered before the view is destroyed, so no event reaches a torn-down page.
        EventBus.getDefault().unregister(this)
        if (null != webview) {
            webview!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Every back key press goes through onBackPressed; other keys are not handled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        return false
    }

    /**
     * Called as PathResolver.getPathFromUri from the result handlers; it maps a URI to a
     * filesystem path or returns null.
     */
    companion object PathResolver {
        private fun queryDataColumn(
            context: Context,
            uri: Uri?,
            selection: String?,
            selectionArgs: Array<String>?
        ): String? {
            // Queries only the MediaStore DATA column and returns the first row's value; no rows
            // gives null, and the cursor is closed in finally even when the query throws.
            var cursor: Cursor? = null
            val columns = arrayOf(MediaStore.MediaColumns.DATA)
            try {
                val resolver = context.contentResolver
                cursor = resolver.query(uri!!, columns, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }
            return null
        }

        /**
         * Provider authorities that getPathFromUri checks to decide how a document id is read.
         */
        private fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        private fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        private fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.KITKAT)
        fun getPathFromUri(context: Context, uri: Uri): String? {
            // Document URIs (API 19 and up) are split by provider; other URIs resolve by scheme:
            // content queries DATA directly, file returns its path, and any other scheme gives
            // null.
            val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT // Android 4.4
            if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Example: document id "primary:DCIM/a.jpg" splits into ["primary",
                    // "DCIM/a.jpg"] and resolves to the external storage directory plus
                    // "/DCIM/a.jpg"; non-primary volumes fall through to null.
                    val split = docId.split(":".toRegex()).toTypedArray()
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory()
                            .toString() + "/" + split[1]
                    }
                } else {
                    if (isDownloadsDocument(uri)) {
                        val id = DocumentsContract.getDocumentId(uri)
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            java.lang.Long.valueOf(id)
                        )
                        return queryDataColumn(context, contentUri, null, null)
                    } else {
                        if (isMediaDocument(uri)) {
                            val docId = DocumentsContract.getDocumentId(uri)
                            val split = docId.split(":".toRegex()).toTypedArray()
                            var contentUri: Uri? = null
                            // Example: "image:42" selects the Images table and queries _id = 42;
                            // an unknown type leaves contentUri null.
                            when (split[0]) {
                                "image" -> {
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                }
                                "video" -> {
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                }
                                "audio" -> {
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                }
                            }
                            // The Images _ID constant serves every media type, because all these
                            // tables name the column _id.
                            val selection = MediaStore.Images.Media._ID + "=?"
                            val selectionArgs = arrayOf(split[1])
                            return queryDataColumn(context, contentUri, selection, selectionArgs)
                        }
                    }
                }
            } else {
                if ("content".equals(uri.scheme, ignoreCase = true)) {
                    return queryDataColumn(context, uri, null, null)
                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
            }
            return null
        }
    }
}

/**
 * Request codes that onActivityResult uses to tell chooser results from camera results.
 */
private const val REQUEST_CODE_CAMERA = 1 // 图像选择
private const val FILE_CHOOSER_REQUEST_CODE = 2
private const val REQUEST_CODE_OTHER = 3
