/*
 * Shows a chat thread in a RecyclerView with two row layouts. getItemViewType compares each
 * message's user_id with the id of the user stored in Preferences. setItem then picks the holder
 * class and layout from that type, and onBindViewHolder casts the holder back to the matching
 * class. The companion constants tie these three methods together, so a new type must be handled
 * in all of them.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.MessagesModel
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.extensions.load
import de.hdodenhof.circleimageview.CircleImageView

class MessageListAdapter(private val mMessageList: ArrayList<MessagesModel>) :
    BaseAdapter<MessagesModel>(mMessageList) {
    override fun getItemCount(): Int {
        return mMessageList.size
    }

    /**
     * The cast is chosen by holder.itemViewType, which is the value getItemViewType gave when
     * setItem built this holder, so the cast always matches the class created there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message: MessagesModel = mMessageList[position]
        when (holder.itemViewType) {
            sentViewType -> (holder as SentMessageHolder).bind(message)
            receivedViewType -> (holder as ReceivedMessageHolder).bind(message)
        }
    }


    /**
     * If no user is stored, every message gets sentViewType; otherwise only messages whose user_id
     * equals the stored user's id get receivedViewType.
     */
    override fun getItemViewType(position: Int): Int {
        val user_id = mMessageList[position].user_id
        val user = Preferences.user
        return if (user!=null && user.id == user_id) {
            receivedViewType
        } else {
            sentViewType
        }
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder
        // Any viewType other than sentViewType falls through to the incoming layout and
        // ReceivedMessageHolder, which also loads an avatar.
        if (viewType == sentViewType) {
            holder = SentMessageHolder(getView(parent, R.layout.item_outcoming_text_message))
        } else {
            holder = ReceivedMessageHolder(getView(parent, R.layout.item_incoming_text_message))
        }
        return holder
    }

    // Sent Message Holder
    inner class SentMessageHolder(val item: View) : BaseViewHolder<MessagesModel>(item) {
        private val messageText = item.findViewById<TextView>(R.id.messageText)
        override fun bind(data: MessagesModel) {
            messageText.text = data.msg
        }

    }

    inner class ReceivedMessageHolder(item: View) : BaseViewHolder<MessagesModel>(item) {
        private val messageText = item.findViewById<TextView>(R.id.messageText)
        private val messageUserAvatar = item.findViewById<CircleImageView>(R.id.messageUserAvatar)

        override fun bind(data: MessagesModel) {
            messageText.text = data.msg
            messageUserAvatar.load(data.image, R.drawable.placeholder)

        }

    }

    /*
    View Type define here
     */
    companion object {
        private const val sentViewType = 1
        private const val receivedViewType = 2
    }
}
