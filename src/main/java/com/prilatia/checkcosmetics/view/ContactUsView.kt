/*
 * Inflates a contact layout and sets its text view to two string resources joined together, where
 * only the second part is colored and clickable. Tapping that part builds a send-to intent for a
 * fixed address with a subject and body prefilled, and shows a toast when no installed app can
 * handle it. centerContent only changes the container's gravity and can be called any time after
 * construction.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.AppInfo
import app.util.ToastUtil
import com.prilatia.checkcosmetics.R

class ContactUsView(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs) {

    inner class EmailLinkSpan(private val content: String?) : ClickableSpan() {
        /**
         * Clearing the highlight color hides the tinted box the text view draws behind a tapped
         * link.
         */
        override fun onClick(v: View) {
            if (v is TextView) {
                v.highlightColor = Color.TRANSPARENT
            }
            composeEmail("feedback@mail.example")
        }

        /**
         * Only removes the default link underline; the blue color comes from the separate
         * ForegroundColorSpan set in init.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.contact_us_layout, this)
        val content1 = context?.getString(R.string.notFoundBrandPrompt)
        val content2 = context?.getString(R.string.contactUs)
        val spannableString = SpannableString(content1 + content2)
        val emailLinkSpan = EmailLinkSpan(content2)
        // Both spans cover the second string, from content1's length up to the total length; for
        // example, lengths 10 and 4 give the range 10 to 14.
        spannableString.setSpan(emailLinkSpan, content1?.length!!, content1?.length!! + content2?.length!!, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.blueTextColor)), content1?.length!!, content1?.length!! + content2?.length!!, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val tvContactUs = findViewById<TextView>(R.id.tvContactUs)
        tvContactUs.text = spannableString
        // Without LinkMovementMethod the text view does not send taps to the ClickableSpan.
        tvContactUs.movementMethod = LinkMovementMethod.getInstance()
    }

    fun centerContent() {
        val llContainer = findViewById<LinearLayout>(R.id.llContainer)
        llContainer.gravity = Gravity.CENTER
    }

    private fun composeEmail(email: String?) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // The bare mailto: scheme limits matches to mail apps, and the recipient goes in
            // EXTRA_EMAIL.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            putExtra(Intent.EXTRA_SUBJECT, "联系我们 (" + context.getString(R.string.appName) + " APP_V" + AppInfo.getVersionName() + ")")
            putExtra(Intent.EXTRA_TEXT, "没找到您要鉴定的品牌，快发邮件反馈给我们吧")
            // NEW_TASK lets startActivity work when the view's context is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // A null result means no app handles the intent, so starting it is skipped and the toast
        // is shown.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            ToastUtil.showToast("请先安装邮箱软件")
        }

    }
}
