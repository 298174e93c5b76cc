/*
 * Lets the signed-in account edit its profile. setUp loads the current profile into the form, the
 * picker buttons open SelectItemsActivity or the image picker, their results come back through
 * onActivityResult, and the update button validates the form and submits it. These paths share the
 * field state: countryId, selectedCity (a JSON array string of cities), catId, selectedCats and
 * the image lists are filled first by getProfile and then replaced or extended by later picks.
 * Accounts of type "contractor" see extra company, category and image sections and submit through
 * updateDelegateProfile, which sends the new image files and the ids of removed server images,
 * while all other accounts submit through updateProfile. On success, either submission stores the
 * returned user in Preferences and returns to MainActivity.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nguyenhoanglam.imagepicker.model.Config
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.model.profile.Profile
import com.cyneno.ardwatalab.data.model.request.CityRequest
import com.cyneno.ardwatalab.data.networking.baseRequest.ErrorModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.ImagesItemRecycleAdapter
import com.cyneno.ardwatalab.utilites.CommonUtils
import com.cyneno.ardwatalab.utilites.extensions.concat
import com.cyneno.ardwatalab.utilites.extensions.linearHorizontalLayoutManger
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromFile
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromString
import kotlinx.android.synthetic.main.activity_update_user_data.*
import okhttp3.MultipartBody
import org.jetbrains.anko.intentFor
import org.json.JSONArray

/**
 * Serves as its own click listener, and onClick tells the five buttons apart by comparing the
 * clicked view with each synthetic view reference.
 */
class UpdateClientActivity : BaseActivity(), View.OnClickListener {

    override val layoutId: Int get() = R.layout.activity_update_user_data

    override val isFullScreen: Boolean get() = false

    override val hideInputType: Boolean get() = true

    override val enableBack: Boolean get() = true

    override fun getToolbar(): Toolbar = toolbar_app

    /**
     * Set only by a category pick (request 4000), and only that branch reads it, because reading a
     * lateinit property before assignment throws.
     */
    private lateinit var category: CategoriesModel
    /**
     * Non-null only after a single-city pick (request 2000), and a later country pick checks it to
     * decide whether to clear the city label.
     */
    private var cityItem: CategoriesModel? = null
    /**
     * Country whose id is passed to the city picker, built from the loaded profile or taken from a
     * country pick.
     */
    private var countries: CategoriesModel? = null
    /**
     * Models built from the latest image picker result, each with id 0, and assigned only in
     * onActivityResult.
     */
    private lateinit var items: ArrayList<ImageModel>
    /**
     * Ids of server-side images the user removed, sent as a JSON array in the contractor update.
     */
    private var deletedImage: ArrayList<CityRequest> = ArrayList()
    /**
     * Numeric country id sent with both update calls, and 0 when a picked country's id is not a
     * number.
     */
    private var countryId: Int = 0
    private var catId: String = ""
    /**
     * Sent as city_id, but holds a JSON array string of the chosen cities, produced by Gson from
     * CityRequest lists, rather than a single id.
     */
    private var selectedCity: String = ""
    private var cities: ArrayList<CityRequest> = ArrayList()
    /**
     * Sub-categories sent as a JSON array through convertToJson, and contractors cannot submit
     * while it is empty.
     */
    private var selectedCats: ArrayList<CategoriesModel> = ArrayList()
    private var oldImages: ArrayList<ImageModel> = ArrayList()
    /**
     * Images shown in the adapter: server images from the profile plus new picks, minus any the
     * user deleted.
     */
    private var productImage: ArrayList<ImageModel> = ArrayList()
    /**
     * Local paths of newly picked images only, which are the files filesPart uploads, so deleting
     * an image must also remove its Uri here.
     */
    private var selectedImagePaths = ArrayList<Uri>()
    private lateinit var adapter: ImagesItemRecycleAdapter
    /**
     * setAdapter runs first because getProfile's response calls adapter.updateItems. If no user is
     * stored, the id sent is the text "null".
     */
    override fun setUp() {
        tv_page_title.text = getString(R.string.text_update_user_data)
        setAdapter()
        val user = Preferences.user
        getProfile(user?.id.toString())
        btn_update.setOnClickListener(this)
        btnCountry.setOnClickListener(this)
        btnCity.setOnClickListener(this)
        btnCategory.setOnClickListener(this)
        btnSubCategory.setOnClickListener(this)
    }


    private fun setAdapter() {
        rv_selected_items.linearHorizontalLayoutManger(this)
        adapter = ImagesItemRecycleAdapter(arrayListOf())
        rv_selected_items.adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickedListener<ImageModel> {
            override fun onItemClickListener(view: View, model: ImageModel) {
                when (view) {
                    // A click counts as a delete only when the tapped view is the item's iv_delete
                    // child, and clicks on other views in the item are ignored.
                    view.findViewById<ImageView>(R.id.iv_delete) -> {
                        // Uri equality compares the string form, so this drops the path that
                        // getImageList added for a new image and does nothing for a server image.
                        selectedImagePaths.remove(Uri.parse(model.image))
                        // images already stored on the server are reported for deletion
                        if (model.id != 0)
                            deletedImage.add(CityRequest(model.id))
                        productImage.remove(model)
                        adapter.delete(model)
                    }
                }
            }
        })
        // Tapping a list position opens the picker with at most 5 images per pick. The
        // preselection is empty, so each pick starts fresh and its results are appended to
        // productImage.
        adapter.setOnPositonItemClickListener(object : BaseAdapter.OnPositionItemClickListener {
            override fun onPositionItemClickListener(view: View, position: Int) {
                ImagePicker.with(this@UpdateClientActivity)
                        .setFolderMode(true)
                        .setFolderTitle("Album")
                        .setRootDirectoryName(Config.ROOT_DIR_DCIM)
                        .setDirectoryName("ardwatalab")
                        .setMultipleMode(true)
                        .setShowNumberIndicator(true)
                        .setMaxSize(5)
                        .setLimitMessage(getString(R.string.maxImages))
                        .setSelectedImages(ArrayList<Image>())
                        .setRequestCode(100)
                        .start()
            }

        })
    }

    /**
     * Besides mapping, records each picked path in selectedImagePaths so filesPart uploads it. The
     * id 0 marks a model as not yet on the server, which the delete handler relies on. Example:
     * picking two images adds two Uris and returns two models with id 0.
     */
    private fun getImageList(selectedImage: MutableList<Image>): ArrayList<ImageModel> {
        val list: ArrayList<ImageModel> = arrayListOf()
        selectedImage.mapTo(list, {
            selectedImagePaths.add(Uri.parse(it.path))
            ImageModel(0, it.path)
        })
        return list
    }

    override fun onClick(v: View?) {
        when (v) {
            btnCategory -> {
                val intent = Intent(this, SelectItemsActivity::class.java)
                // Sends the "cats" extra, and the chosen category comes back under request code
                // 4000.
                intent.putExtra("cats", true)
                startActivityForResult(intent, 4000)
            }
            btnSubCategory -> {
                // Passes catId under "subCatsUpdateMulti", and the chosen list comes back under
                // 5000 as "extraSelectedCats".
                startActivityForResult(intentFor<SelectItemsActivity>("subCatsUpdateMulti" to catId), 5000)
            }
            btn_update -> {
                // Checks run in order and only the first failure is shown. Everyone needs a name
                // and a valid email, while the other checks apply only when the stored user's type
                // is "contractor", so they are skipped when no user is stored.
                if (et_user_name.text.toString().isEmpty()) {
                    showError(getString(R.string.message_error_user_name_empty))
                } else if (et_user_email.text.toString().isEmpty()) {
                    showError(getString(R.string.message_error_email_empty))
                } else if (!CommonUtils.isEmailValid(et_user_email.text.toString())) {
                    showError(getString(R.string.message_error_invlaid_email))
                } else if (et_company_name.text.toString().isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_enter_company_namr))
                } else if (et_experience.text.toString().isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_enter_experience))
                } else if (et_address.text.toString().isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_enter_address))
                } else if (et_user_phone.text.toString().isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_enter_provider_phone))
                } else if (catId.isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_enter_category))
                } else if (selectedCats.isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_select_sub_category))
                } else if (et_description.text.toString().isEmpty() && Preferences.user?.type == "contractor") {
                    showError(getString(R.string.message_error_enter_description))
                } else {
                    // This branch follows the stored user's type, whereas getProfile chose which
                    // sections to show from the loaded profile's type.
                    if (Preferences.user?.type == "contractor")
                        updateDelegateProfile(et_user_phone.text.toString(), et_user_email.text.toString(), et_user_name.text.toString(), selectedCity)
                    else
                        updateProfile(et_user_phone.text.toString(), et_user_email.text.toString(), et_user_name.text.toString(), selectedCity)

                }
            }
            btnCountry -> {
                startActivityForResult(SelectItemsActivity.getStartIntent(this), 1000)
            }
            btnCity -> {
                // Kotlin's nullable equals with ignoreCase returns false for a missing type.
                // Example: type "User" gives true, so a single-city pick runs (multi false, code
                // 2000), while "contractor" gives false, so a multi-city pick runs under 3000.
                val user = Preferences.user?.type.equals("user", true)
                // While no country is known, countries?.id.toString() sends the text "null".
                startActivityForResult(intentFor<SelectItemsActivity>("countryId" to countries?.id.toString(),
                        "multi" to !user), if (user) 2000 else 3000)
            }
        }
    }


    private fun showError(message: String) {
        showErrorDialog({ dialog ->
            dialog.dismiss()
        }, getString(R.string.validationError), message, getString(R.string.dialog_ok))
    }


    /**
     * Sends the non-contractor profile as multipart text parts, with the visibility checkbox
     * encoded as "on" or "off", the same values getProfile reads back from viewPhone.
     */
    private fun updateProfile(phone: String, email: String, name: String, city_id: String) {
        showLoading()
        Network.request({
            provideApi.updateProfile(
                    (if (chkbox_visible_data.isChecked) "on" else "off").requestBodyFromString(),
                    Preferences.user?.id.toString().requestBodyFromString(), phone.requestBodyFromString(),
                    email.requestBodyFromString(), name.requestBodyFromString(), city_id.requestBodyFromString(),
                    countryId.toString().requestBodyFromString()
            )
        }, { response: BaseModel<UserModel> ->
            response.data?.let {
                // Stores the returned user only when data is present, but a successful response
                // leaves the screen either way.
                Preferences.user = it
            }
            hideLoading()
            val intent = intentFor<MainActivity>()
            // SINGLE_TOP together with CLEAR_TOP reuses a MainActivity already in the task and
            // removes the activities above it, instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }, { error: ErrorModel ->
            hideLoading()
            val message = error.message
            showErrorDialog({ dialog ->
                dialog.dismiss()
            }, getString(R.string.someThingWrong), message, getString(R.string.dialog_ok))
        })
    }

    /**
     * Follows the same flow as updateProfile, but also sends the company fields, the
     * sub-categories as a JSON array, one file part per new image and the ids of removed server
     * images.
     */
    private fun updateDelegateProfile(phone: String, email: String, name: String, city_id: String) {
        showLoading()
        Network.request({
            // deletedImage is serialized to a JSON array string, which is "[]" when nothing was
            // removed.
            provideApi.updateContractorProfile(
                    Preferences.user?.id.toString().requestBodyFromString(),
                    phone.requestBodyFromString(),
                    email.requestBodyFromString(),
                    name.requestBodyFromString(),
                    city_id.requestBodyFromString(),
                    countryId.toString().requestBodyFromString(),
                    et_company_name.text.toString().requestBodyFromString(),
                    et_experience.text.toString().requestBodyFromString(),
                    et_address.text.toString().requestBodyFromString(),
                    et_commerical.text.toString().requestBodyFromString(),
                    et_description.text.toString().requestBodyFromString(),
                    "1".requestBodyFromString(),
                    (if (chkbox_visible_data.isChecked) "on" else "off").requestBodyFromString(),
                    convertToJson(selectedCats).requestBodyFromString(),
                    filesPart(selectedImagePaths),
                    deletedFiles = JSONArray(Gson().toJson(deletedImage)).toString().requestBodyFromString())
        }, { response: BaseModel<UserModel> ->
            response.data?.let {
                Preferences.user = it
            }
            hideLoading()
            val intent = intentFor<MainActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }, { error: ErrorModel ->
            hideLoading()
            val message = error.message
            showErrorDialog({ dialog ->
                dialog.dismiss()
            }, getString(R.string.someThingWrong), message, getString(R.string.dialog_ok))
        })
    }

    /**
     * Loads the profile and fills the form, showing or hiding the contractor sections according to
     * the profile's type. It runs once from setUp, and later picks overwrite what it sets.
     */
    private fun getProfile(id: String) {
        Network.request({
            // The second argument carries the current user's id only when Preferences.isUser,
            // otherwise an empty string.
            provideApi.getUserProfile(id, if (Preferences.isUser) Preferences.user?.id.toString() else "")
        }, { response: BaseModel<Profile> ->
            response.data?.let {
                // Keeps the server images separately, while productImage points to the same list
                // object that is handed to the adapter.
                oldImages = it.pics ?: arrayListOf()
                it.pics?.let {
                    adapter.updateItems(it)
                    productImage = it
                }
                et_user_name.setText(it.name)
                et_user_email.setText(it.email)
                et_user_phone.setText(it.phone)
                btnCountry.text = it.country
                // Only the first category is used.
                it.categoryId?.firstOrNull()?.let { category ->
                    catId = category.id
                }
                // Missing sub-categories become an empty list, which stops a contractor from
                // submitting until some are picked.
                selectedCats = it.subCategories ?: arrayListOf()
                countryId = it.countryId
                // This local fills only the button text, for example "- Cairo- Giza" for two
                // cities; the loaded cities are submitted until a new city pick replaces them.
                var selectedCity: String = ""
                it.cityId?.forEach {
                    cities.add(CityRequest(it.cityId, it.name))
                    selectedCity += "- ${it.name}"
                }
                btnCity.text = selectedCity
                this.selectedCity = JSONArray(Gson().toJson(cities)).toString()
                // Visibility here follows the loaded profile's type, not the stored user's type.
                if (it.type == "contractor") {
                    rv_selected_items.visibility = View.VISIBLE
                    tvAddNewImage.visibility = View.VISIBLE
                    layoutForCompany.visibility = View.VISIBLE
                    btnCategory.visibility = View.VISIBLE
                    btnSubCategory.visibility = View.VISIBLE
                    et_company_name.setText(it.company ?: "")
                    et_experience.setText(it.experience)
                    et_address.setText(it.address ?: "")
                    et_commerical.setText(it.commercial)
                    et_description.setText(it.desc ?: "")
                } else {
                    layoutForCompany.visibility = View.GONE
                    btnCategory.visibility = View.GONE
                    btnSubCategory.visibility = View.GONE
                    rv_selected_items.visibility = View.GONE
                    tvAddNewImage.visibility = View.GONE
                }
                // show cat
                btnCategory.text = it.categoryId?.firstOrNull()?.name
                btnSubCategory.text = it.subCategories?.concat()
                countryId = it.countryId
                // Any value other than "on", including null, leaves the box unchecked.
                chkbox_visible_data.isChecked = it.viewPhone == "on"
                // Rebuilt so the city picker can pass this country's id even before any country
                // pick.
                countries = CategoriesModel(it.countryId.toString(), it.country)
                it.cityId?.forEach {
                    cities.add(CityRequest(it.cityId, it.name))
                }
            }
        }, { error: ErrorModel ->
            hideLoading()
            val message = error.message
            showErrorDialog({ dialog ->
                dialog.dismiss()
            }, getString(R.string.someThingWrong), message, getString(R.string.dialog_ok))
        })
    }

    /**
     * These Uris are parsed from plain file paths, so uri.path returns the same path, and a Uri
     * without a path is skipped. Each file is sent under the form field "images[]".
     */
    private fun filesPart(images: MutableList<Uri>): ArrayList<MultipartBody.Part> {
        val list = arrayListOf<MultipartBody.Part>()
        images.forEach { uri ->
            uri.path?.let {
                list.add(it.requestBodyFromFile("images[]"))
            }
        }
        return list
    }


    /**
     * Dispatches each picker result by request code. Every branch except the image one also
     * requires RESULT_OK, and for images ImagePicker.shouldHandleResult does that check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            countries = data?.getParcelableExtra("extra")
            // Clears the city label only when a single city (request 2000) was picked since the
            // last country choice.
            if (cityItem != null) {
                cityItem = null
                btnCity.text = ""
            }
            btnCountry.text = countries?.name
            // Example: id "12" gives 12, while a missing or non-numeric id gives 0.
            countryId = countries?.id?.toIntOrNull() ?: 0
        }
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            // The label comes from the "extra" model, while the submitted value comes from the
            // separate "cities" list.
            cityItem = data?.getParcelableExtra("extra") ?: CategoriesModel()
            val selectedCities: ArrayList<CityRequest>? = data?.getParcelableArrayListExtra("cities")
            btnCity.text = cityItem?.name
            this.selectedCity = JSONArray(Gson().toJson(selectedCities)).toString()
        }
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            // A multi-city pick returns the list itself under "extra", and the label joins one "-
            // name" per city.
            val selectedCity: ArrayList<CityRequest>? = data?.getParcelableArrayListExtra("extra")
            var cityNames: String = ""
            this.selectedCity = JSONArray(Gson().toJson(selectedCity)).toString()
            selectedCity?.forEach {
                cityNames += "- ${it.name}"
            }
            btnCity.text = cityNames
        }
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            // A missing result falls back to a default CategoriesModel(), whose name and id then
            // fill the label and catId.
            category = data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnCategory.text = category.name
            catId = category.id
        }
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            // Replaces the whole sub-category list rather than merging with the previous one.
            selectedCats = data?.getParcelableArrayListExtra("extraSelectedCats") ?: arrayListOf()
            btnSubCategory.text = selectedCats.concat()
        }
        // New picks are appended to productImage, so server images and earlier picks stay listed,
        // and the adapter receives the whole list.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) {
            val images = ImagePicker.getImages(data)
            items = getImageList(images)
            productImage.addAll(items)
            adapter.updateItems(productImage)
        }
    }

    private fun convertToJson(data: ArrayList<CategoriesModel>): String {
        val gson = Gson()
        // The TypeToken fixes the element type so the tree is a JSON array, and an empty list
        // gives "[]".
        val element = gson.toJsonTree(data, object : TypeToken<List<CategoriesModel>>() {}.type)
        return element.asJsonArray.toString()
    }

    /**
     * For contractors, back clears the stored preferences, opens LoginActivity and closes this
     * task's activities through finishAffinity, while other accounts get the normal back
     * behaviour.
     */
    override fun onBackPressed() {
        if (Preferences.user?.type == "contractor") {
            Preferences.clear()
            startActivity(intentFor<LoginActivity>())
            finishAffinity()
        } else {
            super.onBackPressed()
        }
    }
}
