/*
 * Shows categories as checkboxes whose checked state lives in each CategoriesModel's isChecked.
 * Binding copies that flag into the checkbox. A user toggle writes it back to the model, then
 * informs the optional OnItemCheckedListener. Keeping the state in the model means a choice
 * survives scrolling and view recycling.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.CategoriesModel

class SubCategoriesRecycleAdapter(val data:ArrayList<CategoriesModel>) :
    BaseAdapter<CategoriesModel>(data) {

    /**
     * Null until setOnItemCheckedListener is called; toggles still update the model without it.
     */
    var onCheckedClicked : OnItemCheckedListener?=null

    fun setOnItemCheckedListener(onCheckedClicked: OnItemCheckedListener){
        this.onCheckedClicked=onCheckedClicked
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MainSectionsViewHolder
        holder.bind(data[position])
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MainSectionsViewHolder(getView(parent, R.layout.item_list_area))


    interface OnItemCheckedListener{
        // state is the checkbox's new checked value after the toggle.
        fun onItemClickListener(view: View, model: CategoriesModel, state: Boolean)

    }

    inner class MainSectionsViewHolder(val item: View) :
        BaseViewHolder<CategoriesModel>(item) {
        private val tvItemName: AppCompatCheckBox = item.findViewById(R.id.tvItemName)

        override fun bind(data: CategoriesModel) {
           tvItemName.text=data.name
            // The old listener is dropped before the bound model's state is shown, so a recycled
            // view reports no change for the model it showed before.
            tvItemName.setOnCheckedChangeListener(null)
            tvItemName.isChecked = data.isChecked
            // The model is written before the listener runs, so the next bind of this row shows
            // the user's choice.
            tvItemName.setOnCheckedChangeListener { buttonView, isChecked ->
                data.isChecked = isChecked
                if(onCheckedClicked!=null){
                    onCheckedClicked!!.onItemClickListener(item,data,isChecked)
                }
            }
        }
    }
}
