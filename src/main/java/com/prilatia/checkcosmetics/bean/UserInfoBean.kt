/*
 * appraiser defaults to false, so an unset flag allows no appraiser login.
 */
package com.prilatia.checkcosmetics.bean

/**
 * The account a login returns; appraiser tells whether it may also log in as an appraiser.
 */
class UserInfoBean {
    var uid: String? = null
    var token: String? = null
    var appraiser = false
}
