// Stands in for AndroidPicker's WheelView (com.github.gzuliyujiang.wheelview, not served by a registry): a list
// of names in which a tap selects one; the selected row shows selectedTextColor on indicatorColor.
package com.github.gzuliyujiang.wheelview.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

class WheelView(context: Context) : ListView(context) {
    var selectedTextColor = Color.BLACK
    var indicatorColor = Color.TRANSPARENT
    var data: List<String> = emptyList()
        private set
    var currentPosition = 0
        private set

    /** Told the position the user taps. */
    var onSelected: ((Int) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position, _ -> onSelected?.invoke(position) }
    }

    fun setData(names: List<String>, position: Int) {
        data = names
        currentPosition = position
        adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                (super.getView(position, convertView, parent) as TextView).apply {
                    val selected = position == currentPosition
                    setTextColor(if (selected) selectedTextColor else Color.GRAY)
                    setBackgroundColor(if (selected) indicatorColor else Color.TRANSPARENT)
                }
        }
        setSelection(position)
    }
}
