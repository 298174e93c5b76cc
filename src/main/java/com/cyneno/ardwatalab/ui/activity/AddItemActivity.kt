/*
 * Lets the user create a new listing, or edit an existing one, with its category, subcategory,
 * unit, country, city, map address, description, range, phone and images. setUp reads an optional
 * HomeModel extra. When that extra is present, getProductDetails fills the form and the submit
 * button calls updateProduct; otherwise the button runs validation, which calls addProduct.
 * onClick opens picker screens with distinct request codes, and onActivityResult writes each pick
 * into shared fields that the network requests later read. Images are held twice: as ImageModel
 * rows in the adapter, and as Uri paths that are uploaded as multipart parts.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.nguyenhoanglam.imagepicker.model.Config
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.model.request.CityRequest
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.ImagesItemRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.linearHorizontalLayoutManger
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromFile
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromString
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_add_tender.*
import okhttp3.MultipartBody
import org.jetbrains.anko.intentFor
import org.json.JSONArray

class AddItemActivity : BaseActivity(), View.OnClickListener {

    /**
     * These request codes let onActivityResult tell which SelectItemsActivity pick came back; the
     * map screen uses 1 and the image picker uses 100.
     */
    private val categoryResultCode = 1000
    private val countryResultCode = 2000
    private val cityResultCode = 3000
    private val unitsResultCode = 4000
    private val subCategoryResultCode = 5000
    override var isFullScreen: Boolean = false
    /**
     * Assigned only when an image-picker result arrives; it holds just that batch before it is
     * appended to productImage.
     */
    private lateinit var items: ArrayList<ImageModel>
    /**
     * Rows shown in the adapter. In edit mode this list is replaced by the server images, and
     * later picks are appended to it.
     */
    private var productImage: ArrayList<ImageModel> = ArrayList()
    /**
     * Only images picked in this session are added here, by getImageList; filesPart uploads these
     * and nothing else.
     */
    private val selectedImagePaths = ArrayList<Uri>()
    /**
     * Ids of server-side images the user removed; updateProduct sends them as a JSON array.
     */
    private val deletedImage = ArrayList<CityRequest>()
    /**
     * Stays uninitialized until a country is picked or loaded; the city button and validation test
     * this with isInitialized.
     */
    private lateinit var countries: CategoriesModel
    private var cityItem: CategoriesModel? = null
    private var subCategory: CategoriesModel? = null
    /**
     * Being initialized is what marks a category as chosen for validation and the subcategory
     * button.
     */
    private lateinit var productCategory: CategoriesModel
    private var units: CategoriesModel? = null
    private var model: HomeModel? = null

    private lateinit var adapter: ImagesItemRecycleAdapter
    /**
     * In these product fields an empty string means "not set"; updateProduct sends them as they
     * are.
     */
    private var productAddress: String? = ""
    private var productUnitId: String? = ""
    private var productSubCategoryId = ""
    private var productLat = ""
    private var productLng = ""
    private var productCategoryId: String? = ""
    private var productCityId = ""

    override val layoutId: Int = R.layout.activity_add_tender

    override val hideInputType: Boolean = true

    override val enableBack: Boolean = true

    override fun getToolbar(): Toolbar = toolbar_app

    override fun setUp() {
        setAdapter()
        // A null extra means the screen is adding a new item rather than editing one.
        model = intent.getSerializableExtra("extraModel") as HomeModel?

        if (model != null) {
            tv_page_title.text = getString(R.string.text_edit_bid)
            btn_add_product.text = getString(R.string.text_edit_bid)
            getProductDetails(model?.id.toString())
        } else {
            tv_page_title.text = getString(R.string.text_add_bid)
        }

        btn_add_product.setOnClickListener {

            // A checked btnRequest sends "order", otherwise "request"; getProductDetails restores
            // the check from the same value.
            val type = if (btnRequest.isChecked)
                "order"
            else
                "request"
            // Edit mode skips validation and sends whatever fields are currently held.
            if (model != null) {
                updateProduct(model?.id.toString(), type)
            } else {
                validation()
            }
        }

        btnCity.setOnClickListener(this)
        btnCountry.setOnClickListener(this)
        btn_address.setOnClickListener(this)
        btnCategory.setOnClickListener(this)
        btnSubCategory.setOnClickListener(this)
        btnUnit.setOnClickListener(this)
    }

    private fun setAdapter() {
        rv_selected_items.linearHorizontalLayoutManger(this)
        adapter = ImagesItemRecycleAdapter(ArrayList())
        rv_selected_items.adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickedListener<ImageModel> {
            override fun onItemClickListener(view: View, model: ImageModel) {
                // Only a click whose view is the row's iv_delete matches this branch, so taps on
                // any other part of the row do nothing.
                when (view.findViewById<ImageView>(R.id.iv_delete)) {

                    view -> {
                        // getImageList stored a Uri built from the same path string, so a freshly
                        // picked image is found and dropped from the upload list; a server image
                        // matches no entry here.
                        selectedImagePaths.remove(Uri.parse(model.image))
                        // Images already stored on the server are reported as deleted on update
                        if (model.id != 0) {
                            // Locally picked images carry id 0, so only server images reach the
                            // deletion list.
                            deletedImage.add(CityRequest(model.id))
                        }
                        // The image is removed from both the backing list and the adapter so the
                        // two stay in step.
                        productImage.remove(model)
                        adapter.delete(model)
                    }
                }
            }
        })

        adapter.setOnPositonItemClickListener(object : BaseAdapter.OnPositionItemClickListener {
            override fun onPositionItemClickListener(view: View, position: Int) {
                // The picker opens with nothing preselected and uses request code 100, which
                // onActivityResult checks. Results are appended, so the limit of 5 applies to each
                // pick, not to the total.
                ImagePicker.with(this@AddItemActivity)
                    .setFolderMode(true)
                    .setFolderTitle("Album")
                    .setRootDirectoryName(Config.ROOT_DIR_DCIM)
                    .setDirectoryName("ardwatalab")
                    .setMultipleMode(true)
                    .setShowNumberIndicator(true)
                    .setMaxSize(5)
                    .setLimitMessage(getString(R.string.maxImages))
                    .setSelectedImages(ArrayList())
                    .setRequestCode(100)
                    .start()
            }
        })
    }

    /**
     * Besides building the rows, this records each path as a Uri for upload. The id 0 marks a row
     * as local, and a null path becomes an empty image string.
     */
    private fun getImageList(selectedImage: List<Image>): ArrayList<ImageModel> {
        val images = ArrayList<ImageModel>()
        selectedImage.forEach {
            selectedImagePaths.add(Uri.parse(it.path))
            images.add(ImageModel(0, it.path ?: ""))
        }
        return images
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result block is independent; a result is applied only when its request code matches
        // and the result is OK.
        if (requestCode == categoryResultCode && resultCode == Activity.RESULT_OK) {
            // A missing extra leaves an empty CategoriesModel, so the button text and id come from
            // that empty model.
            productCategory = data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnCategory.text = productCategory.name
            productCategoryId = productCategory.id
            // A subcategory belongs to the previous category, so it is cleared when the category
            // changes, also the one loaded in edit mode.
            if (subCategory != null || model != null) {
                subCategory = null
                productSubCategoryId = ""
                btnSubCategory.text = ""
            }
        }

        if (requestCode == unitsResultCode && resultCode == Activity.RESULT_OK) {
            // The unit id stays nullable here; the requests turn a null unit id into an empty
            // string.
            units = data?.getParcelableExtra("extra") ?: CategoriesModel()
            btnUnit.text = units?.name
            productUnitId = units?.id
        }

        // The city list depends on the country id (see the city button), so picking a country
        // clears any city chosen before.
        if (requestCode == countryResultCode && resultCode == Activity.RESULT_OK) {
            countries = data?.getParcelableExtra("extra") ?: CategoriesModel()
            if (cityItem != null) {
                cityItem = null
                productCityId = ""
                btnCity.text = ""
            }
            btnCountry.text = countries.name
        }

        if (requestCode == cityResultCode && resultCode == Activity.RESULT_OK) {
            cityItem = data?.getParcelableExtra("extra") ?: CategoriesModel()
            productCityId = cityItem?.id ?: ""
            btnCity.text = cityItem?.name
        }

        if (requestCode == subCategoryResultCode && resultCode == Activity.RESULT_OK) {
            subCategory = data?.getParcelableExtra("extra") ?: CategoriesModel()
            productSubCategoryId = subCategory?.id ?: ""
            btnSubCategory.text = subCategory?.name
        }

        // Address picked on the map
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            productAddress = data.getStringExtra("completeAddress")
            btn_address.text = productAddress
            val lat = data.getStringExtra("lat") ?: ""
            val lng = data.getStringExtra("lng") ?: ""
            // A "0.0" coordinate is treated as no location; for example, lat "0.0" is stored as ""
            // while "24.7" is kept.
            productLat = if (lat == "0.0") "" else lat
            productLng = if (lng == "0.0") "" else lng
        }

        // ImagePicker checks the request code 100 and the result itself before the images are
        // read.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) {
            items = getImageList(ImagePicker.getImages(data))
            // New picks are added to the existing rows, including server images in edit mode, and
            // the adapter is refreshed with the whole list.
            productImage.addAll(items)
            adapter.updateItems(productImage)
        }
    }

    /**
     * These are separate checks; the clicked view matches at most one of them.
     */
    override fun onClick(v: View?) {
        if (v == btnCountry) startActivityForResult(
            SelectItemsActivity.getStartIntent(
                this
            ), countryResultCode
        )

        if (v == btnUnit) {
            val intent = Intent(this, SelectItemsActivity::class.java)
            // These boolean or value extras ("units", "cats", "subCats", "subCatsUpdate") tell
            // SelectItemsActivity which list to show.
            intent.putExtra("units", true)
            startActivityForResult(intent, unitsResultCode)
        }

        if (v == btnCity) {
            // A city can only be chosen after a country, because the country id scopes the city
            // list.
            if (::countries.isInitialized) {
                startActivityForResult(
                    SelectItemsActivity.getStartIntent(this, countries.id),
                    cityResultCode
                )
            } else {
                getString(R.string.message_error_select_country).snack(
                    container,
                    R.font.cairo_regular
                )
            }
        }
        if (v == btnCategory) {
            val intent = Intent(this, SelectItemsActivity::class.java)
            intent.putExtra("cats", true)
            startActivityForResult(intent, categoryResultCode)
        }

        if (v == btnSubCategory) {
            // In edit mode productCategory is built from an id only, with no subcategory list, so
            // the picker is given the category id instead.
            if (model != null) {
                startActivityForResult(
                    intentFor<SelectItemsActivity>("subCatsUpdate" to productCategoryId),
                    subCategoryResultCode
                )
            } else if (::productCategory.isInitialized) {
                // In add mode the chosen category's own subcategory list is passed to the picker.
                startActivityForResult(
                    intentFor<SelectItemsActivity>("subCats" to productCategory.subcategories),
                    subCategoryResultCode
                )
            } else {
                getString(R.string.message_error_select_category).snack(
                    container,
                    R.font.cairo_regular
                )
            }
        }

        if (v == btn_address) {
            // Request code 1 matches the address block in onActivityResult, which reads
            // completeAddress, lat and lng.
            startActivityForResult(Intent(this, MapActivity::class.java), 1)
        }
    }

    /**
     * The checks run in order and only the first failure is shown as a snackbar; addProduct runs
     * only when every check passes. Unit, address and range are not required.
     */
    private fun validation() {
        when {
            etBidTitle.text.toString().isEmpty() -> getString(R.string.message_error_enter_bid_name).snack(
                container,
                R.font.cairo_regular
            )
            et_phone.text.toString().isEmpty() -> getString(R.string.message_error_phone_empty).snack(
                container,
                R.font.cairo_regular
            )
            !::productCategory.isInitialized -> getString(R.string.message_error_select_category).snack(
                container,
                R.font.cairo_regular
            )
            subCategory == null -> getString(R.string.message_error_select_sub_category).snack(
                container,
                R.font.cairo_regular
            )
            !::countries.isInitialized -> getString(R.string.message_error_select_country).snack(
                container,
                R.font.cairo_regular
            )
            cityItem == null && model == null -> getString(R.string.message_error_select_city).snack(
                container,
                R.font.cairo_regular
            )
            et_desc.text.toString().isEmpty() -> getString(R.string.message_error_enter_bid_description).snack(
                container,
                R.font.cairo_regular
            )
            et_desc.text.toString().isEmpty() -> getString(R.string.message_error_enter_bid_description).snack(
                container,
                R.font.cairo_regular
            )
            else -> {
                // Same type mapping as the submit button, so both paths send "order" or "request"
                // on the same rule.
                val type = if (btnRequest.isChecked)
                    "order"
                else
                    "request"
                addProduct(type)
            }
        }
    }

    /**
     * Each Uri's path is read as a file path and sent under the form field "images[]"; a Uri
     * without a path is skipped.
     */
    private fun filesPart(images: List<Uri>): ArrayList<MultipartBody.Part> {
        val parts: ArrayList<MultipartBody.Part> = ArrayList()
        images.forEach {
            it.path?.let { it1 -> parts.add(it1.requestBodyFromFile("images[]")) }
        }
        return parts
    }


    /**
     * Sends the new listing as multipart form fields together with the picked files. The
     * subcategory and city ids come from the picked models, not from the product id strings. On
     * success, dismissing the dialog also closes the screen; on failure the screen stays open for
     * another try.
     */
    private fun addProduct(type: String) {
        showLoading()
        Network.request({
            provideApi.addProduct(
                type.requestBodyFromString(),
                Preferences.user?.id.toString().requestBodyFromString(),
                subCategory?.id.toString().requestBodyFromString(),
                cityItem?.id.toString().requestBodyFromString(),
                etBidTitle.text.toString().requestBodyFromString(),
                productLat.requestBodyFromString(),
                productLng.requestBodyFromString(),
                (productAddress ?: "").requestBodyFromString(),
                et_desc.text.toString().requestBodyFromString(),
                etFrom.text.toString().requestBodyFromString(),
                etTo.text.toString().requestBodyFromString(),
                et_phone.text.toString().requestBodyFromString(),
                chkbox_visible_data.isChecked.toString().requestBodyFromString(),
                (productUnitId ?: "").requestBodyFromString(),
                filesPart(selectedImagePaths)
            )
        }, {
            hideLoading()

            showSuccessDialog({
                it.dismiss()
                finish()
            }, getString(R.string.item_has_been_added_success), getString(R.string.review_your_orders))
        }, {

            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))
            hideLoading()
        })
    }


    /**
     * Sends the id strings held in the product fields, which either getProductDetails or a later
     * pick set. It also uploads only the newly picked files and lists removed server images as
     * JSON built by Gson from deletedImage.
     */
    private fun updateProduct(productId: String, type: String) {
        showLoading()

        Network.request({
            provideApi.updateProduct(
                productId.requestBodyFromString(),
                type.requestBodyFromString(),
                Preferences.user?.id.toString().requestBodyFromString(),
                productSubCategoryId.requestBodyFromString(),
                productCityId.requestBodyFromString(),
                etBidTitle.text.toString().requestBodyFromString(),
                productLat.requestBodyFromString(),
                productLng.requestBodyFromString(),
                (productAddress ?: "").requestBodyFromString(),
                et_desc.text.toString().requestBodyFromString(),
                etFrom.text.toString().requestBodyFromString(),
                etTo.text.toString().requestBodyFromString(),
                et_phone.text.toString().requestBodyFromString(),
                chkbox_visible_data.isChecked.toString().requestBodyFromString(),
                (productUnitId ?: "").requestBodyFromString(),
                filesPart(selectedImagePaths),
                JSONArray(Gson().toJson(deletedImage)).toString()
                    .requestBodyFromString()
            )
        }, {
            // The response key "fail" keeps the screen open and shows the server message if there
            // is one; any other key closes the screen.
            if (it.key == "fail") {
                it.msg?.let { it1 -> it1.snack(container, R.font.cairo_regular) }
            } else {
                finish()
            }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))

        })
    }

    /**
     * Loads the saved item for editing and restores both the visible form and the hidden state the
     * other methods depend on.
     */
    private fun getProductDetails(productId: String) {
        showLoading()

        Network.request({
            provideApi.getProductDetails(
                Preferences.user?.id.toString(),
                productId
            )
        }, {

            // Setting countries and productCategory here satisfies the isInitialized checks, so
            // the city and subcategory pickers work without picking a country or category again.
            it.data?.let { productData ->
                countries = CategoriesModel(
                    id = productData.countryId ?: "",
                    name = productData.country ?: ""
                )
                cityItem = CategoriesModel(id = productData.cityId.toString(), name = productData.name)
                btnCategory.text = productData.category
                productCategoryId = productData.categoryId.toString()
                btnSubCategory.text = productData.subCategory
                btnUnit.text = productData.unit.name
                btn_address.text = productData.address
                btnCity.text = productData.city
                btnCountry.text = productData.country
                etBidTitle.setText(productData.name)
                et_desc.setText(productData.desc)
                et_phone.setText(productData.phone)
                etTo.setText(productData.to.toString())
                etFrom.setText(productData.from.toString())
                btnRequest.isChecked = productData.type == "order"
                // The empty name only fills the model; the visible category text was already set
                // from productData.category.
                productCategory = CategoriesModel(id = productData.categoryId.toString(), name = "")
                productAddress = productData.address
                // A unit id of 0 means no unit and is stored as "", matching the empty default.
                productUnitId = if (productData.unit.id == 0) "" else productData.unit.id.toString()
                // Null or 0.0 coordinates become "", following the same rule as the map result.
                productLat = if (productData.lat == null || productData.lat == 0.0) "" else {
                    productData.lat.toString()
                }
                productLng = if (productData.lng == null || productData.lng == 0.0) "" else {
                    productData.lng.toString()
                }

                productCityId = productData.cityId.toString()
                productSubCategoryId = productData.subCategoryId.toString()
                // Server images have non-zero ids, so deleting one of them adds it to
                // deletedImage; new picks are appended to this list.
                productImage = productData.images
                adapter.updateItems(productData.images)

                // showPhone arrives as a string, and only the exact value "true" checks the box;
                // otherwise the box keeps its current state.
                if (productData.showPhone == "true")
                    chkbox_visible_data.isChecked = true
            }

            hideLoading()
        }, {
            hideLoading()

            showErrorDialog({
                it.dismiss()
            }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))

        })
    }

}
