/*
 * Fetches a list of Ratings from provideApi.myRatings and shows it in rv_data through
 * MyRatingsRecycleAdapter. setUp starts the request, and Network.request takes three lambdas: the
 * API call, a success callback and an error callback. Both callbacks end the loading state, and a
 * failure shows error.message in a snackbar over container.
 */
package com.cyneno.ardwatalab.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseFragment
import com.cyneno.ardwatalab.base.RatingBaseModel
import com.cyneno.ardwatalab.data.model.Ratings
import com.cyneno.ardwatalab.data.networking.baseRequest.ErrorModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.ui.adapter.MyRatingsRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.fragment_favorite.*

class MyRatingFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_favorite

    override fun setUp(view: View) {
        // Hides the layout's own loading view; the request below brackets its work with
        // showLoading and hideLoading instead.
        loading.visibility = View.GONE
        rates()
    }

    private fun initAdapter(data: ArrayList<Ratings>) {
        // Each call installs a fresh layout manager and adapter, so the list is replaced rather
        // than appended to.
        rv_data.layoutManager = LinearLayoutManager(requireContext())
        rv_data.adapter = MyRatingsRecycleAdapter(requireContext(), data)
    }

    private fun rates() {
        showLoading()
        Network.request({
            // The argument is the fixed string "89" on every request.
            provideApi.myRatings("89")
        }, { model: RatingBaseModel<ArrayList<Ratings>> ->
            model.data?.let { data->
                initAdapter(data)
            }
            // Runs even when data is null, in which case rv_data is left without an adapter.
            hideLoading()
        }, { error: ErrorModel ->
            hideLoading()
            snack(error.message, container, R.font.cairo_regular, Snackbar.LENGTH_LONG)
        })
    }

}
