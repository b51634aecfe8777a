/*
 * Signs in either an ordinary user with a phone number and an image code, or an appraiser with a
 * password, depending on the appraiser flag read from UserSession. initView shapes the form for
 * the mode and fetches the first image code, whose id is kept for the user login request. Text
 * watchers enable the login button, and the click handler picks the request for the current mode.
 * Results come back through onActionResult keyed by action name, where the session is saved, a
 * UserState event is posted and the screen closes.
 */
package com.prilatia.checkcosmetics.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.prilatia.checkcosmetics.R
import com.prilatia.checkcosmetics.base.BaseActivity
import com.prilatia.checkcosmetics.bean.ImageVerificationCodeBean
import com.prilatia.checkcosmetics.bean.UserInfoBean
import app.constants.CosmeticConfig
import app.model.UserState
import app.navigation.Navigator
import app.navigation.UserSession
import app.network.callback.VerificationCallback
import app.api.check.ProductRequest
import app.util.ClickDebouncer

import org.greenrobot.eventbus.EventBus

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), android.text.TextWatcher, View.OnClickListener {

    // Set only by showVerificationCode when a response carries both an id and an image, so a later
    // code with a missing part keeps the older id.
    private var captchaId: String? = null //人机验证id

    // Action keys sent with each request and compared in onActionResult to tell which request a
    // result belongs to.
    private val verificationCodeAction = "actionVerificationCode"

    private val loginByUserAction = "actionLoginByUser"

    private val loginByAppraiserAction = "actionLoginByAppraiser"


    /**
     * 输入框监听事件
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // Both fields share this watcher, so the button state is recomputed after every edit in either
    // one.
    override fun afterTextChanged(s: Editable?) {
        // Appraiser mode needs only a non-empty field. User mode needs an 11-character number and
        // some code, so a 10-digit entry leaves the button disabled.
        if (UserSession.getInstance()?.getIsAppraiser()!!) {
            tvLogin.isEnabled = cetMobile.text.toString().isNotEmpty()
        } else {
            tvLogin.isEnabled = cetMobile.text.toString().isNotEmpty() && cetMobile.text.toString().length == 11
                    && cetVerificationCode.text.toString().isNotEmpty()
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * 请求图片验证码
     */
    private fun requestVerificationCode(action: String, isShowLoading: Boolean) {
        // The image-code result is delivered through this callback rather than onActionResult. The
        // bean is unwrapped with !!, so a null bean throws.
        getRequest(ProductRequest::class.java)?.getImageVerificationCode(action, isShowLoading, object : VerificationCallback {

            override fun onVerificationCode(bean: ImageVerificationCodeBean?) {
                showVerificationCode(bean!!)
            }
        })
    }

    /**
     * 登录
     */
    private fun loginByAppraiser(mobile: String, password: String) {
        // The action key routes the reply to the appraiser branch of onActionResult.
        getRequest(ProductRequest::class.java)?.login(loginByAppraiserAction, mobile, password)
    }

    private fun loginByUser(mobile: String, verificationCode: String) {
        // Before any image code has arrived captchaId is still null (it is set only in
        // showVerificationCode), and the server refuses the empty id as a wrong code.
        getRequest(ProductRequest::class.java)?.sendVerificationCode(loginByUserAction, mobile, captchaId ?: "", verificationCode)
    }

    /**
     * 请求图片验证码成功
     * bind
     */
    private fun showVerificationCode(captchaBean: ImageVerificationCodeBean) {
        // Both id and image must be non-empty, otherwise the old picture and id stay.
        if (!TextUtils.isEmpty(captchaBean.id) && !TextUtils.isEmpty(captchaBean.image)) {
            captchaId = captchaBean.id

            //去掉","及之前的数据前缀
            val encodeSource = captchaBean.image?.let { it.substring(it.indexOf(",") + 1) }

            val bitmap = Base64.decode(encodeSource, Base64.NO_WRAP)
            // decodeByteArray returns null for bytes that are not an image, which clears the view.
            val bitmapTmp = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size)
            ivVerificationCode.setImageBitmap(bitmapTmp)
        }
    }

    // Filled from the field just before a user login so the success branch can save that number.
    var mobile: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        // In appraiser mode the mobile field is reused as a password field: its hint changes, the
        // code rows are hidden, and input is limited to the listed characters and 20 characters.
        if (UserSession.getInstance()?.getIsAppraiser()!!) {
            cetMobile.setHint(R.string.passwordHint)
            llAgreement.visibility = View.GONE
            rlVerificationCode.visibility = View.GONE
            llAgreement.visibility = View.GONE
            vVerificationCode.visibility = View.GONE
            cetMobile.keyListener = DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_=+.,")
            cetMobile.filters = arrayOf(InputFilter.LengthFilter(20))
        } else {
            cetMobile.setHint(R.string.mobileHint)
            llAgreement.visibility = View.VISIBLE
            rlVerificationCode.visibility = View.VISIBLE
            llAgreement.visibility = View.VISIBLE
            vVerificationCode.visibility = View.VISIBLE
        }
        // Runs in both modes with the loading indicator shown. Taps on the image refresh it
        // without the indicator.
        requestVerificationCode(verificationCodeAction, true)
    }

    override fun initListeners() {
        hvHeader.setLeftButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        cetMobile.addTextChangedListener(this)
        cetVerificationCode.addTextChangedListener(this)
        ivVerificationCode.setOnClickListener(this)
        tvLogin.setOnClickListener(this)

        // The agreement titles are located by searching the combined text, so each clickable span
        // covers exactly one title.
        val agreementText = getString(R.string.loginDesc) + getString(R.string.loginServiceAgreement) + getString(R.string.and) + getString(R.string.loginPrivacyAgreement)
        val serviceAgreementIndex = agreementText.indexOf(getString(R.string.loginServiceAgreement))
        // A 10-character description followed by a 4-character title gives the span 10 to 14.
        // indexOf finds the first match, so the title must not also appear earlier in the text.
        val serviceAgreementEnd = serviceAgreementIndex + getString(R.string.loginServiceAgreement).length
        val privacyAgreementIndex = agreementText.indexOf(getString(R.string.loginPrivacyAgreement))
        val privacyAgreementEnd = privacyAgreementIndex + getString(R.string.loginPrivacyAgreement).length
        val spannableString = SpannableString(agreementText)
        //服务协议
        spannableString.setSpan(ServiceAgreementSpan(getString(R.string.loginPrivacyAgreement)), serviceAgreementIndex, serviceAgreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The span classes skip the default link styling, so this span supplies the theme color.
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.appThemeColor)), serviceAgreementIndex, serviceAgreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        //隐私协议
        spannableString.setSpan(PrivacyAgreementSpan(getString(R.string.loginPrivacyAgreement)), privacyAgreementIndex, privacyAgreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.appThemeColor)), privacyAgreementIndex, privacyAgreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        tvPlatformPolicy.setText(spannableString)
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick.
        tvPlatformPolicy.setMovementMethod(LinkMovementMethod.getInstance())
    }

    //服务协议
    inner class ServiceAgreementSpan(private val content: String) : ClickableSpan() {
        /**
         * Clearing the highlight color removes the tap highlight before the web page opens.
         */
        override fun onClick(widget: View) {
            if (widget is TextView) {
                widget.highlightColor = Color.TRANSPARENT
            }
            Navigator.openGeneralWeb(this@LoginActivity, CosmeticConfig.serviceAgreement)
        }

        /**
         * Not calling super keeps ClickableSpan from applying the link color and underline, so the
         * ForegroundColorSpan color shows.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

    }

    //隐私协议
    inner class PrivacyAgreementSpan(private val content: String) : ClickableSpan() {
        /**
         * Same handling as the service span, but opens the privacy page.
         */
        override fun onClick(widget: View) {
            if (widget is TextView) {
                widget.highlightColor = Color.TRANSPARENT
            }
            Navigator.openGeneralWeb(this@LoginActivity, CosmeticConfig.privacyAgreement)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

    }

    override fun onActionStart(action: String?) {
        super.onActionStart(action)
    }

    // Image-code results are skipped here because the request callback already handles them. Both
    // login branches cast the result to UserInfoBean.
    override fun onActionResult(action: String?, result: Any?) {
        if (verificationCodeAction != action) {
            if (loginByUserAction == action) {
                // Saves the number recorded in onClick at submit time.
                UserSession.getInstance()?.saveMobile(mobile)
                val tmpBean = result as UserInfoBean
                EventBus.getDefault().post(UserState(true, tmpBean.appraiser, false))
                if (tmpBean.appraiser)
                    // A push alias is set only when the returned account is an appraiser, using
                    // the uid with sequence 1.
                    JPushInterface.setAlias(this, 1, tmpBean.uid)
                UserSession.getInstance()?.saveUid(tmpBean.uid)
                UserSession.getInstance()?.saveToken(tmpBean.token)
                UserSession.getInstance()?.saveIsAppraiser(tmpBean.appraiser)

                finish()
            } else if (loginByAppraiserAction == action) {
                // Appraiser logins are stored under separate appraiser uid and token keys, plus a
                // logged-in flag, instead of the user keys.
                val tmpBean = result as UserInfoBean
                UserSession.getInstance()?.saveAppraiserUid(tmpBean.uid)
                UserSession.getInstance()?.saveAppraiserToken(tmpBean.token)
                UserSession.getInstance()?.saveIsAppraiserLogin(true)
                EventBus.getDefault().post(UserState(true, true, true))
                finish()
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // Debouncing runs before the id check, so rapid taps on either the image or the button are
        // dropped. v is unwrapped with !!, so a null view throws.
        if (ClickDebouncer.isDoubleClick(v!!)) {
            return
        }
        when (v.id) {
            R.id.ivVerificationCode -> requestVerificationCode(verificationCodeAction, false)
            R.id.tvLogin -> {
                val mobileStr = cetMobile.text.toString()
                val verificationCodeStr = cetVerificationCode.text.toString()
                if (UserSession.getInstance()?.getIsAppraiser()!!) {
                    // Appraiser login uses the mobile saved in the session as the account and
                    // sends the field text as the password. It skips the agreement checkbox.
                    loginByAppraiser(UserSession.getInstance()?.getMobile()!!, mobileStr)
                    return
                }
                // A user login requires the agreement box to be ticked. Otherwise a toast is shown
                // and no request is sent.
                if (!cbCheckbox.isChecked) {
                    Toast.makeText(this, R.string.agreementTips, Toast.LENGTH_SHORT).show()
                    return
                }
                // Stored before the request so onActionResult can save the number that was
                // actually submitted.
                mobile = mobileStr
                loginByUser(mobileStr, verificationCodeStr)
            }
        }
    }

    fun onDigitsChanged(num: Int) {

    }

}
