/*
 * Inflates R.layout.top_view_layout into this LinearLayout and paints its vTop child with
 * view_background_color. vTop stays public, so callers can restyle it after construction.
 */
package com.prilatia.checkcosmetics.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.prilatia.checkcosmetics.R

class TopView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var vTop: View

    init {
        LayoutInflater.from(context).inflate(R.layout.top_view_layout, this)
        vTop = findViewById(R.id.vTop)
        vTop.setBackgroundColor(resources.getColor(R.color.view_background_color))
    }
}
