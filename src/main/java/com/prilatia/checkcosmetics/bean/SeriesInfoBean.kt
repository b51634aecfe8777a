/*
 * isSelected defaults to false; SeriesAdapter reads it to mark the cell.
 */
package com.prilatia.checkcosmetics.bean

/**
 * A series of a brand; isSelected marks the series the project list is filtered by.
 */
class SeriesInfoBean {
    var pkaid: Int? = null
    var name: String? = null
    var isSelected = false
}
