/*
 * Lists categories, and each row shows its name above a nested RecyclerView of its subcategories.
 * bind sets the title and, when subcategories is non-null, gives the nested list a new
 * SubCategoriesRecycleAdapter with a linear layout manager. It also sends row clicks to
 * onItemClicked. Subcategory clicks never reach that outer listener, because initSubRv handles
 * them itself.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.utilites.extensions.linearLayoutManger

class MainCategoriesRecycleAdapter(
    val data: ArrayList<CategoriesModel>
) : BaseAdapter<CategoriesModel>(data) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mainHolder = holder as MainSectionsViewHolder
        val model = data[position]
        mainHolder.bind(model)
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainSectionsViewHolder(getView(parent, R.layout.list_item_city))
    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<CategoriesModel>(item) {

        /**
         * The context is taken once from the row view and reused for the nested layout manager.
         */
        private val context: Context = item.context
        private val tvTitle = item.findViewById<AppCompatTextView>(R.id.tvTitle)
        private val rvSubCategory = item.findViewById<RecyclerView>(R.id.rvSubCategory)


        override fun bind(data: CategoriesModel) {

            tvTitle.text = data.name
            // When subcategories is null, initSubRv is skipped and the nested list is left as it
            // was.
            data.subcategories?.let { list -> initSubRv(list) }

            item.setOnClickListener {
                onItemClicked?.onItemClickListener(item, data)
            }
        }

        private fun initSubRv(list: ArrayList<CategoriesModel>) {
            // A new adapter is built on every bind, so a recycled row shows this category's list.
            val adapter = SubCategoriesRecycleAdapter(list)
            rvSubCategory.linearLayoutManger(context)
            rvSubCategory.adapter = adapter
            // Clicking a subcategory empties the nested list
            adapter.setOnItemClickListener(object :
                BaseAdapter.OnItemClickedListener<CategoriesModel> {
                override fun onItemClickListener(view: View, model: CategoriesModel) {
                    adapter.data.clear()
                    // clear changes the list without informing the RecyclerView, so this call is
                    // needed to redraw the nested rows.
                    adapter.notifyDataSetChanged()
                }

            })
        }
    }
}
