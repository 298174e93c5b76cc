/*
 * Shows the signed-in user's chat list. setUp sets the page title, starts the chat request and
 * observes `data`, which the request's success callback fills. Each new list shows or hides the
 * empty-state views and rebuilds the RecyclerView adapter. Tapping a row opens ChatActivity with
 * that row's model, read back from `data`.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.ChatHeadModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.AllMessagesRecycleAdapter
import com.wang.avi.AVLoadingIndicatorView

class MessagesActivity : BaseActivity(), View.OnClickListener, AllMessagesRecycleAdapter.OnRecycleItemClickListener {


     //variables
    val data = MutableLiveData<ArrayList<ChatHeadModel>>()


    companion object {
        fun getStartIntent(context: Context) = Intent(context, MessagesActivity::class.java)

    }


    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar_app)

    override fun setUp() {
        findViewById<TextView>(R.id.tv_page_title).text = getString(R.string.menu_messages)
        getMessages()

        // The observer is bound to this activity's lifecycle and runs on every assignment to
        // `data`.
        data.observe(this, {
            if (it.size == 0) {
                findViewById<FrameLayout>(R.id.warning_frame).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.noData).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.warning_frame).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.noData).visibility = View.GONE
            }
            setAdapter(it)
        })
    }


    override fun onClick(v: View?) {
    }

    /**
     * Position indexes the same list handed to the adapter, because setAdapter always receives the
     * value of `data`.
     */
    override fun Onclick(view: View, position: Int) {
        data.value?.get(position)?.let {
            startActivity(ChatActivity.getStartIntent(this, it))
        }
    }

    /**
     * Runs on every emission and replaces any previous layout manager and adapter with fresh ones.
     */
    private fun setAdapter(messageArrayList: ArrayList<ChatHeadModel>) {
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = linearLayoutManager

        val messagesAdapter = AllMessagesRecycleAdapter(this, messageArrayList)
        findViewById<RecyclerView>(R.id.rv_data).adapter = messagesAdapter
        messagesAdapter.OnItemClickListener(this)
    }

    override val hideInputType: Boolean get() = true

    override val layoutId: Int get() = R.layout.activity_notification

    override val isFullScreen: Boolean get() = false

    override val enableBack: Boolean get() = true

    private fun getMessages() {
        Network.request({
            provideApi.getMyChat((Preferences.user?.id).toString())
        }, {
            // When the body has no data, the list stays unchanged but the loading indicator is
            // still hidden.
            it.data?.let { it1 ->
                data.value = it1
                // The flag is set only when at least one chat comes back.
                if (it1.isNotEmpty()) {
                    Preferences.messageShown = true
                }
            }
            findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.GONE

        }, {
            hideLoading()
            showErrorDialog({ it.dismiss() }, getString(R.string.someThingWrong), it.message, getString(R.string.dialog_ok))

        })
    }


}
