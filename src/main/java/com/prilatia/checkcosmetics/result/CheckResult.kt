/*
 * Plain holder, not a response subclass, whose nullable inner object carries two date strings.
 */
package com.prilatia.checkcosmetics.result

class CheckResult {
    var check_result: CheckInfo? = null

    inner class CheckInfo {
        var date_of_expire: String? = null
        var date_of_manufacture: String? = null
    }
}
