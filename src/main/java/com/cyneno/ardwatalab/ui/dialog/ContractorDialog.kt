/*
 * Shows a contractor's profile from the given ProfileModel. onCreate inflates dialog_contractor
 * and fills its views. The name, company and description go in as they are. Phone, commercial
 * number, experience and address are inserted into format string resources. The rating bar gets
 * the rate as a float.
 */
package com.cyneno.ardwatalab.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.userProfile.ProfileModel
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class ContractorDialog(context: Context,private val user:ProfileModel) : Dialog(context),View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below; without a content view they find nothing
        // and the text assignments fail.
        setContentView(R.layout.dialog_contractor)

        findViewById<TextView>(R.id.tv_user_name).text = user.name
        findViewById<AppCompatTextView>(R.id.tv_company_name).text = user.company
        findViewById<AppCompatTextView>(R.id.tvDescription).text = user.desc
        // The label wording and the value's placement come from the format resource. String.format
        // uses the default locale, and the surrounding template yields the same string.
        findViewById<AppCompatTextView>(R.id.tvPhone).text ="${String.format(
            context.getString(R.string.companyPhone),
            user.phone
        )}"
        findViewById<AppCompatTextView>(R.id.tvCommercialNumber).text ="${String.format(
            context.getString(R.string.commericialNumber),
            user.commercial
        )}"

        findViewById<AppCompatTextView>(R.id.tvExperience).text ="${String.format(
            context.getString(R.string.experience),
            user.experience
        )}"
        findViewById<AppCompatTextView>(R.id.tvAddress).text ="${String.format(
            context.getString(R.string.address),
            user.address
        )}"

        // The rating bar takes a Float, so rate is converted; a rate of 4 becomes 4.0f.
        findViewById<MaterialRatingBar>(R.id.rb_rate).rating = user.rate.toFloat()


    }

    override fun onClick(v: View?) {

    }


}
