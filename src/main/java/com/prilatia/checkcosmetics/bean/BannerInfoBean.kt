/*
 * Both addresses stay null until filled.
 */
package com.prilatia.checkcosmetics.bean

/**
 * One banner of the person centre, from the config's banner JSON.
 */
class BannerInfoBean {
    var imgUrl: String? = null
    var jumpUrl: String? = null
}
