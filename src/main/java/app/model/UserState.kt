/*
 * Groups a mutable login flag with two fixed appraiser flags.
 */
package app.model

class UserState (var isLogin:Boolean, val isAppraiser:Boolean, val isAppraiserLogin:Boolean)
