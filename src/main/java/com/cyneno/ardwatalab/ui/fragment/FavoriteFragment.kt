/*
 * Shows the current user's favorites in a list. setUp builds a FavoriteRecycleAdapter, fetches the
 * favorites through Network.request and shows the host's fab. The fragment is the adapter's click
 * listener: a tap on the like icon sends a toggle request and drops the row locally, and any other
 * tap opens ItemDetailsActivity with the id under "extra". The fragment casts its activity to
 * MainActivity.
 */
package com.cyneno.ardwatalab.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseFragment
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.ItemDetailsActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.adapter.FavoriteRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.fragment_favorite.view.*
import org.jetbrains.anko.intentFor

class FavoriteFragment : BaseFragment(), BaseAdapter.OnItemClickedListener<HomeModel> {

    override val layoutId = R.layout.fragment_favorite
    private lateinit var favoriteAdapter: FavoriteRecycleAdapter

    override fun setUp(view: View) {
        // setAdapter must run before getFavorites, because the success callback calls updateItems
        // on the lateinit adapter.
        setAdapter()
        getFavorites()
        (activity as MainActivity).showFab()
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitle(getString(R.string.menu_fav))
    }

    private fun setAdapter() {
        requireView().rv_data.layoutManager = LinearLayoutManager(requireContext())
        // The adapter starts with an empty list until the request fills it.
        favoriteAdapter = FavoriteRecycleAdapter(arrayListOf())
        requireView().rv_data.adapter = favoriteAdapter
        favoriteAdapter.setOnItemClickListener(this)
    }


    override fun onItemClickListener(view: View, model: HomeModel) {
        // A click on the like icon removes the item from favorites, any other click opens its details
        if (view == view.findViewById<AppCompatImageView>(R.id.iv_like)) {
            favoriteToggle(model.id.toString())
            // The row is deleted at once, without waiting for the toggle reply.
            favoriteAdapter.delete(model)
        } else
            startActivity(requireActivity().intentFor<ItemDetailsActivity>("extra" to model.id.toString()))
    }


    private fun getFavorites() {
        showLoading()
        Network.request(
            { provideApi.getMyFavorites(Preferences.user?.id.toString()) }, {
                // When data is null, the list and the empty-state views stay as they are, but
                // loading is still hidden.
                it.data?.let { items ->
                    if (items.isEmpty()) {
                        requireView().warning_frame.visibility = View.VISIBLE
                        requireView().noData.visibility = View.VISIBLE
                    } else {
                        requireView().warning_frame.visibility = View.GONE
                        requireView().noData.visibility = View.GONE
                    }
                    favoriteAdapter.updateItems(items)
                }
                hideLoading()
            }, {
                // On failure the message appears as a snackbar on container in the Cairo font.
                it.message.snack(
                    requireView().container,
                    R.font.cairo_regular
                )
                hideLoading()
            }
        )
    }

    private fun favoriteToggle(productId: String) {
        Network.request(
            { provideApi.favoriteToggle(Preferences.user?.id.toString(), productId) }, {
                // A successful toggle ignores the response body and only hides loading.
                hideLoading()
            }, {
                it.message.snack(
                    requireView().container,
                    R.font.cairo_regular
                )
                hideLoading()
            }
        )
    }
}
