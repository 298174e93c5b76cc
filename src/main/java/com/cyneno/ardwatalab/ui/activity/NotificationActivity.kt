/*
 * Shows the signed-in user's notifications, opens a related screen when one is tapped, and deletes
 * one after the user confirms. setUp resets the stored badge count, starts the fetch and observes
 * notificationData. Each list the LiveData emits toggles the empty-state views and rebuilds the
 * adapter. Deleting removes the item from the local list at once while the delete request runs,
 * and a successful response closes the screen.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.NotificationModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.NotificationRecycleAdapter
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_notification.*
import org.jetbrains.anko.intentFor

class NotificationActivity : BaseActivity(), View.OnClickListener,
    NotificationRecycleAdapter.OnItemClickListener {


    /**
     * The on-screen list. getNotification replaces it wholesale, while deletion edits it in place,
     * which emits nothing to observers.
     */
    var notificationData = MutableLiveData<ArrayList<NotificationModel>>()


    companion object {
        fun getStartIntent(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }
    }

    override fun onClick(v: View) {

    }

    override fun onItemDeleteListener(view: View, model: NotificationModel) {

        showWarningDialog(
            {
                it.dismiss()
                deleteNotification(model.notification_id)
                // Relies on a fetched list being present; before the first successful fetch the
                // value is null and this throws.
                notificationData.value!!.remove(model)
                // The in-place removal does not trigger the observer, so the adapter is refreshed
                // directly and the empty-state views keep their current visibility.
                rv_data.adapter?.notifyDataSetChanged()
            },
            getString(R.string.youSure),
            getString(R.string.notAble),
            getString(R.string.dialog_ok)
        )

    }

    override fun onItemClickListener(view: View, model: NotificationModel) {
        // Types are matched ignoring case. The three item types open item details with model.id
        // under "extra", "rate" opens the ratings screen, and any other type does nothing.
        when {
            model.type.equals("new-product", true) -> startActivity(
                intentFor<ItemDetailsActivity>("extra" to model.id)
            )
            model.type.equals("favorite", true) -> startActivity(
                intentFor<ItemDetailsActivity>("extra" to model.id)
            )
            model.type.equals("new-comment", true) -> startActivity(
                intentFor<ItemDetailsActivity>("extra" to model.id)
            )
            model.type.equals("rate", true) -> startActivity(
                Intent(
                    this,
                    MyRatingActivity::class.java
                )
            )
        }
    }

    override val enableBack: Boolean get() {
        return true
    }

    override fun getToolbar(): Toolbar {
        return toolbar_app
    }

    override fun setUp() {
        // Zeroes the stored unread count once this screen opens.
        Preferences.showNotificationCount = 0
        tv_page_title.text = getString(R.string.menu_notification)

        getNotification()


        // Runs for every new list value, including one that is empty; an empty list shows
        // warning_frame and noData.
        notificationData.observe(this@NotificationActivity, {
            if (it.size == 0) {
                warning_frame.visibility = View.VISIBLE
                noData.visibility = View.VISIBLE
            } else {
                warning_frame.visibility = View.GONE
                noData.visibility = View.GONE

            }

            setAdapter(it)
        })

    }

    private fun setAdapter(data: ArrayList<NotificationModel>) {
        // A new layout manager and adapter are created on each emission rather than updating the
        // existing adapter.
        rv_data.layoutManager = LinearLayoutManager(this)
        val adapter = NotificationRecycleAdapter(this, data)
        rv_data.adapter = adapter
        adapter.setOnClickListener(this)
    }


    private fun getNotification() {
        // If no user is stored, the safe call gives null and toString sends the text "null" as the
        // id.
        Network.request(
            { provideApi.getNotification(Preferences.user?.id.toString()) },
            {
                // When data is null the LiveData keeps its old value, so the observer does not
                // run, but loading is still hidden.
                it.data?.let {

                    notificationData.value = it

                }
                Preferences.notificationShown = true
                loading.visibility = View.GONE
            },
            {
                hideLoading()
                showErrorDialog(
                    {
                        it.dismiss()
                    },
                    getString(R.string.someThingWrong),
                    it.message,
                    getString(R.string.dialog_ok)

                )
            }
        )

    }


    override val layoutId: Int get() {
        return R.layout.activity_notification
    }

    override val isFullScreen: Boolean get() {
        return false
    }


    override val hideInputType: Boolean get() {
        return true
    }

    private fun deleteNotification(notificationId: String) {
        Network.request(
            { provideApi.deleteNotification(notificationId) },
            {

                // A "fail" key shows the server's msg, if any, as a snackbar. Otherwise a non-null
                // data shows a success dialog whose dismissal finishes the activity.
                if (it.key == "fail") {
                    it.msg?.let {
                        it.snack(
                            container,
                            R.font.cairo_regular
                        )
                    }
                } else if (it.data != null) {
                    showSuccessDialog(
                        {
                            it.dismiss()
                            finish()
                        },
                        getString(R.string.doneSuccessfully),
                        getString(R.string.notificationDeleted)
                    )
                }

                loading.visibility = View.GONE

            },
            {

                hideLoading()
                showErrorDialog(
                    {
                        it.dismiss()
                    },
                    getString(R.string.someThingWrong),
                    it.message,
                    getString(R.string.dialog_ok)
                )
            }
        )
    }

}
