/*
 * Builds a full-width, vertically centered prompt dialog from the dialog_tip layout, with a title,
 * a description and up to two buttons divided by lines. Setting either button makes this dialog
 * its click handler, turns off dismissal on outside taps and recomputes the dividers. onClick then
 * routes a tap by view id to the matching listener and passes this dialog along.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.prilatia.checkcosmetics.R

class ConfirmDialog(context: Context) : Dialog(context, R.style.CommonDialog),
    View.OnClickListener {

    private val firstButton: Button
    private val secondButton: Button
    private val descText: TextView
    private var firstListener: OnButtonClickListener? = null
    private val firstDivider: View
    private var secondListener: OnButtonClickListener? = null
    private val secondDivider: View
    private val titleText: TextView

    init {
        // Outside taps close the dialog only until a button is set, because setFirstButton and
        // setSecondButton turn this off.
        setCanceledOnTouchOutside(true)
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes.y = 0
        window!!.setGravity(Gravity.CENTER_VERTICAL)
        // Assigning the changed attributes back goes through setAttributes, which makes the window
        // apply the width, height and offset set above.
        window!!.attributes = window!!.attributes
        if (context is Activity) {
            ownerActivity = context
        }
        setContentView(R.layout.dialog_tip)

        // These lookups must stay after setContentView, because findViewById finds nothing before
        // the layout is inflated.
        descText = findViewById(R.id.tvPromptDes)
        titleText = findViewById(R.id.tvPromptTitle)
        firstDivider = findViewById(R.id.line_1)
        firstButton = findViewById(R.id.btn_1)
        secondDivider = findViewById(R.id.line_2)
        secondButton = findViewById(R.id.btn_2)
    }

    /**
     * The branches test exact VISIBLE and GONE pairs. One button VISIBLE and the other GONE shows
     * only the first divider, and both VISIBLE shows both dividers. Any other mix, including one
     * with INVISIBLE, hides both dividers and both buttons.
     */
    private fun updateDividers() {
        if (firstButton.visibility == View.VISIBLE && secondButton.visibility == View.GONE) {
            firstDivider.visibility = View.VISIBLE
            secondDivider.visibility = View.GONE
        } else if (firstButton.visibility == View.GONE && secondButton.visibility == View.VISIBLE) {
            firstDivider.visibility = View.VISIBLE
            secondDivider.visibility = View.GONE
        } else if (firstButton.visibility == View.VISIBLE && secondButton.visibility == View.VISIBLE) {
            firstDivider.visibility = View.VISIBLE
            secondDivider.visibility = View.VISIBLE
        } else {
            firstDivider.visibility = View.GONE
            secondDivider.visibility = View.GONE
            firstButton.visibility = View.GONE
            secondButton.visibility = View.GONE
        }
    }

    /**
     * A null listener still shows the button, but tapping it then does nothing. Calling this again
     * replaces the text and the listener.
     */
    fun setFirstButton(text: String?, listener: OnButtonClickListener?) {
        firstButton.text = text
        firstButton.visibility = View.VISIBLE
        firstListener = listener
        firstButton.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        updateDividers()
    }

    fun setFirstButtonTextColor(color: Int) {
        firstButton.setTextColor(color)
    }

    fun setFirstButtonTextSize(size: Float) {
        firstButton.textSize = size
    }

    fun setSecondButton(text: String?, listener: OnButtonClickListener?) {
        secondButton.text = text
        secondButton.visibility = View.VISIBLE
        secondListener = listener
        secondButton.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        updateDividers()
    }

    fun setSecondButtonTextColor(color: Int) {
        secondButton.setTextColor(color)
    }

    fun setSecondButtonTextSize(size: Float) {
        secondButton.textSize = size
    }

    /**
     * Hides only the second button and its divider and does not call updateDividers, so the first
     * button and first divider keep their state.
     */
    fun hideButtons() {
        secondDivider.visibility = View.GONE
        secondButton.visibility = View.GONE
    }

    /**
     * The size is in dp, so 14f gives 14dp, which does not follow the user's font scale. The
     * button setters use the textSize property, which is in sp.
     */
    fun setDescTextSize(size: Float) {
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    fun hideDesc() {
        descText.visibility = View.GONE
    }

    fun hideTitle() {
        titleText.visibility = View.GONE
    }

    fun setDesc(text: String?) {
        descText.visibility = View.VISIBLE
        descText.text = text
    }

    fun setDescTextColor(color: Int) {
        descText.setTextColor(color)
    }

    /**
     * Always shows the title. A null or empty argument falls back to a fixed default string
     * instead of leaving the title blank.
     */
    fun setTitleText(promptTitle: String?) {
        titleText.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(promptTitle)) {
            titleText.text = promptTitle
        } else {
            titleText.text = "提示"
        }
    }

    fun setTitleTextSize(size: Float) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    /**
     * The dialog never dismisses itself here, so a listener that wants it closed must call dismiss
     * on the dialog it receives.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_1 -> if (firstListener != null) {
                firstListener!!.onButtonClick(v, this)
            }
            R.id.btn_2 -> if (secondListener != null) {
                secondListener!!.onButtonClick(v, this)
            }
        }
    }

    interface OnButtonClickListener {
        fun onButtonClick(button: View?, dialog: ConfirmDialog?)
    }
}
