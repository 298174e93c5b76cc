/*
 * Shows one chat conversation. It works out the room and the other user from whichever extra the
 * launching intent carries, loads the room's history from the network and lists it in a
 * RecyclerView. The `data` LiveData feeds the adapter with both fetched history and locally sent
 * messages. Messages that arrive by local broadcast go straight into the adapter and `chatList`.
 * The adapter is built before `data` is observed, and the broadcast receiver is registered in
 * onResume and removed in onPause.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.model.ChatHeadModel
import com.cyneno.ardwatalab.data.model.MessagesModel
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.data.model.productDetails.ProductDetails
import com.cyneno.ardwatalab.data.networking.baseRequest.ErrorModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.adapter.MessageListAdapter
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : BaseActivity() {
    private lateinit var adapter: MessageListAdapter
    // Kept as a string because onReceive compares it with the broadcast's "receiver_extra" string
    // before parsing that value with toInt.
    var receiverId: String? = null
    var roomId: String? = null
    val data = MutableLiveData<ArrayList<MessagesModel>>()
    // Replaced by the list each time `data` emits, so sends and broadcasts append to the list that
    // was last published.
    private var chatList: ArrayList<MessagesModel>? = arrayListOf()
    private var mMyBroadcastReceiver: BroadcastReceiver? = null

    companion object {

        fun getStartIntent(context: Context, model: ChatHeadModel): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("extra", model)
            return intent
        }

        fun getStartIntent(context: Context, id: String, sender: Int): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            // setUp reads this as the room id in its second branch.
            intent.putExtra("id_extra", id)
            // Read back with getStringExtra in setUp
            intent.putExtra("receiver_extra", sender.toString())
            return intent
        }
    }

    override val layoutId: Int = R.layout.activity_chat

    override val isFullScreen: Boolean = false

    override val hideInputType: Boolean = true

    override val enableBack: Boolean = true

    override fun getToolbar(): Toolbar = toolbar_app


    // Extras are checked in a fixed order: "itemModel", then "id_extra", then "item". A
    // ChatHeadModel under "extra" is read last, so an intent with more than one of these keys
    // takes the first match.
    override fun setUp() {

        if (intent.hasExtra("itemModel")) {
            val model = intent.getParcelableExtra<ProductDetails>("itemModel")
            receiverId = model?.userId.toString()
            roomId = model?.chats
        } else if (intent.hasExtra("id_extra")) {
            roomId = intent.getStringExtra("id_extra")
            receiverId = intent.getStringExtra("receiver_extra")
        } else if (intent.hasExtra("item")) {
            val model = intent.getParcelableExtra<CommentModel>("item")
            if (model != null) {
                receiverId = model.user?.id.toString()
                roomId = model.chats
            }
        } else {
            val model = intent.getSerializableExtra("extra") as ChatHeadModel
            receiverId = model.user_id.toString()
            roomId = model.room
        }
        // The adapter must exist before the observer below and the getMessages callback call into
        // it.
        setAdapter(arrayListOf())
        // Without a room id no history is fetched, and the list starts empty.
        roomId?.let { getMessages(it) }

        data.observe(this) { chatList ->

            this.chatList = chatList
            adapter.updateItems(this.chatList!!)
            rv_chat.scrollToPosition(adapter.itemCount - 1)
        }

        messageSendButton.setOnClickListener {
            // The message is added locally with a "now" timestamp and the current user's name and
            // id before the server call is made.
            if (receiverId != null) {
                chatList?.add(
                    MessagesModel(
                        "",
                        messageInput.text.toString(),
                        Preferences.user?.name!!,
                        roomId ?: "",
                        "now",
                        Preferences.user?.id!!
                    )
                )
                // Setting the value again runs the observer, which passes the list to the adapter
                // and scrolls to the end.
                data.value = chatList
                // The input is read again here, so it has to be cleared only after this call.
                sentMessage(receiverId!!, roomId ?: "", messageInput.text.toString())
                rv_chat.scrollToPosition(adapter.itemCount - 1)
                messageInput.text.clear()
            }
        }
    }

    private fun setAdapter(data: ArrayList<MessagesModel>) {

        val mLayoutManager = LinearLayoutManager(this)
        rv_chat.layoutManager = mLayoutManager
        // With the layout not reversed, the oldest message sits at the top and index itemCount - 1
        // is the newest.
        mLayoutManager.reverseLayout = false
        adapter = MessageListAdapter(data)
        rv_chat.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Appends incoming messages from the current chat partner
        mMyBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getStringExtra("receiver_extra")
                val msg = intent.getStringExtra("msg")
                // Only messages from this chat's partner are shown. For example, if receiverId is
                // "42", a broadcast whose "receiver_extra" is "42" is appended with sender id 42
                // and an empty name.
                if (id == receiverId) {

                    val messagesModel = MessagesModel(
                        "", msg ?: "", "",
                        roomId ?: "",
                        "now", id!!.toInt()
                    )
                    // Added to the adapter directly rather than through `data`, so the observer
                    // does not run. It is also added to chatList so that a later send, which
                    // republishes chatList, keeps it.
                    adapter.addItem(messagesModel)
                    chatList?.add(messagesModel)
                    rv_chat.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }
        try {
            LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mMyBroadcastReceiver!!, IntentFilter("your_action"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Removes the receiver that the matching onResume registered.
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(mMyBroadcastReceiver!!)
    }

    // A "fail" key shows the server message as a snackbar. Otherwise the returned list replaces
    // `data`, which the observer then displays. A network error shows a dialog.
    private fun getMessages(room: String) {

        Network.request({
            provideApi.getMessages(Preferences.user?.id.toString(), room)
        }, { res: BaseModel<ArrayList<MessagesModel>> ->
            if (res.key == "fail") res.msg?.snack(container, R.font.cairo_regular)

            else {
                res.data?.let {

                    this@ChatActivity.data.value = it
                }

            }

        }, { err: ErrorModel ->
            hideLoading()
            showErrorDialog({ dialog: LottieAlertDialog ->
                dialog.dismiss()
            }, getString(R.string.someThingWrong), err.message, getString(R.string.dialog_ok))
        })

    }


    // Apart from the "fail" check, the response body is not used, because the message was already
    // added locally.
    private fun sentMessage(receiver_id: String, room: String, msg: String) {

        Network.request({
            provideApi.sentMessage(
                Preferences.user?.id.toString(),
                receiver_id, room, msg
            )
        }, { res: BaseModel<MessagesModel> ->
            if (res.key == "fail") res.msg?.snack(container, R.font.cairo_regular)

            // Hides the loading view once the response is handled, whether it failed or not.
            loading.visibility = View.GONE


        }, { err: ErrorModel ->
            hideLoading()
            showErrorDialog({ dialog: LottieAlertDialog ->
                dialog.dismiss()
            }, getString(R.string.someThingWrong), err.message, getString(R.string.dialog_ok))
        })

    }
}
