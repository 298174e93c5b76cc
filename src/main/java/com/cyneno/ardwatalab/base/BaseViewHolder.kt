/*
 * RecyclerView holder base; subclasses display one item of type T in bind.
 */
package com.cyneno.ardwatalab.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(item: View): RecyclerView.ViewHolder(item) {
    abstract fun bind(data:T)

}
