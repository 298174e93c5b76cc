/*
 * Registration screen that collects name, email, phone, country, cities, password and a role
 * chosen with radio tabs, then sends them to the signUp API. Country and city pickers run in
 * SelectItemsActivity and come back through onActivityResult under request codes 1000, 2000 and
 * 3000. Those results fill countries and selectedCity, which validation reads before building the
 * request. On success the contractor path continues to CompleteRegisterActivity with the returned
 * companyId, and the other path stores the user in Preferences and opens MainActivity.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RadioButton

import androidx.appcompat.widget.Toolbar

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.data.model.request.CityRequest
import com.cyneno.ardwatalab.data.networking.baseRequest.ErrorModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.CommonUtils
import com.cyneno.ardwatalab.utilites.extensions.snack

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.intentFor
import org.json.JSONArray

class RegisterActivity : BaseActivity(), View.OnClickListener {

    override val layoutId: Int = R.layout.activity_register

    override val isFullScreen: Boolean = false
    override val hideInputType: Boolean = true
    override val enableBack: Boolean = false

    /**
     * Country returned by request 1000. While it is null, the city picker refuses to open and
     * validation stops with the select-country message.
     */
    private var countries: CategoriesModel? = null
    /**
     * Starts true and is changed only by the tabs listener, which sets it true when
     * rbtn_contract_application is selected. It decides both the picker's "multi" flag and whether
     * the request code is 3000 or 2000.
     */
    var isUser: Boolean = true

    /**
     * The button label is set once from the radio's initial state here, and afterwards only by the
     * listener when the selection changes.
     */
    override fun setUp() {
        btnPrivacyPolicy.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        btnCountry.setOnClickListener(this)
        btnCity.setOnClickListener(this)
        if (rbtn_contract_application.isChecked) {
            btn_register.text = getString(R.string.txt_continue)
        } else {
            btn_register.text = getString(R.string.txt_register)
        }
        tabs.setOnCheckedChangeListener { group, checkedId ->
            val rbtn = findViewById<RadioButton>(checkedId)
            if (rbtn_contract_application == rbtn) {
                isUser = true
                btn_register.text = getString(R.string.txt_continue)
            } else {
                isUser = false
                btn_register.text = getString(R.string.txt_register)
            }
        }
    }

    /**
     * The branches are checked top to bottom and only the first failing one shows its snackbar, so
     * an empty name and an empty email report just the name. The register call runs only in the
     * else branch, after every check has passed.
     */
    private fun validation() {
        when {
            et_user_name.text.toString().isEmpty() -> getString(R.string.message_error_user_name_empty).snack(
                    container,
                    R.font.cairo_regular
            )
            et_user_email.text.toString().isEmpty() -> getString(R.string.message_error_email_empty).snack(
                    container,
                    R.font.cairo_regular
            )
            !CommonUtils.isEmailValid(et_user_email.text.toString()) -> getString(R.string.message_error_invlaid_email).snack(
                    container,
                    R.font.cairo_regular
            )
            et_user_phone.text.toString().isEmpty() -> getString(R.string.message_error_phone_empty).snack(
                    container,
                    R.font.cairo_regular
            )
            // The prefix is checked before the length: "0512345678" passes both checks,
            // "0912345678" fails here, and "051" passes here but fails the 10-digit check.
            phoneStartValidation() -> getString(R.string.message_error_phone_wrong).snack(
                    container,
                    R.font.cairo_regular
            )
            et_user_phone.text.toString().length != 10 -> getString(R.string.message_error_phone_should_be_10).snack(
                    container,
                    R.font.cairo_regular
            )
            countries == null -> getString(R.string.message_error_select_country).snack(
                    container,
                    R.font.cairo_regular
            )
            selectedCity.isEmpty() -> getString(R.string.message_error_select_city).snack(
                    container,
                    R.font.cairo_regular
            )
            et_password.text.toString().isEmpty() -> getString(R.string.message_error_password).snack(
                    container,
                    R.font.cairo_regular
            )
            // Uses <= 6, so a 6-character password is rejected and at least 7 characters are
            // needed.
            et_password.text.toString().length <= 6 -> getString(R.string.message_error_password_must_be_more_than_6).snack(
                    container,
                    R.font.cairo_regular
            )
            et_confirm_password.text.toString().isEmpty() -> getString(R.string.message_error_confirm_password).snack(
                    container,
                    R.font.cairo_regular
            )
            et_password.text.toString() != et_confirm_password.text.toString() -> getString(R.string.message_error_mismatach_password).snack(
                    container,
                    R.font.cairo_regular
            )
            !cbTerms.isChecked -> getString(R.string.message_error_accept_terms).snack(
                    container,
                    R.font.cairo_regular
            )

            else -> {

                val user_type =
                    if (rbtn_contract_application.isChecked) "contractor" else "user"

                // A null token becomes an empty string, which is then sent as device_id.
                var instanceId = FirebaseInstanceId.getInstance().token ?: ""
                val name = et_user_name.text.toString()
                val phone = et_user_phone.text.toString()
                val email = et_user_email.text.toString()
                // selectedCity is the JSON array text built in onActivityResult, not a plain id.
                val cities_ids = selectedCity
                val country_id = countries?.id ?: ""
                val password = et_password.text.toString()
                val device_id = instanceId
                register(
                        name,
                        phone,
                        email,
                        user_type,
                        cities_ids,
                        country_id,
                        password,
                        device_id
                )
            }
        }
    }

    // True when the phone number starts with neither "01" nor "05"
    private fun phoneStartValidation(): Boolean {
        // Compares from index 0 with ignoreCase set to true.
        val startWith01 = et_user_phone.text.toString().startsWith("01", 0, true)
        val startWith05 = et_user_phone.text.toString().startsWith("05", 0, true)
        return !(startWith01 || startWith05)
    }

    /**
     * Each button is compared separately against the clicked view, so at most one branch matches a
     * given click.
     */
    override fun onClick(v: View) {
        if (btn_register == v) {
            validation()
        }
        if (btnPrivacyPolicy == v) {
            startActivity(intentFor<PrivacyActivity>())
        }
        if (v == btnCountry) {
            startActivityForResult(SelectItemsActivity.getStartIntent(this),1000)
        }
        // The city picker receives the chosen country's id. With isUser true it allows multiple
        // selection and replies under 3000; otherwise it allows a single selection and replies
        // under 2000.
        if (v == btnCity) {
            if (countries != null) {
                countries?.let {
                    startActivityForResult(
                            intentFor<SelectItemsActivity>(
                                    "countryId" to it.id,
                                    "multi" to isUser
                            ),
                            if (isUser) 3000 else 2000
                    )
                }
            } else {
                getString(R.string.message_error_select_country).snack(
                        container,
                        R.font.cairo_regular)
            }
        }
    }

    /**
     * Set only by the 2000 result, and cleared whenever a new country is chosen.
     */
    private var cityItem: CategoriesModel? = null
    /**
     * Empty until a city result arrives; validation treats empty as "no city selected".
     */
    var selectedCity: String = ""

    /**
     * Results are dispatched by request code, and each branch acts only on RESULT_OK, so a
     * cancelled picker leaves the earlier state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // A result without the extra still yields a non-null default CategoriesModel, which
            // satisfies the countries == null check in validation.
            val countries = data?.getParcelableExtra<CategoriesModel>("extra") ?: CategoriesModel()
            this.countries = countries
            btnCountry.text = countries.name
            // Cities picked for the old country are cleared once the country changes.
            if (cityItem != null || selectedCity.isNotEmpty()) {
                cityItem = null
                selectedCity = ""
                btnCity.text = ""
            }
        }
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {

            // The single-select reply carries the item as "extra" and the list as "cities". The
            // button label comes from the item, and selectedCity comes from the list.
            val countries = data?.getParcelableExtra<CategoriesModel>("extra") ?: CategoriesModel()
            val cities = data?.getParcelableArrayListExtra<CityRequest>("cities")

            cityItem = countries
            btnCity.text = cityItem?.name
            // The list is serialised with Gson, parsed into a JSONArray, and turned back into a
            // string, which is logged under tag "ddd" and then stored.
            selectedCity = JSONArray(Gson().toJson(cities)).let {
                it.toString().apply {
                    Log.e("ddd", it.toString())
                }
            }
        }
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {

            // The multi-select reply returns the whole list under "extra", unlike the 2000 reply.
            val dataArray =
                data?.getParcelableArrayListExtra<CityRequest>("extra")


            val dataObject = JSONArray(Gson().toJson(dataArray))
            selectedCity = dataObject.toString()



            // The label is rebuilt from empty, with each name prefixed by "- ": cities A and B
            // give "- A- B".
            btnCity.text = ""
            dataArray?.forEach {
                btnCity.text = btnCity.text.toString() + "- " +it.name
            }
        }
    }

    override fun getToolbar(): Toolbar? = null

    /**
     * All values arrive already validated, and cities_ids is a JSON array string.
     */
    private fun register(
        name: String,
        phoneNumber: String,
        email: String,
        type: String,
        cities_ids: String,
        country_id: String,
        password: String,
        device_id: String
    ) {
        // Each Network.request callback calls hideLoading, so the indicator is cleared on success
        // and on failure. On failure an error dialog also shows the exception message, and its
        // button only dismisses the dialog.
        showLoading()
        // The platform is sent as the fixed argument "android" after device_id.
        Network.request(request = {
            provideApi.signUp(
                    name,
                    phoneNumber,
                    email,
                    type,
                    cities_ids,
                    country_id,
                    password,
                    device_id,
                    "android"
            )
        }, success = { response: BaseModel<UserModel> ->
            response.data?.run {
                // The radio is read again when the response arrives instead of reusing user_type,
                // so the branch follows the radio's current state. If response.data is null,
                // neither branch runs and the screen stays open.
                if (rbtn_contract_application.isChecked) {
                    // A null companyId is passed on as an empty string.
                    startActivity(CompleteRegisterActivity.getStartIntent(this@RegisterActivity, companyId ?: ""))
                    finish()
                } else {
                    // Only this path saves the returned user before leaving the screen.
                    Preferences.user = this
                    startActivity(intentFor<MainActivity>())
                    // finishAffinity also finishes activities below this one in the task, so Back
                    // from MainActivity does not return here.
                    finishAffinity()
                }
            }
            hideLoading()
        }, error = { exception: ErrorModel ->
            hideLoading()
            this.showErrorDialog(
                    { dialog: LottieAlertDialog -> dialog.dismiss() },
                    getString(R.string.someThingWrong),
                    exception.message,
                    getString(R.string.dialog_ok)
            )

        })
    }
}
