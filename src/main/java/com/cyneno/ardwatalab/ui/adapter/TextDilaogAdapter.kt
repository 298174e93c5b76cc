/*
 * Supplies one row per CategoriesModel to an AdapterView, showing each name in the cairo_regular
 * font. getCount follows the list size, while getItem and getItemId both return the position
 * itself.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.CategoriesModel

class TextDilaogAdapter(val _context: Context, val data: ArrayList<CategoriesModel> )
    : BaseAdapter() {
    var inflater: LayoutInflater = LayoutInflater.from(_context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Every call inflates a new row from recycle_spinner_row_item.
        val view = inflater.inflate(R.layout.recycle_spinner_row_item, parent, false)
        val tv: TextView = view.findViewById(R.id.tv_name)
        tv.text = data[position].name

        tv.typeface = ResourcesCompat.getFont(_context, R.font.cairo_regular)
        return view
    }




    override fun getCount(): Int = data.size

    /**
     * Returns the index, not the model, so callers must look up data[position] themselves.
     */
    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
