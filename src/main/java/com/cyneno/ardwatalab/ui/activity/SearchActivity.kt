/*
 * Collects search filters (country, city, category, sub-category, a contractor name and an order
 * id), sends them in one API call and opens the result list. Each picker button starts
 * SelectItemsActivity with its own request code. onActivityResult then stores the returned model
 * and its id in the matching fields. The city and sub-category pickers need a country or category
 * to be picked first, and picking a new parent clears its child. The search button reads these
 * fields at the moment it is tapped.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener {
    // The request codes are distinct so onActivityResult can tell which picker answered, and any
    // change must keep them unique.
    private val categoryResultCode = 1000
    private val countryResultCode = 2000
    private val cityResultCode = 3000
    private val subCategoryResultCode = 5000
    // These hold the picked models. onClick also reads countries and category to gate and feed the
    // city and sub-category pickers.
    private var countries: CategoriesModel? = null
    private var cityItem: CategoriesModel? = null
    private var category: CategoriesModel? = null
    private var subCategory: CategoriesModel? = null

    // These ids are sent with the search. Each starts empty and stays so until its picker returns
    // a result, and it is cleared again when its parent changes.
    var countryId = ""
    var cityId = ""
    var catId = ""
    var subCatId = ""


    override val enableBack: Boolean get() = true

    override val hideInputType: Boolean get() = true

    override fun getToolbar(): Toolbar = toolbar_app

    override val layoutId: Int get() = R.layout.activity_search

    override val isFullScreen: Boolean get() = false

    override fun setUp() {

        tv_page_title.text = getString(R.string.txt_search)


        btnCity.setOnClickListener(this)
        btnCountry.setOnClickListener(this)
        btnCategory.setOnClickListener(this)
        btnSubCategory.setOnClickListener(this)


        // The type comes from the two toggles with btnOrder tested first, so if both are checked
        // btnOrder decides. With neither checked, an empty type is sent. The ids are read from the
        // fields at the moment of the tap.
        btn_search.setOnClickListener {
            getSearchResult(
                    if (btnOrder.isChecked)
                        "request"
                    else if (btnRequest.isChecked)
                        "order"
                    else "",
                    catId,
                    subCatId,
                    countryId,
                    cityId,
                    et_contractor_name.text.toString(),
                    et_order_id.text.toString()
            )
        }

    }

    override fun onClick(v: View?) {

        if (v == btnCountry) {
            startActivityForResult(SelectItemsActivity.getStartIntent(this), countryResultCode)
        }

        if (v == btnCity) {
            // The city picker is started with the picked country's id, so without a country the
            // user only gets a snackbar.
            if (null == countries)
                getString(R.string.message_error_select_country).snack(
                    container,
                    R.font.cairo_regular
                )
            else
                startActivityForResult(
                    SelectItemsActivity.getStartIntent(this, countries!!.id),
                    cityResultCode
                )
        }

        if (v == btnCategory) {
            // The same picker activity is reused here, and the "cats" extra is what sets this
            // request apart from the country and city ones.
            startActivityForResult(Intent(this, SelectItemsActivity::class.java).apply {
                putExtra("cats", true)
            }, categoryResultCode)
        }

        if (v == btnSubCategory) {
            if (null == category)
                getString(R.string.message_error_select_category).snack(
                    container,
                    R.font.cairo_regular
                )
            else
                startActivityForResult(Intent(this, SelectItemsActivity::class.java).apply {
                    // The picker receives the chosen category's own subcategories list rather than
                    // an id.
                    putExtra("subCats", category!!.subcategories as java.io.Serializable)
                }, subCategoryResultCode)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each branch also requires RESULT_OK, so a cancelled picker leaves the previous choice
        // and id untouched. A missing "extra" falls back to a default CategoriesModel().
        if (requestCode == categoryResultCode && resultCode == Activity.RESULT_OK) {
            category = data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnCategory.text = category!!.name
            catId = category!!.id
            // A sub-category belongs to the previous category.
            subCategory = null
            subCatId = ""
            btnSubCategory.text = ""
        }

        if (requestCode == countryResultCode && resultCode == Activity.RESULT_OK) {
            countries= data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnCountry.text = countries!!.name
            countryId = countries!!.id
            // A city belongs to the previous country.
            cityItem = null
            cityId = ""
            btnCity.text = ""
        }

        // The city and sub-category results only set their own fields and never clear anything.
        if (requestCode == cityResultCode && resultCode == Activity.RESULT_OK) {
            cityItem = data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnCity.text = cityItem!!.name
            cityId = cityItem!!.id
        }

        if (requestCode == subCategoryResultCode && resultCode == Activity.RESULT_OK) {
            subCategory = data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnSubCategory.text = subCategory!!.name
            subCatId = subCategory!!.id
        }



    }

    private fun getSearchResult(
            type: String,
            category_id: String,
            sub_category_id: String,
            country_id: String,
            city_id: String,
            name: String,
            id: String
    ) {
        // The loading indicator is hidden in both the success and the error callback.
        showLoading()
        Network.request(
                request = {
                    provideApi.getSearchResult(
                            type,
                            category_id,
                            sub_category_id,
                            country_id,
                            city_id,
                            name,
                            id
                    )
                },
                success = { response ->
                    hideLoading()
                    response.let {
                        val myData = it.data
                        // A null data list opens nothing. An empty list still opens
                        // SearchResultActivity, which then shows its no-data views.
                        if (myData != null) {
                            startActivity(
                                    SearchResultActivity.getStartIntent(
                                            this@SearchActivity,
                                            myData
                                    )
                            )
                        }
                    }
                },
                error = { errorModel ->
                    hideLoading()
                    if (errorModel.message.equals("id wrong", true)) {
                        // A dialog is shown only when the message equals "id wrong", ignoring
                        // case. Any other error shows as a snackbar.
                        showErrorDialog({ dialog: LottieAlertDialog -> dialog.dismiss() }, getString(R.string.someThingWrong), errorModel.message, getString(R.string.dialog_ok))
                    } else errorModel.message.snack(container, R.font.cairo_regular)
                }
        )
    }
}
