/*
 * Shows the dialog_use_help layout in a full-width, vertically centered window that closes on an
 * outside tap or through its close icon.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import com.prilatia.checkcosmetics.R

class UseHelpDialog(context: Context) : Dialog(context, R.style.CommonDialog) {

    private var closeIcon: ImageView


    init {
        setCanceledOnTouchOutside(true)
        window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes.y = 0
        window!!.setGravity(Gravity.CENTER_VERTICAL)
        window!!.attributes = window!!.attributes
        if (context is Activity) {
            ownerActivity = context
        }
        setContentView(R.layout.dialog_use_help)
        // The close icon lookup must follow setContentView so that the layout is inflated first.
        closeIcon = findViewById(R.id.ivClose)
        closeIcon.setOnClickListener {
            dismiss()
        }
    }
}
