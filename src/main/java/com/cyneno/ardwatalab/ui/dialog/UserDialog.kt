/*
 * Dialog about a comment's author that shows their name, email and rating, with buttons for
 * profile, chat and call. onCreate fills the views from comment.user and registers the dialog
 * itself as the click listener for all three buttons. onClick compares the clicked view with each
 * button to choose the action. Profile opens ProfileActivity with the user id, and call opens the
 * dialer with the user's phone. Chat opens ChatActivity with the whole comment when
 * Preferences.isUser is true and otherwise shows a login-required toast.
 */
package com.cyneno.ardwatalab.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.ChatActivity
import com.cyneno.ardwatalab.ui.activity.ProfileActivity
import com.cyneno.ardwatalab.utilites.extensions.showInToast
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import org.jetbrains.anko.intentFor

class UserDialog(private val activity: Context,private val comment:CommentModel) : Dialog(activity),View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_layout)

        with(comment.user) {
            findViewById<TextView>(R.id.tv_user_name).text = name
            // The company-name view shows the user's email.
            findViewById<AppCompatTextView>(R.id.tv_company_name).text = email
            findViewById<MaterialRatingBar>(R.id.rb_rate).rating = rate
        }

        findViewById<AppCompatImageButton>(R.id.btn_profile).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.btn_chat).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.btn_call).setOnClickListener(this)

    }

    override fun onClick(v: View?) {

        // Each branch checks one button, and a clicked view can match at most one of them.
        if (v == findViewById<AppCompatImageButton>(R.id.btn_profile))
            // The id goes in as a String under the key "extra", so the receiving screen must read
            // it as a String.
            context.startActivity(context.intentFor<ProfileActivity>("extra" to comment.userId.toString()))

        if (v == findViewById<AppCompatImageButton>(R.id.btn_call)){
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            val dialIntent =
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", comment.user.phone, null))

            context.startActivity(dialIntent)

        }

        if (v == findViewById<AppCompatImageButton>(R.id.btn_chat)) {
            if (!Preferences.isUser)
                // The constructor's context is cast here, so the dialog must be created with an
                // AppCompatActivity or tapping chat while logged out throws ClassCastException.
                context.getString(R.string.message_error_you_must_login).showInToast(activity as AppCompatActivity)
            else
                context.startActivity(context.intentFor<ChatActivity>("item" to comment))
        }
    }


}
