/*
 * Shows categories as a row of buttons. One chosen entry is drawn in the primary dark color and
 * all others in gray. A click informs the base adapter's listener, stores that row's position in
 * selectedPos and rebinds every row so the highlight moves to it.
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

class SubCatRecycleAdapter(val data: ArrayList<CategoriesModel>) :
    BaseAdapter<CategoriesModel>(data) {
    /**
     * Starts at 0, so the first item is highlighted before any click.
     */
    private var selectedPos: Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MainSectionsViewHolder
        holder.bind(data[position])
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MainSectionsViewHolder(getView(parent, R.layout.recycle_main_cat_row_item))

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<CategoriesModel>(item) {
        private val btnSubCat: AppCompatButton = item.findViewById(R.id.btn_sub_cat)

        override fun bind(data: CategoriesModel) {
            btnSubCat.text = data.name
            // Example: with selectedPos 0, clicking the row at position 3 sets selectedPos to 3,
            // and the full rebind turns row 0 gray and row 3 highlighted.
            btnSubCat.setOnClickListener {
                onItemClicked?.onItemClickListener(btnSubCat, data)
                selectedPos = adapterPosition
                notifyDataSetChanged()
            }

            // The last clicked item is highlighted
            if (selectedPos == adapterPosition){
                btnSubCat.setTextColor(
                    ContextCompat.getColor(
                        item.context,
                        R.color.colorPrimaryDark
                    )
                )
            }else{
                // Both branches set a color because a recycled button keeps the color from its
                // last bind.
                btnSubCat.setTextColor(
                    ContextCompat.getColor(
                        item.context,
                        R.color.gray_font
                    )
                )
            }
        }
    }
}
