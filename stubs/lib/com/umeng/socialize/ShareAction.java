package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Plain stand-in for the Umeng share service (the SDK is not served here, and the service is not
 * rebuilt): it hands the text and image to the platform's app with a send intent, and reports
 * onError when that app cannot take it.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.packageName)
                .putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
        try {
            if (image != null) {
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image.bitmap, text, text);
                if (uri != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)).setType("image/*");
            }
            activity.startActivity(intent);
            // onResult fires as soon as the send intent starts, and onCancel is never called,
            // whereas the Umeng SDK reports a result or a cancel only once the platform app
            // returns.
            if (listener != null) listener.onResult(platform);
        } catch (ActivityNotFoundException | SecurityException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
