/*
 * Collects a contractor's remaining registration details and sends them in one multipart request:
 * company fields, a main category, the chosen sub-categories and up to five images. setUp builds
 * two lists. In the image strip, tapping any item opens the image picker with request code 100.
 * The chip list of sub-categories fills once a category returns from the selection screen under
 * request code 1000. onActivityResult stores those results in category, selectedCats and
 * returnValue. onClick then checks the form in a fixed order before completeSignUp reads the same
 * fields and the company id passed in as the "extra" string.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nguyenhoanglam.imagepicker.model.Config
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.DelegateServicesAdapter
import com.cyneno.ardwatalab.ui.adapter.ImagesItemRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.linearHorizontalLayoutManger
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromFile
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromString
import com.cyneno.ardwatalab.utilites.extensions.snack

import kotlinx.android.synthetic.main.activity_register_contractor.*

import okhttp3.MultipartBody

import org.jetbrains.anko.startActivity

class CompleteRegisterActivity : BaseActivity(), View.OnClickListener {
    private var selectedUri: Uri? = null
    /**
     * Sub-categories toggled on in the chip list. It is emptied whenever a new category arrives,
     * and onClick refuses to submit while it is empty.
     */
    private val selectedCats = arrayListOf<CategoriesModel>()
    override val layoutId: Int get() = R.layout.activity_register_contractor
    override val isFullScreen: Boolean get() = false
    override val hideInputType: Boolean get() = true
    override val enableBack: Boolean get() = true
    override fun getToolbar(): Toolbar =toolbar_app
    /**
     * Company id read in setUp. While it is null, a form that passes every check sends no request.
     */
    private var modelExtra: String? = null
    /**
     * File paths from the latest image pick. filesPart turns them into upload parts, and each new
     * pick replaces them.
     */
    private var returnValue: ArrayList<String> = ArrayList()
    /**
     * Assigned in setAdapter during setUp, so it exists before any picker result reaches
     * onActivityResult.
     */
    private lateinit var adapter: ImagesItemRecycleAdapter

    /**
     * The extra is read before any listener is attached, so completeSignUp always sees the value
     * from the launching intent.
     */
    override fun setUp() {
        modelExtra = intent.getStringExtra("extra")
        setAdapter()
        btnCategory.setOnClickListener(this)
        setDelegateServicesAdapter()
        tv_page_title.text = getString(R.string.txt_continue_contractor_data)
        btnRegister.setOnClickListener(this)

    }

    private fun setAdapter() {
        rv_selected_items.linearHorizontalLayoutManger(this)
        adapter = ImagesItemRecycleAdapter(arrayListOf())
        rv_selected_items.adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickedListener<ImageModel> {
            override fun onItemClickListener(view: View, model: ImageModel) {

            }

        })
        // The tapped position is ignored: any tap opens the same picker. Because it starts with an
        // empty preselection, each pick replaces the earlier set rather than adding to it. At most
        // five images can be picked, and the result comes back under code 100.
        adapter.setOnPositonItemClickListener(object : BaseAdapter.OnPositionItemClickListener {
            override fun onPositionItemClickListener(view: View, position: Int) {
                ImagePicker.with(this@CompleteRegisterActivity)
                    .setFolderMode(true)
                    .setFolderTitle("Album")
                    .setRootDirectoryName(Config.ROOT_DIR_DCIM)
                    .setDirectoryName("ardwatalab")
                    .setMultipleMode(true)
                    .setShowNumberIndicator(true)
                    .setMaxSize(5)
                    .setLimitMessage(
                        getString(R.string.maxImages)
                    )
                    .setSelectedImages(ArrayList())
                    .setRequestCode(100)
                    .start()
            }

        })
    }

    /**
     * Records the picked paths in returnValue, in place of the earlier pick, and filesPart turns
     * them into the uploaded parts. The displayed model gets an empty string for a null path.
     */
    private fun getImageList(selectedImage: ArrayList<Image>): ArrayList<ImageModel> {
        val list: ArrayList<ImageModel> = ArrayList()
        returnValue.clear()
        for (i in selectedImage) {
            returnValue.add(i.path)
            list.add(ImageModel(0, i.path ?: ""))
        }
        return list
    }


    /**
     * Set only by a category result. onClick uses isInitialized to tell whether a category was
     * ever chosen.
     */
    private lateinit var category: CategoriesModel
    /**
     * Shows at most three chips per row and forces row breaks at adapter positions 2, 6 and 11,
     * whatever the row width.
     */
    private fun setLayoutManger(): ChipsLayoutManager {
        return ChipsLayoutManager.newBuilder(this)
            .setChildGravity(Gravity.TOP)
            .setScrollingEnabled(true)
            .setMaxViewsInRow(3)
            .setGravityResolver { Gravity.CENTER }
            .setRowBreaker { position ->
                if (position == 6 || position == 11 || position == 2) true else false
            }
            .setOrientation(1)
            .setRowStrategy(4)
            .withLastRow(true)
            .build()
    }

    private var delegateServicesAdapter: DelegateServicesAdapter? = null
    private fun setDelegateServicesAdapter() {
        // setHasFixedSize only tells the RecyclerView that item changes do not resize it;
        // updateItems still replaces the chips.
        rv_sub_jobs.setHasFixedSize(true)
        rv_sub_jobs.layoutManager = setLayoutManger()
        delegateServicesAdapter = DelegateServicesAdapter(arrayListOf())
        rv_sub_jobs.adapter = delegateServicesAdapter
        delegateServicesAdapter?.setOnItemClickListener(object :
            BaseAdapter.OnItemClickedListener<CategoriesModel> {
            // A model with isSelected false is added, and one with true is removed only if it is
            // listed. Reporting the same unselected model twice would add it twice.
            override fun onItemClickListener(view: View, model: CategoriesModel) {
                if (!model.isSelected)
                    selectedCats.add(model)
                else if (selectedCats.contains(model))
                    selectedCats.remove(model)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 1000 matches the launch in onClick. A result without an "extra" parcel still sets a
        // default CategoriesModel, which then passes the category check.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            category = data?.getParcelableExtra<CategoriesModel>("extra") ?: CategoriesModel()
            // Sub-categories picked under the previous category no longer apply.
            selectedCats.clear()
            btnCategory.text = category.name
            // When the new category has null subcategories, the old chips stay on screen even
            // though selectedCats was just cleared.
            if (category.subcategories != null)
                delegateServicesAdapter?.updateItems(category.subcategories!!)
        }
        // Request code 100 must match the one passed to ImagePicker in setAdapter. The displayed
        // images and the uploaded paths are replaced by this pick.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) {
            val images: ArrayList<Image> = ImagePicker.getImages(data)
            val filteredList: ArrayList<ImageModel> = getImageList(images)
            adapter.updateItems(filteredList)
        }
    }

    /**
     * Checks run top to bottom, and only the first failure is reported. The two phone checks show
     * a snackbar, while the others show a dialog. For example, "0712345678" fails the prefix
     * check, "0512345" passes it but fails the length check, and "0512345678" passes both.
     */
    override fun onClick(v: View) {
        if (v == btnRegister) {
            if (et_company_name.text.toString().isEmpty())
                showError(getString(R.string.message_error_enter_company_namr))
            else if (et_experience.text.toString().isEmpty())
                showError(getString(R.string.message_error_enter_experience))

            else if (et_address.text.toString().isEmpty())
                showError(getString(R.string.message_error_enter_address))

            else if (et_mobile.text.toString().isEmpty())
                showError(getString(R.string.message_error_enter_provider_phone))
            else if (phoneStartValidation())
                getString(R.string.message_error_phone_wrong).snack(container, R.font.cairo_regular)
            else if (et_mobile.text.toString().length != 10)
                getString(R.string.message_error_phone_should_be_10).snack(container, R.font.cairo_regular)
            else if (!::category.isInitialized)
                showError(getString(R.string.message_error_enter_category))
            else if (selectedCats.size == 0)
                showError(getString(R.string.message_error_select_sub_category))
            else if (et_description.text.toString().isEmpty())
                showError(getString(R.string.message_error_enter_description))
            else modelExtra?.let { completeSignUp(it) }
        }
        // SelectItemsActivity is opened with "cats" set to true, and its answer is handled under
        // code 1000 in onActivityResult.
        if (v == btnCategory) {
            val intent = Intent(this, SelectItemsActivity::class.java)
            intent.putExtra("cats", true)
            startActivityForResult(intent, 1000)
        }
    }

    // True when the mobile number starts with neither "01" nor "05".
    private fun phoneStartValidation(): Boolean {

        // The ignoreCase flag has no effect on digits, so both checks are plain prefix matches.
        var startWith01 = et_mobile.text.toString().startsWith("01", 0, true)
        var startWith05 = et_mobile.text.toString().startsWith("05", 0, true)

        return !(startWith01 || startWith05)
    }

    /**
     * The whole list is serialized as a JSON array string and sent as one text field. onClick's
     * check keeps it from being "[]".
     */
    private fun convertToJson(data: ArrayList<CategoriesModel>): String {
        return Gson().toJsonTree(data, object : TypeToken<List<CategoriesModel>>() {}.type)
            .asJsonArray.toString()
    }

    /**
     * Each path becomes its own part under the repeated field name "images[]". With no pick made,
     * the list is empty and the request carries no image parts.
     */
    private fun filesPart(images: ArrayList<String>): ArrayList<MultipartBody.Part> {
        val list: ArrayList<MultipartBody.Part> = ArrayList()
        for (i in images.indices) {
            list.add(images[i].requestBodyFromFile("images[]"))
        }
        return list
    }

    /**
     * The loading indicator is shown first and hidden in both callbacks. Field values are read
     * from the views when the request body is built, so they match what onClick just checked.
     */
    private fun completeSignUp(companyId: String) {
        showLoading()
        Network.request(
            {
                // The arguments are positional, so their order must follow the parameter order of
                // completeSignUp on the API interface.
                provideApi.completeSignUp(
                    companyId.requestBodyFromString(),
                    et_company_name.text.toString().requestBodyFromString(),
                    et_experience.text.toString().requestBodyFromString(),
                    et_mobile.text.toString().requestBodyFromString(),
                    et_address.text.toString().requestBodyFromString(),
                    et_description.text.toString().requestBodyFromString(),
                    category.id.requestBodyFromString(),
                    "0".requestBodyFromString(),
                    et_commercial_register.text.toString().requestBodyFromString(),
                    convertToJson(selectedCats).requestBodyFromString(),
                    filesPart(returnValue)
                )
            },
            success = {
                hideLoading()
                Preferences.user = it.data
                startActivity<MainActivity>()
                finishAffinity()
            },
            error = {
                hideLoading()
                showErrorDialog(
                    confirm = { it.dismiss() },
                    description = it.message,
                    title = getString(R.string.someThingWrong),
                    confirmText = getString(R.string.dialog_ok)
                )
            }
        )
    }

    /**
     * Shared dialog for the checks in onClick; dismissing it leaves the form untouched.
     */
    private fun showError(message: String) {
        showErrorDialog(
            confirm = { it.dismiss() },
            description = message,
            title = getString(R.string.validationError),
            confirmText = getString(R.string.dialog_ok)
        )
    }

    companion object {
        /**
         * Callers must use this to pass the company id, because setUp reads it back under the same
         * "extra" key.
         */
        fun getStartIntent(context: Context, companyId: String) =
            Intent(context, CompleteRegisterActivity::class.java).apply {
                putExtra("extra", companyId)
            }
    }
}
