package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's image (the SDK is not served here): the bitmap to share and
 * how it may be compressed.
 */
public class UMImage {
    public enum CompressStyle { SCALE }

    public final Bitmap bitmap;
    public CompressStyle compressStyle;

    /**
     * The context goes unused and nothing reads compressStyle, so no compression happens, unlike
     * Umeng's UMImage.
     */
    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
