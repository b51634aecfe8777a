package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platforms (the SDK is not served here); each names the
 * package of the app that receives the share.
 */
public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many more platforms, such as QQ, but only these three exist here.
     */
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
