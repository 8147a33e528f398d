/*
 * Lists menu items through ArrayAdapter, which shows each item's toString, that is, its name. The
 * id tells items apart, as the screenshot test's choose does.
 */
package yo.lib.android

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A list of named menu items.
 */
class SimpleMenuAdapter(context: Context, resource: Int, textViewResourceId: Int, items: Array<Item>) :
    ArrayAdapter<SimpleMenuAdapter.Item>(context, resource, textViewResourceId, items) {

    class Item(val name: String, val id: String) {
        override fun toString() = name
    }
}
