/*
 * Shows toasts from any thread by posting messages to a Handler on the main looper. showToast and
 * showSystemToast both send what 0, and arg1 picks between them. arg1 0 uses a shared custom toast
 * built lazily from R.layout.toast_layout, centered and short; any other arg1 shows a long system
 * toast. showToastWithIcon sends what 1 with a Bundle holding text and icon, shown on the same
 * shared toast with its icon visible. The handler is created when the class loads, so
 * AppInfo.appContext must already be set before ToastUtil is first used.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.AppInfo;

import com.prilatia.checkcosmetics.R;

@SuppressLint("StaticFieldLeak")
public class ToastUtil {

    /**
     * A single Toast shared by both custom paths; its view is updated on each message and shown
     * again.
     */
    private static Toast toast;

    public static Toast getToast() {
        return toast;
    }

    public static Toast setToast(Toast toast) {
        ToastUtil.toast = toast;
        return toast;
    }

    public static Handler toastHandler = new Handler(AppInfo.appContext.getMainLooper()) {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    final int kind = msg.arg1;
                    if (kind == 0) {
                        // The custom toast is built once, on the first message, and reused
                        // afterwards.
                        if (getToast() == null) {
                            setToast(new Toast(AppInfo.appContext));
                            getToast().setDuration(Toast.LENGTH_SHORT);
                            getToast().setGravity(Gravity.CENTER, 0, 0);
                            final View toastView = LayoutInflater.from(AppInfo.appContext).inflate(R.layout.toast_layout, null);
                            getToast().setView(toastView);
                        }

                        if (msg.obj != null) {
                            com.orhanobut.logger.Logger.d("toast", "msg:" + msg.obj.toString());
                            View view = getToast().getView();
                            TextView text = view.findViewById(R.id.toast);
                            text.setText(msg.obj.toString());
                            // The icon is hidden here because the shared view may still show the
                            // icon from an earlier icon toast.
                            ImageView icon = view.findViewById(R.id.icon_tip);
                            if(icon != null){
                                icon.setVisibility(View.GONE);
                            }
                            // An empty string still updates the text view but shows nothing.
                            if (!TextUtils.isEmpty(msg.obj.toString())) {
                                getToast().show();
                            }
                        }
                    } else {
                        // This path is reached for any non-zero arg1, which only showSystemToast
                        // sends here.
                        Toast.makeText(AppInfo.appContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    if (getToast() == null) {
                        setToast(new Toast(AppInfo.appContext));
                        getToast().setDuration(Toast.LENGTH_SHORT);
                        getToast().setGravity(Gravity.CENTER, 0, 0);
                        final View toastView = LayoutInflater.from(AppInfo.appContext).inflate(R.layout.toast_layout, null);
                        getToast().setView(toastView);
                    }

                    if (msg.obj != null) {
                        // obj must be a Bundle with the keys "text" and "icon", as
                        // showToastWithIcon builds it.
                        Bundle bundle = (Bundle) msg.obj;
                        String toastMsg = bundle.getString("text");
                        int iconRes = bundle.getInt("icon");
                        View view = getToast().getView();
                        TextView text = view.findViewById(R.id.toast);
                        text.setText(toastMsg);
                        ImageView icon = view.findViewById(R.id.icon_tip);
                        icon.setImageResource(iconRes);
                        // The icon is made visible again because the plain-text path hides it on
                        // the shared view.
                        icon.setVisibility(View.VISIBLE);
                        getToast().show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 调用系统的toast
     */
    public static void showSystemToast(String msg) {
        if (msg != null && AppInfo.appContext != null)
            toastHandler.obtainMessage(0, 1, 0, msg).sendToTarget();
    }

    /**
     * 展示短时间的toast
     */
    public static void showToast(String msg) {
        if (msg != null && AppInfo.appContext != null)
            toastHandler.obtainMessage(0, msg).sendToTarget();
    }

    /**
     * 带小图标的toast
     */
    public static void showToastWithIcon(String msg, int icon) {
        if (msg != null && AppInfo.appContext != null) {
            Bundle bundle = new Bundle();
            bundle.putString("text", msg);
            bundle.putInt("icon", icon);
            // what 1 sends the message to the icon branch, which reads this Bundle.
            toastHandler.obtainMessage(1, bundle).sendToTarget();
        }
    }
}
