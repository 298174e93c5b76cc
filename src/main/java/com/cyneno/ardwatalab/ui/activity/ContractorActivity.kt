/*
 * Shows a contractor profile passed in the launching intent under the "user" key. setUp first
 * builds the horizontal picture list, then fills the text fields, rating, avatar, cities and
 * categories from the Profile. The images field holds the profile's pictures so the item-click
 * handler can pass the whole list to ZoomActivity. If the extra is absent, every view keeps its
 * layout default and the list stays empty.
 */
package com.cyneno.ardwatalab.ui.activity

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.model.profile.Profile
import com.cyneno.ardwatalab.ui.adapter.UserPicsRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.concatenationFields
import com.cyneno.ardwatalab.utilites.extensions.linearHorizontalLayoutManger
import com.cyneno.ardwatalab.utilites.extensions.load
import kotlinx.android.synthetic.main.dialog_contractor.*
import org.jetbrains.anko.intentFor

class ContractorActivity : BaseActivity() {

    override var isFullScreen: Boolean = false
    private lateinit var userPicsRecycleAdapter: UserPicsRecycleAdapter
    /**
     * Replaced in setUp with the profile's pictures, or with an empty list when pics is null; the
     * click listener reads it at click time, so it sees the current list.
     */
    private var images: ArrayList<ImageModel> = arrayListOf()

    override val layoutId: Int = R.layout.dialog_contractor

    override val hideInputType: Boolean = true

    override val enableBack: Boolean = true
    override fun getToolbar(): Toolbar? {
        return findViewById(R.id.toolbar_app)
    }

    override fun setUp() {
        // Must run before the block below, because updateItems uses the lateinit adapter, which
        // throws UninitializedPropertyAccessException if it is still unassigned.
        initPics()
        intent.getParcelableExtra<Profile>("user")?.let { data ->
            images = data.pics ?: arrayListOf()
            userPicsRecycleAdapter.updateItems(images)
            tv_user_name.text = data.name
            tvDescription.text = data.desc
            tvPhone.text = data.phone
            tvEmail.text = data.email
            tvCommercialNumber.text = data.commercial
            tvExperience.text = data.experience
            tvAddress.text = data.address
            rb_rate.rating = data.rate.toFloat()
            tv_company_name.text = data.company
            // Puts "- " before every city name, so cities A and B give "- A- B"; an empty list and
            // a null list both give "".
            tvCities.text =
                    data.cityId?.fold("") { acc, cityId ->
                        "$acc- ${cityId.name}"
                    } ?: ""
            iv_user_image.load(data.image, R.drawable.ic_place_holder)
            tvCategory.text = getString(R.string.categories) + " : " + data.fields?.concatenationFields()

        }
    }

    private fun initPics() {
        rvImages.linearHorizontalLayoutManger(this)
        userPicsRecycleAdapter = UserPicsRecycleAdapter(arrayListOf())
        rvImages.adapter = userPicsRecycleAdapter
        userPicsRecycleAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickedListener<ImageModel> {
            override fun onItemClickListener(view: View, model: ImageModel) {
                // Opens the zoom screen with the full images list under "extra", whichever item
                // was tapped.
                startActivity(intentFor<ZoomActivity>("extra" to images))
            }
        })
    }
}
