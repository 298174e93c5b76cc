/*
 * Lists categories by name and narrows them through a Filterable text search. data keeps the full
 * list, while origList holds the rows on screen. Both refer to the same list until a filter result
 * replaces origList. Binding and item count read origList, and row clicks go to the base adapter's
 * onItemClicked.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.CategoriesModel

class SelectAdapter(val data: ArrayList<CategoriesModel>) :
    BaseAdapter<CategoriesModel>(data), Filterable {
    /**
     * Starts as the same list object as data, not a copy.
     */
    private var origList: ArrayList<CategoriesModel> = data

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getView(parent, R.layout.recycle_text_row_item))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ViewHolder
        holder.bind(origList[position])
    }

    override fun getItemCount() = origList.size

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this off the main thread, and an empty query returns the full data list.
             * Example: the query "CAR" keeps "Car Parts" and "Sidecar" and drops "Bikes".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // Case-insensitive substring match on the category name
                val filtered = if (charString.isEmpty()) data else {
                    val filteredList = ArrayList<CategoriesModel>()
                    for (row in data) {
                        if (!row.name.toLowerCase()
                                .contains(charString.toLowerCase())
                        ) continue
                        filteredList.add(row)
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Runs on the main thread; swapping origList and notifying redraws every row from
                // the new subset.
                origList = filterResults.values as ArrayList<CategoriesModel>
                notifyDataSetChanged()
            }
        }
    }
    inner class ViewHolder(val item: View) : BaseViewHolder<CategoriesModel>(item) {
        private val tvItemName = item.findViewById<AppCompatTextView>(R.id.tvItemName)

        override fun bind(data: CategoriesModel) {
            tvItemName.text = data.name
            // Set again on each bind, so a recycled row reports the model it currently shows.
            item.setOnClickListener {
                onItemClicked?.onItemClickListener(item, data)
            }
        }
    }
}
