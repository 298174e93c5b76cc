/*
 * Shows the list passed by SearchActivity in a RecyclerView and opens item details when a row is
 * tapped. getStartIntent writes the list under the "extra" key and setUp reads the same key back,
 * so the two must keep matching. setUp then toggles the empty-state views and builds the adapter,
 * which calls back onItemClickListener.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.ui.adapter.HomeRecycleAdapter
import kotlinx.android.synthetic.main.activity_search_result.*
import org.jetbrains.anko.intentFor
import java.util.ArrayList

class SearchResultActivity : BaseActivity(), BaseAdapter.OnItemClickedListener<HomeModel> {


    companion object {
        fun getStartIntent(context: Context, data: ArrayList<HomeModel>): Intent =
                Intent(context, SearchResultActivity::class.java).apply {
                    putExtra(
                            "extra", data
                    )
                }
    }

    override val enableBack: Boolean get() = true

    override val hideInputType: Boolean get() = true

    override fun getToolbar(): Toolbar = toolbar_app

    override val layoutId: Int get() = R.layout.activity_search_result

    override val isFullScreen: Boolean get() = false

    var data = ArrayList<HomeModel>()

    override fun setUp() {

        // The cast expects the ArrayList that getStartIntent puts under "extra".
        data = intent.getSerializableExtra("extra") as ArrayList<HomeModel>

        // An empty list shows both warning views, but the adapter is still set, just with no rows.
        if (data.size == 0) {
            warning_frame.visibility = View.VISIBLE
            noData.visibility = View.VISIBLE
        } else {
            warning_frame.visibility = View.GONE
            noData.visibility = View.GONE
        }

        setAdapter(data)

    }

    private fun setAdapter(data: ArrayList<HomeModel>) {
        rv_data.layoutManager = LinearLayoutManager(this)
        val myAdapter = HomeRecycleAdapter(data)
        rv_data.adapter = myAdapter
        myAdapter.setOnItemClickListener(this)
    }

    override fun onItemClickListener(view: View, model: HomeModel) {
        // The details screen receives the item id as a string under "extra", not the whole model.
        startActivity(intentFor<ItemDetailsActivity>("extra" to model.id.toString()))
    }
}
