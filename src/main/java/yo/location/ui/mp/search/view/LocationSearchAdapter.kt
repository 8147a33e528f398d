/*
 * Rows are read from itemsProvider on every count, bind and click, so the adapter keeps no copy of
 * the list. Whoever changes that list must notify the adapter. Taps go out through the item
 * callback's onClick signal, and long presses through onStartDrag, which dispose clears.
 */
package yo.location.ui.mp.search.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.service.search.client.LocationSearchClient
import app.ui.location.search.R

/**
 * The suggestion rows; a tap on a row is handed to the item callback, a long press starts dragging it.
 */
class LocationSearchAdapter(
    private val itemCallback: SearchViewItemCallback,
    searchClient: LocationSearchClient,
    private val itemsProvider: () -> List<LocationSearchItem>,
) : RecyclerView.Adapter<LocationSearchAdapter.ViewHolder>() {
    var onStartDrag: ((ViewHolder) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)

        fun setDragging(dragging: Boolean) {
            // Marks the row as activated while it is dragged. SearchViewItemCallback.clearView
            // resets it when the drag ends.
            itemView.isActivated = dragging
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.location_search_item, parent, false))
        // adapterPosition is read at tap time, so a row that was dragged reports the item now at
        // its position.
        holder.itemView.setOnClickListener { itemCallback.onClick.dispatch(itemsProvider()[holder.adapterPosition]) }
        holder.itemView.setOnLongClickListener {
            onStartDrag?.invoke(holder)
            // Returning true consumes the long press even when onStartDrag is null.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameView.text = itemsProvider()[position].name
    }

    override fun getItemCount() = itemsProvider().size

    fun dispose() {
        onStartDrag = null
    }
}
