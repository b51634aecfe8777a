/*
 * Both strings may be null. A data URI has a header before the comma that must be cut off before
 * base64 decoding.
 */
package com.prilatia.checkcosmetics.bean

/**
 * An image captcha: its id and the PNG as a base64 data URI.
 */
class ImageVerificationCodeBean {
    var id: String? = null
    var image: String? = null
}
