/*
 * Sets up a WebView with JavaScript and DOM storage and routes its events to listeners the host
 * sets after construction. Every listener is optional, and a missing one drops its events. Page
 * JavaScript calls go through the private Bridge, which moves each call to the UI thread via
 * runOnUi and only then reads the JsBridge listener. The host answers through callJavascript,
 * which also runs on the UI thread. runOnUi uses the held activity when one is set and otherwise
 * posts to this view.
 */
package com.prilatia.checkcosmetics.webview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.bridge.FileChooserCallback;
import app.webview.bridge.JsBridge;
import app.webview.bridge.OpenUrlListener;
import app.webview.bridge.ReceiveInfoListener;

/**
 * The app's web view. It reports the page's title, icon, address, start and finish to its
 * ReceiveInfoListener and followed links to its OpenUrlListener, offers its JsBridge to the page's
 * JavaScript as window.jsBridge (calls run on the UI thread) and answers with callJavascript, and
 * hands file inputs to its FileChooserCallback. Back goes through the page history only while
 * both interceptBack and backEnable are set.
 */
public class CustomWebView extends WebView {
    private ReceiveInfoListener onReceiveInfoListener;
    private OpenUrlListener onOpenUrlListener;
    private JsBridge onOpenSchemeListener;
    private FileChooserCallback onShowFileChooserListener;
    private Activity holdActivity;
    private boolean interceptBack;
    private boolean backEnable;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "jsBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load the address itself; the listener is only
                // informed.
                if (onOpenUrlListener != null) onOpenUrlListener.onUrlLoad(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (onReceiveInfoListener != null) {
                    // Each start is reported both as a page start and as the current address.
                    onReceiveInfoListener.onPageStart(url);
                    onReceiveInfoListener.onReceivedUrl(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (onReceiveInfoListener != null) onReceiveInfoListener.onPageFinish();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Null titles and icons are not passed on.
                if (onReceiveInfoListener != null && title != null) onReceiveInfoListener.onReceivedTitle(title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (onReceiveInfoListener != null && icon != null) onReceiveInfoListener.onReceivedIcon(icon);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams params) {
                // With no listener, returning false leaves the chooser to the web view. Returning
                // true hands filePathCallback to the listener, which must call it later with the
                // chosen files.
                if (onShowFileChooserListener == null) return false;
                onShowFileChooserListener.onShowFileChooser(null, filePathCallback, params.getAcceptTypes());
                return true;
            }
        });
    }

    /**
     * Loads the address; an empty one loads nothing.
     */
    public void loadUrlOrEmpty(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * Calls the page's function callback with the JSON as its argument.
     */
    public void callJavascript(String callback, String json) {
        // The JSON is pasted in as source text, so it must be a valid JavaScript expression:
        // callback done with json {"a":1} runs done({"a":1}). The script's result is ignored.
        runOnUi(() -> evaluateJavascript(callback + "(" + json + ")", null));
    }

    @Override
    public boolean canGoBack() {
        // Returns false unless both flags are set, so code that asks before going back leaves the
        // page history alone by default.
        return interceptBack && backEnable && super.canGoBack();
    }

    private void runOnUi(Runnable runnable) {
        // runOnUiThread runs at once when already on the UI thread, while post always queues the
        // runnable.
        if (holdActivity != null) {
            holdActivity.runOnUiThread(runnable);
        } else {
            post(runnable);
        }
    }

    public ReceiveInfoListener getOnReceiveInfoListener() {
        return onReceiveInfoListener;
    }

    public void setOnReceiveInfoListener(ReceiveInfoListener listener) {
        onReceiveInfoListener = listener;
    }

    public OpenUrlListener getOnOpenUrlListener() {
        return onOpenUrlListener;
    }

    public void setOnOpenUrlListener(OpenUrlListener listener) {
        onOpenUrlListener = listener;
    }

    public JsBridge getOnOpenSchemeListener() {
        return onOpenSchemeListener;
    }

    public void setOnOpenSchemeListener(JsBridge bridge) {
        onOpenSchemeListener = bridge;
    }

    public void setOnShowFileChooserListener(FileChooserCallback callback) {
        onShowFileChooserListener = callback;
    }

    /**
     * Optional; without an activity, calls are posted through this view's handler.
     */
    public void setHoldActivity(Activity activity) {
        holdActivity = activity;
    }

    public boolean getInterceptBack() {
        return interceptBack;
    }

    public void setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
    }

    public void setBackEnable(boolean backEnable) {
        this.backEnable = backEnable;
    }

    /**
     * What the page's JavaScript sees; each call is handed to the JsBridge on the UI thread.
     */
    private class Bridge {
        /**
         * JavaScript interface methods are called off the UI thread. The listener is read only
         * when the runnable runs, so a call arriving while none is set is dropped.
         */
        private void call(BridgeCall call) {
            runOnUi(() -> {
                if (onOpenSchemeListener != null) call.on(onOpenSchemeListener);
            });
        }

        /**
         * Each page method passes its data and callback name unchanged to the JsBridge method of
         * the same name.
         */
        @JavascriptInterface
        public void fetchData(String data, String callback) { call(b -> b.fetchData(data, callback)); }

        @JavascriptInterface
        public void scanCode(String data, String callback) { call(b -> b.scanCode(data, callback)); }

        @JavascriptInterface
        public void closeWindow(String data, String callback) { call(b -> b.closeWindow(data, callback)); }

        @JavascriptInterface
        public void showDialog(String data, String callback) { call(b -> b.showDialog(data, callback)); }

        @JavascriptInterface
        public void saveData(String data, String callback) { call(b -> b.saveData(data, callback)); }

        @JavascriptInterface
        public void updateData(String data, String callback) { call(b -> b.updateData(data, callback)); }

        @JavascriptInterface
        public void shareContent(String data, String callback) { call(b -> b.shareContent(data, callback)); }

        @JavascriptInterface
        public void shareScreenshot(String data, String callback) { call(b -> b.shareScreenshot(data, callback)); }

        @JavascriptInterface
        public void logout(String data, String callback) { call(b -> b.logout(data, callback)); }

        /**
         * The two methods without arguments map to JsBridge's refreshPage and retryLoad.
         */
        @JavascriptInterface
        public void refreshPage() { call(JsBridge::refreshPage); }

        @JavascriptInterface
        public void retryLoad() { call(JsBridge::retryLoad); }
    }

    /**
     * Lets each page method name its JsBridge call as a lambda, which call later runs on the UI
     * thread.
     */
    private interface BridgeCall {
        void on(JsBridge bridge);
    }
}
