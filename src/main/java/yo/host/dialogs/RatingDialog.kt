/*
 * Shows a star-rating dialog and sends the result either to the store rating or to feedback. show
 * inflates the layout, keeps the submit button hidden until the bar changes, and starts a
 * two-second timer whose ticks call Analytics.update while the dialog is up. Submitting passes the
 * bar's rating to submitRating. Cancelling stops the timer, and stop also detaches the tick
 * listener.
 */
package yo.host.dialogs

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.Localization
import rs.lib.mp.time.Timer
import yo.activity.MainActivity
import yo.activity.MainFragment
import yo.app.R
import yo.host.Host
import yo.host.stats.events.Analytics
import yo.host.stats.events.Statistics

class RatingDialog(private val fragment: MainFragment) : DialogInterface.OnClickListener {
    /**
     * The interval is 2000 ms, and because the listener is attached only once in init, stop()
     * leaves it detached for any later show.
     */
    private val timer: Timer = Timer(2000)
    private lateinit var dialog: AlertDialog
    private var minStars = 4
    private val timerListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            Analytics.update()
        }
    }

    private val mainActivity: MainActivity
        get() = fragment.mainActivity

    /**
     * The bar's rating is a float, so half stars can reach submitRating.
     */
    private fun onSubmitClick(bar: RatingBar, v: View) {
        var rating = bar.rating
        submitRating(rating)
        dialog.dismiss()
    }

    /**
     * Any change, including one to zero, reveals the Vote button.
     */
    private fun onRatingChanged(
        button: Button,
        bar: RatingBar,
        rating: Float,
        fromUser: Boolean
    ) {
        button.visibility = View.VISIBLE
    }
    private fun onCancel(i: DialogInterface) {
        timer.stop()
    }

    fun stop() {
        timer.onTick.remove(timerListener)
        timer.stop()
    }
    /**
     * Sets the minimum rating that sends the user on to the store rating
     * @param minimum minimum number of stars
     */
    fun setMinStars(minimum: Int) {
        minStars = minimum
    }

    /**
     * Shows the five-star rating dialog
     */
    @SuppressLint("InflateParams")
    fun show() {
        // The fully qualified name keeps this call apart from the imported
        // yo.host.stats.events.Analytics.
        rs.lib.mp.Analytics.logEvent("show_rate_five_star", null)
        val isFiveStarTrick = Host.getInstance().remoteConfig.getBoolean("five_star_trick")
        val dialogBuilder = AlertDialog.Builder(mainActivity)
        val layout = LayoutInflater.from(mainActivity).inflate(R.layout.five_star_dialog_layout, null)
        val tv_title = layout.findViewById<TextView>(R.id.title)
        tv_title.text = Localization.get("Rate YoWindow")
        val bar = layout.findViewById<RatingBar>(R.id.ratingBar)
        // When the remote flag five_star_trick is off, the bar is hidden, its rating never changes
        // and the Vote button stays hidden, so the dialog can only be cancelled.
        if (isFiveStarTrick) {
            bar.visibility = View.VISIBLE
        } else {
            bar.visibility = View.GONE
        }
        var message = Localization.get("Thank you!") + " :-)"

        val tv_thanks = layout.findViewById<TextView>(R.id.text_thanks)
        tv_thanks.text = message
        val button = layout.findViewById<Button>(R.id.rate_button)
        button.text = Localization.get("Vote!")
        button.visibility = View.GONE
        button.setOnClickListener { v -> onSubmitClick(bar, v) }
        bar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { bars, f, b -> onRatingChanged(button, bars, f, b) }
        dialogBuilder.setView(layout)
        dialogBuilder.setOnCancelListener { i -> onCancel(i) }
        dialog = dialogBuilder.create()
        dialog.show()
        timer.start()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        this.dialog.dismiss()
    }

    private fun submitRating(rating: Float) {
        // no rating or a high one goes to the store, a low one to feedback
        if (rating == 0f || rating >= minStars) {
            Statistics.markRated()
            fragment.showStoreRating()
        } else {
            fragment.feedbackHelper.open()
        }
        dialog.dismiss()
        Analytics.update()
    }

    init {
        // Registers the tick listener once per instance, so show only has to start the timer.
        timer.onTick.add(timerListener)
    }
}
