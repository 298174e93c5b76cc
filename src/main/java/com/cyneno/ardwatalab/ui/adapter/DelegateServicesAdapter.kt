/*
 * Shows categories as tiles that each toggle on or off on their own, so several can be chosen at
 * once. Each CategoriesModel carries its own isSelected flag. bind draws the tile from that flag:
 * an orange border and check icon when it is set, a blue rounded border and add icon when it is
 * not. A tap flips the flag in place and redraws only that tile. Because the flag lives in the
 * shared list items, the choice survives scrolling and rebinding, and the owner can read the
 * chosen categories from the same list.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.CategoriesModel

class DelegateServicesAdapter(val data: ArrayList<CategoriesModel>) :
    BaseAdapter<CategoriesModel>(data) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MainSectionsViewHolder).bind(data.get(position))
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainSectionsViewHolder(getView(parent, R.layout.item_category))
    }

    /**
     * Ids equal row indexes, so they follow the position rather than the category.
     */
    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    /**
     * Every position becomes its own view type, so a tile's holder is reused only at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<CategoriesModel>(item) {
        private val btnSubCat = item.findViewById<AppCompatTextView>(R.id.btn_sub_cat)
        private val layoutContainer = item.findViewById<ConstraintLayout>(R.id.layoutContainer)
        private val ivIcon = item.findViewById<AppCompatImageView>(R.id.ivIcon)
        override fun bind(data: CategoriesModel) {
            btnSubCat.text = data.name
            layoutContainer.setBackgroundResource(if (data.isSelected) R.drawable.border_orange else R.drawable.border_rounded_blue)
            ivIcon.setImageResource(if (data.isSelected) R.drawable.ic_check else R.drawable.ic_add)
            item.setOnClickListener {
                // The listener runs before the flag flips, so it sees the old state: tapping an
                // unselected tile reports isSelected false, and the tile then turns orange with a
                // check.
                onItemClicked?.onItemClickListener(it, data)
                // Toggle the selection and update the item's look to match
                data.isSelected = !data.isSelected
                layoutContainer.setBackgroundResource(if (data.isSelected) R.drawable.border_orange else R.drawable.border_rounded_blue)
                ivIcon.setImageResource(if (data.isSelected) R.drawable.ic_check else R.drawable.ic_add)

            }
        }
    }
}
