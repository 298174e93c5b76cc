/*
 * A picker screen that decides from its launching intent's extras which list to show: countries,
 * the cities of a country (single or multiple choice), categories, units, a subcategory list
 * passed in directly, or subcategories fetched by id with checkboxes. setUp picks one branch,
 * binds the matching adapter to rvItems, then usually loads data through Network.request, whose
 * success lambda fills that adapter and whose failure lambda shows an error dialog. Single-choice
 * modes return the tapped item at once through setResult and finish. The two multi modes collect
 * choices in selectedCities or selectedCats and return them when btnDone is pressed, while the
 * search view filters the list adapter in use.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.request.CityRequest
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.ui.adapter.MutliSelectAdapter
import com.cyneno.ardwatalab.ui.adapter.SelectAdapter
import com.cyneno.ardwatalab.ui.adapter.SubCategoriesRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.linearLayoutManger
import kotlinx.android.synthetic.main.activity_select_items.*

class SelectItemsActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_select_items
    override val hideInputType: Boolean
        get() = true
    override val enableBack: Boolean
        get() = true
    override val isFullScreen: Boolean
        get() = false
    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar_app)
    private lateinit var citiesAdapter: SelectAdapter
    private lateinit var mutliSelectAdapter: MutliSelectAdapter
    private lateinit var subCategories: SubCategoriesRecycleAdapter
    // Filled only by the subcategory checkbox listener and returned under "extraSelectedCats" when
    // btnDone is pressed.
    private val selectedCats: ArrayList<CategoriesModel> = ArrayList()
    // Shared by both city modes: multi-select adds and removes entries across many taps, while
    // single-city mode adds one entry and finishes at once.
    private val selectedCities: ArrayList<CityRequest> = ArrayList()
    // True only in the countryId branch without "multi"; it makes the single-tap listener also
    // attach the "cities" extra.
    private var forSingleCity: Boolean = false
    // Set only in the countryId branch; elsewhere it stays false, so search goes to citiesAdapter
    // when that exists.
    private var isMultiSelect: Boolean = false
    private var miDone: MenuItem? = null
    companion object {
        /**
         * With no extras, setUp falls through to its last branch and shows countries.
         */
        fun getStartIntent(context: Context): Intent {
            return Intent(context, SelectItemsActivity::class.java)
        }

        /**
         * Leads to the city list; it is single choice unless the caller also puts a "multi" extra
         * set to true, which this helper does not do.
         */
        fun getStartIntent(context: Context, countryId: String): Intent {
            val intent = Intent(context, SelectItemsActivity::class.java)
            intent.putExtra("countryId", countryId)
            return intent
        }
    }

    override fun setUp() {
        // Opens the search field right away instead of leaving only the search icon.
        svData.onActionViewExpanded()
        // The extras are checked in this order and the first match wins, so an intent with both
        // countryId and cats shows cities.
        if (intent.hasExtra("countryId")) {
            val id = intent.getStringExtra("countryId")
            isMultiSelect = intent.getBooleanExtra("multi", false)
            if (isMultiSelect) {
                forSingleCity = false
                initMultiAdapter()
                btnDone.visibility = View.VISIBLE
                btnDone.setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("extra", selectedCities)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {
                forSingleCity = true
                initAdapter()
            }
            // A null id sends no request, so the list stays empty and no loading indicator is
            // shown.
            if (id != null) {
                getCities(id)
            }
        } else if (intent.hasExtra("cats")) {
            Log.e("selectType", "cats")
            initAdapter()
            getCats()
        } else if (intent.hasExtra("units")) {
            Log.e("selectType", "units")
            initAdapter()
            getUnits()
        } else if (intent.hasExtra("subCats")) {
            Log.e("selectType", "subCat")
            initAdapter()
            // This mode uses the list carried in the intent, so there is no network call and no
            // loading indicator.
            val items = intent.getParcelableArrayListExtra<CategoriesModel>("subCats")
            if (items != null) {
                citiesAdapter.updateItems(items)
            }
        } else if (intent.hasExtra("subCatsUpdate")) {
            Log.e("selectType", "subCat")
            initAdapter()
            val catsId = intent.getStringExtra("subCatsUpdate")
            // A missing id is sent to the API as an empty string rather than skipping the request.
            getSubCategories(catsId ?: "")
        } else if (intent.hasExtra("subCatsUpdateMulti")) {
            Log.e("selectType", "subCatsUpdateMulti")
            // This mode never creates citiesAdapter, so the isInitialized checks in the search
            // listener make typing do nothing here.
            btnDone.visibility = View.VISIBLE
            initSubCatAdapter()
            val catsId = intent.getStringExtra("subCatsUpdateMulti")
            getSubCategoriesChecked(catsId ?: "")
            btnDone.setOnClickListener {
                val intent = Intent()
                intent.putExtra("extraSelectedCats", selectedCats)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            initAdapter()
            Log.e("selectType", "countries")
            getCountries()
        }
        svData.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Multi-select uses mutliSelectAdapter's filter; otherwise citiesAdapter is
                // filtered only if it was created, which avoids touching an uninitialized
                // lateinit.
                if (isMultiSelect) mutliSelectAdapter.filter.filter(query) else if (::citiesAdapter.isInitialized) citiesAdapter.filter.filter(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (isMultiSelect) mutliSelectAdapter.filter.filter(newText) else if (::citiesAdapter.isInitialized) citiesAdapter.filter.filter(newText)
                return true
            }
        })
    }

    private fun getCountries() {
        showLoading()
        // The first lambda makes the API call, the second handles success and the third handles
        // failure; hideLoading runs in both outcomes so the indicator never stays up.
        Network.request({
            provideApi.getCountries()
        }, {
            it.data?.let { it1 -> citiesAdapter.updateItems(it1) }
            hideLoading()
        }, {
            hideLoading()
            // The dialog's button only dismisses it; the activity stays open with an empty list.
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
        })
    }

    private fun getSubCategories(id: String) {
        showLoading()
        Network.request({
            provideApi.getSubCategories(id)
        }, {
            it.data?.let { it1 -> citiesAdapter.updateItems(it1) }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
        })
    }

    // Calls the same endpoint as getSubCategories but fills the checkbox adapter, whose callbacks
    // update selectedCats.
    private fun getSubCategoriesChecked(id: String) {
        showLoading()
        Network.request({
            provideApi.getSubCategories(id)
        }, {
            it.data?.let { it1 -> subCategories.updateItems(it1) }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
        })
    }

    private fun getCities(id: String) {
        showLoading()
        Network.request({
            provideApi.getCities(id)
        }, {
            it.data?.let { it1 ->
                // In multi-select mode only mutliSelectAdapter is set up
                if (this::citiesAdapter.isInitialized) {
                    citiesAdapter.updateItems(it1)
                } else {
                    mutliSelectAdapter.updateItems(it1)
                }
            }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
        })
    }

    private fun getCats() {
        showLoading()
        Network.request({
            provideApi.getCats()
        }, {
            it.data?.let { it1 -> citiesAdapter.updateItems(it1) }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
        })
    }

    private fun getUnits() {
        showLoading()
        Network.request({
            provideApi.getUnits()
        }, {
            it.data?.let { it1 -> citiesAdapter.updateItems(it1) }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
        })
    }

    private fun initAdapter() {
        // Each call creates a fresh adapter on an empty list and sets rvItems' layout manager
        // again; the data arrives later from a request or the intent.
        citiesAdapter = SelectAdapter(ArrayList())
        rvItems.linearLayoutManger(this)
        rvItems.adapter = citiesAdapter
        citiesAdapter.setOnItemClickListener(object :
            BaseAdapter.OnItemClickedListener<CategoriesModel> {
            override fun onItemClickListener(view: View, model: CategoriesModel) {
                val intent = Intent()
                // Every single-choice tap returns the whole model under "extra"; city mode also
                // adds a one-element "cities" list.
                intent.putExtra("extra", model)
                if (forSingleCity) {
                    // The model id is converted with toInt to build the CityRequest, as the
                    // multi-select listener also does.
                    selectedCities.add(CityRequest(model.id.toInt(), model.name))
                    intent.putExtra("cities", selectedCities)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun initMultiAdapter() {
        mutliSelectAdapter = MutliSelectAdapter(ArrayList())
        rvItems.linearLayoutManger(this)
        rvItems.adapter = mutliSelectAdapter
        mutliSelectAdapter.setOnItemClickListener(object :
            BaseAdapter.OnItemClickedListener<CategoriesModel> {
            override fun onItemClickListener(view: View, model: CategoriesModel) {
                // The model's isSelected flag holds the selection state, and the check icon is
                // toggled straight on the tapped row. For example, tapping city id 5 twice first
                // adds CityRequest(5, name) and then removes every entry with id 5.
                if (model.isSelected) {
                    // Removal matches by id alone.
                    selectedCities.removeAll { it.id == model.id.toInt() }
                    view.findViewById<AppCompatImageButton>(R.id.ibCheck).visibility =
                        View.GONE
                    model.isSelected = false
                } else {
                    selectedCities.add(CityRequest(model.id.toInt(), model.name))
                    view.findViewById<AppCompatImageButton>(R.id.ibCheck).visibility =
                        View.VISIBLE
                    model.isSelected = true
                }
            }
        })
    }

    private fun initSubCatAdapter() {
        subCategories = SubCategoriesRecycleAdapter(ArrayList())
        rvItems.linearLayoutManger(this)
        rvItems.adapter = subCategories
        subCategories.setOnItemCheckedListener(object :
            SubCategoriesRecycleAdapter.OnItemCheckedListener {
            // The adapter reports the new checkbox state; true appends the model, false removes
            // the first entry equal to it.
            override fun onItemClickListener(view: View, model: CategoriesModel, state: Boolean) {
                if (state) {
                    selectedCats.add(model)
                } else {
                    selectedCats.remove(model)
                }
            }
        })
    }
}
