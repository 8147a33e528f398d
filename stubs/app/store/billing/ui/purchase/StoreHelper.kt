// Stand-in for the app store's billing: nothing can be bought here. openPurchase says so in a
// toast and the app stays unpaid.
package app.store.billing.ui.purchase

import android.app.Activity
import android.widget.Toast

object StoreHelper {
    @JvmStatic
    fun openPurchase(activity: Activity, productId: Int) {
        Toast.makeText(activity, "Purchase $productId is not available", Toast.LENGTH_SHORT).show()
    }
}
