/*
 * id defaults to 0, so a tab created without one maps to no page.
 */
package com.prilatia.checkcosmetics.bean

/**
 * A home tab: id picks the page (1 check, 2 appraisal, 3 person centre); 0 is no page.
 */
class TabBean {
    var id = 0
    var name: String? = null
}
