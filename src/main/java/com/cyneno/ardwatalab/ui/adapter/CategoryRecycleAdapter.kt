/*
 * Lists categories as buttons and keeps one of them highlighted as the current choice. Binding
 * colours a button colorPrimaryDark when its row matches selectedPos and gray_font otherwise.
 * Tapping a button reports the category through the inherited onItemClicked, moves selectedPos to
 * that row and redraws every row, so only that row stays highlighted.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.CategoriesModel

class CategoryRecycleAdapter(val data: ArrayList<CategoriesModel>) :
    BaseAdapter<CategoriesModel>(data) {

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private var selectedPos = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MainSectionsViewHolder).bind(data.get(position))
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainSectionsViewHolder(getView(parent, R.layout.recycle_main_cat_row_item))
    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<CategoriesModel>(item) {
        private val btnSubCat = item.findViewById<AppCompatButton>(R.id.btn_sub_cat)
        override fun bind(data: CategoriesModel) {
            btnSubCat.text = data.name
            // Example: with row 0 selected, tapping row 2 reports row 2's category, sets
            // selectedPos to 2, and notifyDataSetChanged rebinds all rows, turning row 0 gray and
            // row 2 dark; the listener runs before selectedPos changes.
            btnSubCat.setOnClickListener {
                onItemClicked?.onItemClickListener(it, data)
                selectedPos = adapterPosition
                notifyDataSetChanged()
            }

            if (selectedPos == adapterPosition) {
                btnSubCat.setTextColor(
                    ContextCompat.getColor(
                        this.item.context,
                        R.color.colorPrimaryDark
                    )
                )
            } else {
                btnSubCat.setTextColor(
                    ContextCompat.getColor(
                        this.item.context,
                        R.color.gray_font
                    )
                )
            }

            // A tap on the row outside the button reports the category with the row view but
            // leaves the selection unchanged.
            item.setOnClickListener {
                onItemClicked?.onItemClickListener(this.item, data)
            }
        }
    }
}
