/*
 * Wraps one Dialog, either a new CustomDialog built from the context or one passed in, and
 * forwards visibility and cancel settings to it. A showEnabled flag can block show calls while
 * dismiss and the other calls keep working.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

public class DialogHelper {

    private boolean showEnabled = true;

    private Context context;
    private Dialog dialog;

    public DialogHelper(@NonNull Context context) {
        this.context = context;
        dialog = new CustomDialog(context);
    }

    public DialogHelper(@NonNull Dialog dialog) {
        this.context = dialog.getContext();
        this.dialog = dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    public void setShowEnabled(boolean enabled) {
        showEnabled = enabled;
    }

    /**
     * Showing needs both a hidden dialog and showEnabled. Turning the flag off blocks later shows
     * but leaves an already open dialog open.
     */
    public void show() {
        if (!dialog.isShowing() && showEnabled) {
            dialog.show();
        }
    }
}
