package com.cyneno.ardwatalab.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the one list it was given and changes it in place, so a subclass that holds its own
 * reference to that list always sees the current items.
 */
abstract class BaseAdapter<T>(private val list: ArrayList<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called; taps before that are ignored.
     */
    var onItemClicked: OnItemClickedListener<T>? = null
    var onPositionItemClicked: OnPositionItemClickListener? = null

    abstract fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        setItem(parent, viewType)

    override fun getItemCount(): Int = list.size

    fun getView(parent: ViewGroup, @LayoutRes layoutRes: Int): View {
        // attachToRoot is false: the RecyclerView adds the row itself.
        return LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    }

    fun setOnItemClickListener(onItemClicked: OnItemClickedListener<T>) {
        this.onItemClicked = onItemClicked
    }

    fun setOnPositonItemClickListener(onPositionItemClicked: OnPositionItemClickListener) {
        this.onPositionItemClicked = onPositionItemClicked
    }

    /**
     * Replaces the contents of the list. The items are copied first, because a caller may pass
     * this adapter's own list, which clear() would otherwise empty before it is read.
     */
    fun updateItems(items: ArrayList<T>) {
        val newItems = ArrayList(items)
        list.clear()
        list.addAll(newItems)
        notifyDataSetChanged()
    }

    fun addItem(item: T) {
        list.add(item)
        notifyDataSetChanged()
    }

    /**
     * Removes the first item equal to the given one; nothing changes when none matches.
     */
    fun delete(item: T) {
        list.remove(item)
        notifyDataSetChanged()
    }

    interface OnItemClickedListener<T> {
        fun onItemClickListener(view: View, model: T)
    }

    interface OnPositionItemClickListener {
        fun onPositionItemClickListener(view: View, position: Int)
    }
}
