/*
 * Drives an ItemTouchHelper for vertical drags only. Swipes have no flags and long-press drag is
 * off, so drags start from the adapter's onStartDrag. Moves are only reported, so onMove listeners
 * must reorder the list themselves.
 */
package yo.location.ui.mp.search.view

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import rs.lib.mp.event.Signal

/**
 * Lets the user drag suggestions up and down; onMove gets each move as (from, to), onClick each tapped row.
 */
class SearchViewItemCallback : ItemTouchHelper.Callback() {
    val onMove = Signal<Pair<Int, Int>>()
    val onClick = Signal<LocationSearchItem>()

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        onMove.dispatch(viewHolder.adapterPosition to target.adapterPosition)
        // Returning true tells ItemTouchHelper the move took place, so the drag carries on from
        // the target's position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Runs when the drag or its settle animation ends, clearing the row's activated look.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? LocationSearchAdapter.ViewHolder)?.setDragging(false)
    }

    override fun isLongPressDragEnabled() = false

    fun dispose() {
        // Drops every listener on both signals.
        onMove.removeAll()
        onClick.removeAll()
    }
}
