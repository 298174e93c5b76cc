// Stand-in for the chips layout manager library (com.beloo.widget.chipslayoutmanager), which no
// registry reachable here serves: only the members this app calls. A GridLayoutManager with
// maxViewsInRow items to a row, a row ending early where the row breaker says so; gravity
// settings, the row strategy and the last-row flag are kept but do not change the layout.
package com.beloo.widget.chipslayoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ChipsLayoutManager private constructor(
    context: Context,
    maxViewsInRow: Int,
    orientation: Int,
    private val scrollingEnabled: Boolean,
    private val rowBreaker: RowBreaker?
) : GridLayoutManager(context, maxViewsInRow, orientation, false) {

    /** Gravity of the item at a position inside its row. */
    fun interface ChildGravityResolver {
        fun getItemGravity(position: Int): Int
    }

    /** True when the row ends after the item at a position. */
    fun interface RowBreaker {
        fun isItemBreakRow(position: Int): Boolean
    }

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (rowBreaker == null || !rowBreaker.isItemBreakRow(position)) return 1
                // A breaking item takes the rest of its row.
                return spanCount - columnOf(position)
            }
        }
    }

    /** The column the item at [position] starts in, walking the rows from the first item. */
    private fun columnOf(position: Int): Int {
        var column = 0
        for (p in 0 until position) {
            column++
            if (column >= spanCount || rowBreaker?.isItemBreakRow(p) == true) column = 0
        }
        return column
    }

    override fun canScrollVertically(): Boolean = scrollingEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollingEnabled && super.canScrollHorizontally()

    class Builder internal constructor(private val context: Context) {
        private var childGravity: Int = 0
        private var scrollingEnabled = true
        private var maxViewsInRow = 1
        private var gravityResolver: ChildGravityResolver? = null
        private var rowBreaker: RowBreaker? = null
        private var orientation = RecyclerView.VERTICAL
        private var rowStrategy = 0
        private var withLastRow = false

        fun setChildGravity(gravity: Int): Builder = apply { childGravity = gravity }
        fun setScrollingEnabled(enabled: Boolean): Builder = apply { scrollingEnabled = enabled }
        fun setMaxViewsInRow(max: Int): Builder = apply { maxViewsInRow = max }
        fun setGravityResolver(resolver: ChildGravityResolver): Builder = apply { gravityResolver = resolver }
        fun setRowBreaker(breaker: RowBreaker): Builder = apply { rowBreaker = breaker }

        /** RecyclerView's constants: HORIZONTAL (0) scrolls sideways, anything else vertically. */
        fun setOrientation(orientation: Int): Builder = apply {
            this.orientation = if (orientation == RecyclerView.HORIZONTAL) RecyclerView.HORIZONTAL
            else RecyclerView.VERTICAL
        }

        fun setRowStrategy(strategy: Int): Builder = apply { rowStrategy = strategy }
        fun withLastRow(withLastRow: Boolean): Builder = apply { this.withLastRow = withLastRow }

        fun build(): ChipsLayoutManager = ChipsLayoutManager(
            context, maxOf(maxViewsInRow, 1), orientation, scrollingEnabled, rowBreaker
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
