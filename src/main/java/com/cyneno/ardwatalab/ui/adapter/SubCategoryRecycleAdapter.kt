/*
 * Shows each sub-category as a button whose background and text colour follow the model's
 * isSelected flag, and flips that flag on each tap. onBindViewHolder hands the item at a position
 * to ViewHolder.bind, which styles the button and installs its click listener. The listener first
 * reports the view and adapter position to the registered OnClickItem, then toggles isSelected and
 * restyles the button in place without notifying the adapter. Selection state lives only in the
 * CategoriesModel objects of _data, which the caller's list shares by reference.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.CategoriesModel

/**
 * The list is kept by reference, so isSelected changes made on click are visible to the caller and
 * persist when rows are rebound.
 */
class SubCategoryRecycleAdapter (val _context: Context, val _data: ArrayList<CategoriesModel>) : RecyclerView.Adapter<SubCategoryRecycleAdapter.ViewHolder>() {


    interface OnClickItem {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Optional: when it is null, taps still toggle selection but nothing is reported.
     */
    var onClickItem: OnClickItem? = null

    fun setOnItemClicked(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycle_main_cat_row_item, parent, false))
        return holder
    }
    override fun getItemCount(): Int {
        return _data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = _data[position]
        holder.bind(item)

    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val btn_sub_cat: AppCompatButton = item.findViewById(R.id.btn_sub_cat)
        internal fun bind(model: CategoriesModel) {
            btn_sub_cat.text = model.name
            // Both background and text colour are set on every bind because holders are recycled;
            // a holder that last showed a selected item would otherwise keep its white text.
            btn_sub_cat.setBackgroundResource(if (model.isSelected) R.drawable.sub_selected_category_bg else R.drawable.sub_category_bg)
            btn_sub_cat.setTextColor(if (model.isSelected) ContextCompat.getColor(_context, R.color.white_color) else ContextCompat.getColor(_context, R.color.colorPrimaryDark))
            btn_sub_cat.setOnClickListener {
                // Reported before the flip, so a listener that reads _data at this position sees
                // the selection state from before the tap.
                onClickItem?.onItemClick(it, adapterPosition)
                // Toggle the selection and restyle the button to match
                model.isSelected = !model.isSelected
                btn_sub_cat.setBackgroundResource(if (model.isSelected) R.drawable.sub_selected_category_bg else R.drawable.sub_category_bg)
                btn_sub_cat.setTextColor(if (model.isSelected) ContextCompat.getColor(_context, R.color.white_color) else ContextCompat.getColor(_context, R.color.colorPrimaryDark))
            }



        }


    }


}
