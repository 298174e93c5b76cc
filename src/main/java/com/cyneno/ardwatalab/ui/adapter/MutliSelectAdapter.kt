/*
 * Shows a filterable list of categories, each row with a name and a check icon. Two lists are
 * kept: data is the full set and is only read, while origList is what getItemCount and
 * onBindViewHolder use. The Filter's publishResults replaces origList, and an empty query sets it
 * back to data itself. Row taps are passed to onItemClicked with the tapped category.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.CategoriesModel
import java.util.Locale

class MutliSelectAdapter(val data: ArrayList<CategoriesModel>) :
    BaseAdapter<CategoriesModel>(data), Filterable {
    /**
     * Starts as the same list object as data; filtering swaps in a new list rather than changing
     * data, so the full set stays available for the next query.
     */
    private var origList: ArrayList<CategoriesModel>

    init {
        origList = data
    }


    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            getView(
                parent,
                R.layout.item_city_multi
            )
        )


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(origList[position])
    }


    override fun getItemCount(): Int {
        return origList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position; setItem ignores the type and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(val item: View) : BaseViewHolder<CategoriesModel>(item) {
        private val tvItemName = item.findViewById<AppCompatTextView>(R.id.tvItemName)
        private val ibCheck = item.findViewById<AppCompatImageButton>(R.id.ibCheck)
        override fun bind(data: CategoriesModel) {
            tvItemName.text = data.name
            item.setOnClickListener {
                Log.e("DDDD",data.name)
                Log.e("DDDD",data.id)



                // The check icon follows isSelected as it stands at the moment of the tap, before
                // the listener below runs.
                if (data.isSelected) ibCheck.visibility = View.VISIBLE
                else ibCheck.visibility = View.GONE
                onItemClicked?.onItemClickListener(item, data)

            }

        }

    }


    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Matching is a case-insensitive substring test on name using the default locale, so
             * the query "ar" keeps both "Cars" and "Garden".
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()


                val filtered = if (charString.isEmpty()) {
                    data
                } else {
                    val filteredList = ArrayList<CategoriesModel>()
                    for (row in data) {
                        if (row.name.lowercase(Locale.getDefault()).contains(
                                charString.lowercase(
                                    Locale.getDefault()
                                )
                            )
                        ) {
                            filteredList.add(row)
                        }




                    }
                    filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = filtered

                return filterResults
            }

            /**
             * The cast holds because performFiltering always stores either data or a new ArrayList
             * in values.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                origList = filterResults.values as ArrayList<CategoriesModel>
                notifyDataSetChanged()
            }
        }
    }
}
