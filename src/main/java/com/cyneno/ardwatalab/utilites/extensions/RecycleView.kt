/*
 * Helpers that give a RecyclerView a linear, horizontal, grid or staggered layout manager, and
 * join the names of category, sub-category or field lists into one display string.
 */
package com.cyneno.ardwatalab.utilites.extensions

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.profile.Field
import com.cyneno.ardwatalab.data.model.profile.SubCategory

fun RecyclerView.linearLayoutManger(context: Context) {
    layoutManager = LinearLayoutManager(context)
}

fun RecyclerView.linearHorizontalLayoutManger(context: Context) {
    // The false keeps reverseLayout off, so items run from the start edge and are not flipped.
    layoutManager =
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
}

/**
 * count is the span count and must be at least 1.
 */
fun RecyclerView.gridLayoutManger(context: Context, count: Int) {
    layoutManager =
        GridLayoutManager(context, count)
}

/**
 * count is the number of columns, since items flow vertically.
 */
fun RecyclerView.staggeredGridLayoutManagerVertical(count: Int) {
    layoutManager = StaggeredGridLayoutManager(
        count,
        StaggeredGridLayoutManager.VERTICAL
    )
}

/**
 * count is the number of rows, since items flow horizontally.
 */
fun RecyclerView.staggeredGridLayoutManagerHorizonal(count: Int) {
    layoutManager = StaggeredGridLayoutManager(
        count,
        StaggeredGridLayoutManager.HORIZONTAL
    )
}

/**
 * joinToString uses ", " by default, so names Cement and Steel give "Cement, Steel"; an empty list
 * gives "".
 */
fun ArrayList<CategoriesModel>.concat(): String =
    joinToString(transform = { it.name })


fun ArrayList<SubCategory>.concatenation(): String =
    joinToString(transform = { it.name })

fun ArrayList<Field>.concatenationFields(): String =
    joinToString(transform = { it.name })
