/*
 * Small extension helpers used across the app. They provide a global application context and
 * unchecked casts, and set toolbar badge counts taken from Preferences. They also wrap Android
 * listeners so each reports through a single lambda, and handle reverse geocoding, keyboard
 * control, building fragments with arguments and typed Gson parsing. The helpers do not depend on
 * one another, except that the badge helper creates new badges from getContext().
 */
package com.cyneno.ardwatalab.utilites.extensions

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.location.Address
import android.location.Geocoder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.app.Applications
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.BadgeDrawable
import java.util.Locale

/**
 * Gives the application context to code that has no Context in hand, such as getStringByLocal in
 * Dialog.kt.
 */
fun getContext(): Context {
    return Applications.instance.applicationContext
}

/**
 * Because T is reified, a mismatched type throws ClassCastException right at this cast and not
 * later at the caller.
 */
inline fun <reified T> Any.cast(): T {
    return this as T
}


/**
 * Badge Number Works Here
 *
 */

fun LayerDrawable.setBadgeCount() {

    // findDrawableByLayerId returns null when this layer list has no layer with that id, and the
    // is-checks below treat that the same as a layer that is not a BadgeDrawable.
    var notificationLayer = findDrawableByLayerId(R.id.icBadge)
    var messageLayer = findDrawableByLayerId(R.id.icBadgeMessage)


    // An existing BadgeDrawable is reused, so repeated calls update its count in place; otherwise
    // a new badge is created and put into the layer below.
    val notificationBadge =
        if (notificationLayer != null && notificationLayer is BadgeDrawable)
            notificationLayer
        else
            BadgeDrawable(getContext())

    notificationBadge.setCount(Preferences.showNotificationCount.toString())

    val messageBadge =
        if (messageLayer != null && messageLayer is BadgeDrawable)
            messageLayer
        else
            BadgeDrawable(getContext())

    messageBadge.setCount(Preferences.showMessagesCount.toString())

    // mutate() gives this drawable its own state before its layers are replaced, so other users of
    // the same icon resource are not changed with it.
    mutate()
    setDrawableByLayerId(R.id.icBadge, notificationBadge)
    setDrawableByLayerId(R.id.icBadgeMessage, messageBadge)
}

/**
 * Only the exact string "0" is blanked, so a zero count shows no badge text: "0" gives "", while
 * "10" and "05" stay unchanged.
 */
fun String.empty(): String = if (this == "0") "" else this

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun ViewGroup.inflate(layoutRes: Int): View {
    // Passing false for attachToRoot makes the parent supply the layout params without adding the
    // view, so the caller must add it.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)

}

fun EditText.onChange(cb: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // The text is trimmed before it is passed on, so "  ab " reaches cb as "ab".
            cb(p0.toString().trim())
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    })
}

fun Spinner.onItemSelected(pos: (Int) -> Unit) {
    // This is a setter, so it replaces any listener set earlier on this spinner; onNothingSelected
    // is ignored.
    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) = pos(position)

        override fun onNothingSelected(parent: AdapterView<*>?) {}

    }
}

fun ViewPager.onPageSelected(pos: (Int) -> Unit) {
    // The listener is added, not set, so calling this twice makes both lambdas run on each page
    // change.
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
            pos(position)
        }

    })
}


/**
 * Reverse geocodes to the first match and returns its address lines, each followed by a newline.
 * Any exception, including an empty result where addresses[0] fails, is caught, and "" is
 * returned.
 */
fun LatLng.getCompleteAddressString(mContext: Context): String {
    var strAdd: String = ""
    val geocoder: Geocoder = Geocoder(mContext, Locale.getDefault())
    try {
        val addresses: List<Address>? =
            geocoder.getFromLocation(this.latitude, this.longitude, 1)
        if (addresses != null) {
            val returnedAddress: Address = addresses[0]
            val strReturnedAddress: StringBuilder = StringBuilder("")
            // maxAddressLineIndex is inclusive and is -1 when there are no lines, in which case
            // the loop does not run.
            for (i in 0..returnedAddress.maxAddressLineIndex) {
                strReturnedAddress.append(returnedAddress.getAddressLine(i))
                    .append("\n")
            }
            strAdd = strReturnedAddress.toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return strAdd
}

/**
 * A null view makes this return null and do nothing; the keyboard is hidden only while the input
 * method is active.
 */
fun Context.hideKeyboard(view: View?) = view?.let {
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as
            InputMethodManager

    if (imm.isActive)
        imm.hideSoftInputFromWindow(it.windowToken, 0)
}


fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as
            InputMethodManager
    // The work is posted with a 100 ms delay so it runs after the current frame; requestFocus
    // comes first because showSoftInput acts on the focused view.
    postDelayed({
        requestFocus()
        imm.showSoftInput(this, 0)
    }, 100)
}

/**
 * T needs a public no-argument constructor or newInstance throws. bundleOf rejects value types a
 * Bundle cannot hold. Example: newFragment<F>("id" to 5) builds an F whose arguments map "id" to
 * 5.
 */
inline fun <reified T : Fragment> newFragment(vararg params: Pair<String, Any>): T {

    return T::class.java.newInstance().apply {
        arguments = bundleOf(*params)
    }
}

/**
 * The anonymous TypeToken subclass keeps the full generic type, such as List<Item>, which a plain
 * Class loses to erasure.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <reified T> Gson.fromJson(json: String) =
    fromJson<T>(json, object: TypeToken<T>(){}.type)
