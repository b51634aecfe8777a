/*
 * Entries are code and value string pairs in list order. Any field may be null.
 */
package com.prilatia.checkcosmetics.bean

/**
 * The decrypted start-up config: a list of code and value pairs.
 */
class ConfigInfoBean {
    var extendList: List<Extend>? = null

    class Extend {
        var extendCode: String? = null
        var extendValue: String? = null
    }
}
