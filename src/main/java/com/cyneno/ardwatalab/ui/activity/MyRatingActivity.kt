/*
 * Shows a user's ratings as a list. setUp shows the loading indicator and picks a user id, then
 * rates requests that user's ratings through Network.request. On success the list is filled and
 * the empty-state views are toggled. On error an error dialog is shown.
 */
package com.cyneno.ardwatalab.ui.activity

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.Ratings
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.MyRatingsRecycleAdapter
import com.wang.avi.AVLoadingIndicatorView

class MyRatingActivity : BaseActivity() {

    /**
     * Reuses the search-result layout, so it must contain the ids toolbar_app, loading, rv_data,
     * warning_frame and noData.
     */
    override val layoutId: Int = R.layout.activity_search_result
    override val isFullScreen: Boolean = false
    override val hideInputType: Boolean = true
    override val enableBack: Boolean=true
    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar_app)

    override fun setUp() {
        findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.VISIBLE
        // If the extra is present but holds a null string, the let is skipped and no request is
        // sent. When the extra is absent and Preferences.user is null, the id becomes the text
        // "null".
        if (intent.hasExtra("user")) {
            intent.getStringExtra("user")?.let {
                rates(it)
            }
        }else
        {
            // Falls back to the signed-in user's own ratings
            rates(Preferences.user?.id.toString())
        }
    }

    /**
     * Sets a fresh layout manager and adapter each time it runs; it runs only for a non-null
     * response list.
     */
    private fun initAdapter(data: ArrayList<Ratings>) {
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(this)
        val myrateAdapter = MyRatingsRecycleAdapter(this, data)
        findViewById<RecyclerView>(R.id.rv_data).adapter = myrateAdapter
    }


    private fun rates(id: String) {

        Network.request({ provideApi.myRatings(id) },
                { response ->
                    findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.GONE
                    response.data?.let {
                        initAdapter(it)
                    }
                    // Only a non-null, empty list shows the empty-state views. A null list hides
                    // them and attaches no adapter.
                    if (response.data != null && response.data!!.size == 0) {
                        findViewById<FrameLayout>(R.id.warning_frame).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.noData).visibility = View.VISIBLE
                    } else {
                        findViewById<FrameLayout>(R.id.warning_frame).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.noData).visibility = View.GONE
                    }
                    hideLoading()
                }, { error ->
            hideLoading()
            // The confirm callback receives the dialog and dismisses it. The body text is the
            // error's message, which may be null.
            showErrorDialog(confirm = { it.dismiss() },
                    description = error.message, title = getString(R.string.someThingWrong), confirmText = getString(R.string.dialog_ok))

        })

    }


}
