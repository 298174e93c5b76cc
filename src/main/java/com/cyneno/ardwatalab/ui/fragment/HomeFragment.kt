/*
 * Shows a feed of items in a vertical list, filtered by a two-level category picker, and opens an
 * item's details page when it is tapped. setUp builds the three lists and then fetches the
 * categories. Tapping a main category fills the sub-category row and reloads the feed. Tapping a
 * sub-category reloads the feed directly. subCatId holds the filter of the last feed request, and
 * pull-to-refresh and onResume both reuse it.
 */
package com.cyneno.ardwatalab.ui.fragment

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter.OnItemClickedListener
import com.cyneno.ardwatalab.base.BaseFragment
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.ItemDetailsActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.adapter.CategoryRecycleAdapter
import com.cyneno.ardwatalab.ui.adapter.HomeRecycleAdapter
import com.cyneno.ardwatalab.ui.adapter.SubCatRecycleAdapter
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.jetbrains.anko.intentFor

class HomeFragment : BaseFragment(), OnItemClickedListener<HomeModel> {
    override val layoutId: Int = R.layout.fragment_home
    private lateinit var homeAdapter: HomeRecycleAdapter
    private lateinit var mainCategoriesAdapter: CategoryRecycleAdapter
    private lateinit var subCategoriesAdapter: SubCatRecycleAdapter

    /**
     * An empty string means no sub-category filter, which matches the empty id of the "All" entry.
     */
    private var subCatId = ""

    override fun setUp(view: View) {
        setAdapter()
        mainCatAdapter()
        setSubCategory()
        getCats()

        // The refresh indicator is cleared by a 1000 ms timer, not by the network reply, so it can
        // stop before the feed arrives.
        requireView().swiperefresh_items.setOnRefreshListener {
            getHome(subCatId)
            // Stop the refresh indicator after a short delay
            Handler().postDelayed({
                // The null-safe check skips the reset if the view was destroyed before the delay
                // ran, where requireView would throw.
                if (this@HomeFragment.view?.swiperefresh_items?.isRefreshing == true) {
                    requireView().swiperefresh_items.isRefreshing = false
                }
            }, 1000)
        }
        if (Preferences.isUser)
            (activity as MainActivity).showFab()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the feed with the last chosen filter each time the page comes back to the
        // foreground.
        if (isResumed) getHome(subCatId)
        (activity as MainActivity).setTitle(getString(R.string.text_tab_home))
    }

    private fun setAdapter() {
        requireView().rv_data.layoutManager =
            LinearLayoutManager(requireContext())
        homeAdapter = HomeRecycleAdapter(arrayListOf())
        requireView().rv_data.adapter = homeAdapter
        homeAdapter.setOnItemClickListener(this)

    }

    override fun onItemClickListener(view: View, model: HomeModel) {
        // Passes the item id, as a string, under the key "extra".
        val intent = requireActivity().intentFor<ItemDetailsActivity>("extra" to model.id.toString())
        // SINGLE_TOP reuses an ItemDetailsActivity already at the top of the stack instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    private fun mainCatAdapter() {
        // The third argument reverses the layout, so the first category sits at the right edge.
        val layoutManager = LinearLayoutManager(requireContext(),RecyclerView.HORIZONTAL,true)
        requireView().tab_cat.layoutManager = layoutManager
        mainCategoriesAdapter =
            CategoryRecycleAdapter(arrayListOf())
        requireView().tab_cat.adapter = mainCategoriesAdapter
        mainCategoriesAdapter.setOnItemClickListener(object :
            OnItemClickedListener<CategoriesModel> {
            override fun onItemClickListener(view: View, model: CategoriesModel) {
                // The "All" entry added in getCats has an empty id, and selecting it clears both
                // the filter and the sub-category row.
                if(model.id =="") {
                    subCatId = ""
                    getHome("")
                    subCategoriesAdapter.updateItems(arrayListOf())
                }
                else model.subcategories?.let {
                    subCategoriesAdapter.updateItems(it)
                    subCatId = it.firstOrNull()?.id ?: ""
                    getHome(subCatId)
                }
            }

        })
    }

    private fun setSubCategory() {
        val layoutManager = LinearLayoutManager(requireContext(),RecyclerView.HORIZONTAL,true)
        requireView().tab_sub_cats.layoutManager = layoutManager
        subCategoriesAdapter =
            SubCatRecycleAdapter(arrayListOf())
        requireView().tab_sub_cats.adapter = subCategoriesAdapter
        subCategoriesAdapter.setOnItemClickListener(object :
            OnItemClickedListener<CategoriesModel> {
            override fun onItemClickListener(view: View, model: CategoriesModel) {
                // Replaces the filter, so later refreshes and resumes reuse this sub-category.
                subCatId = model.id
                getHome(subCatId)
            }
        })
    }

    private fun getHome(sub_cat_id: String) {
        Network.request({ provideApi.getHome(sub_cat_id) },
            { it: BaseModel<ArrayList<HomeModel>> ->
                it.data?.let {
                    homeAdapter.updateItems(it)
                    // An empty list shows the warning views; null data leaves both list and views
                    // unchanged, and so does a reply that comes after the page's view is gone.
                    if (it.size == 0) {
                        view?.warning_frame?.visibility = View.VISIBLE
                        view?.noData?.visibility = View.VISIBLE
                    } else {
                        view?.warning_frame?.visibility = View.GONE
                        view?.noData?.visibility = View.GONE
                    }
                }
                // Runs on every successful reply, even when data is null, and pairs with the
                // showLoading in getCats.
                hideLoading()
            }, {
                hideLoading()
                // On failure, shows the error's message in a dialog whose only button dismisses
                // it.
                showErrorDialog(
                    { lottieAlertDialog: LottieAlertDialog ->
                        lottieAlertDialog.dismiss()
                    },
                    getString(R.string.someThingWrong),
                    it.message,
                    getString(R.string.dialog_ok)
                )
            })
    }

    private fun getCats() {
        // The loading indicator stays up after the categories arrive. A feed reply or a failure
        // here hides it.
        showLoading()
        Network.request({ provideApi.getCats() },
            { it: BaseModel<ArrayList<CategoriesModel>> ->
                it.data?.let {
                    // Leading "All" entry with an empty id
                    it.add(0,CategoriesModel("",getString(R.string.txt_all)))
                    mainCategoriesAdapter.updateItems(it)
                }
            }, {
                // A successful category reply does not hide loading; only this failure path does.
                hideLoading()
            })
    }


}
