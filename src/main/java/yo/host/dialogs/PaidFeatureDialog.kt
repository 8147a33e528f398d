/*
 * Builds and shows an upsell dialog for one product, offering a purchase, a trial or a rewarded
 * video, and reports how the dialog closed. Callers set the public fields, may call
 * setImageBaseUrlAndLanguages and prepareRewardedVideo, and then call show, which inflates the
 * layout, picks which boxes to show from those settings and wires the buttons. Purchase clicks
 * open the store and leave the dialog open. Try and a finished reward run the feature callback and
 * dismiss. Cancelling runs onCloseCallback, and every dismissal disposes the video controller and
 * dispatches finishEvent.
 */
package yo.host.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.store.billing.ui.purchase.StoreHelper
import com.squareup.picasso.Picasso
import core.android.util.ArrayUtils
import lib.core.DeviceInfo
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Localization
import yo.app.R
import yo.app.view.ads.InterstitialOwner
import yo.app.view.ads.RewardedVideoOwner
import yo.app.view.ads.RewardedVideoWithFallbackController

class PaidFeatureDialog(
    private val activity: Activity,
    private val title: String?,
    private val summary: String?,
    private val productId: Int
) {
    /**
     * rewardEnabled chooses between the reward box and the app-name box, and a trialDaysLeft of 0
     * means no trial while any other value turns the trial box on.
     */
    var rewardEnabled = true
    var trialEnabled = true
    var trialDaysLeft = 0
    var fullVersionLabel = Localization.get("Get Full Version")
    var watchRewardText: String? = null
    var notNowText: String? = null
    var notNowVisible = true
    var fullVersionDescription: String? = null
    private var imageBaseUrl: String? = null
    private var languages: String? = null

    /**
     * Dispatched with null from the dismiss listener, so it fires once per dismissal whatever
     * closed the dialog.
     */
    val finishEvent = Signal<Any?>()
    /**
     * dialog and openFeatureCallback are set only by show, so completeFeature and the click
     * handlers must not run before show.
     */
    private lateinit var dialog: Dialog
    private lateinit var openFeatureCallback: Runnable
    var onCloseCallback: Runnable? = null
    private var rewardedVideoController: RewardedVideoWithFallbackController? = null

    /**
     * -1 means no icon, which also keeps the image view hidden and leaves the Picasso load without
     * a placeholder.
     */
    var iconResId = -1

    private val dismissListener =
        DialogInterface.OnDismissListener { dialog -> onDialogDismiss(dialog) }
    private val cancelListener =
        DialogInterface.OnCancelListener { dialog -> onDialogCancel(dialog) }

    /**
     * Opens the store purchase for productId and leaves the dialog open.
     */
    private fun onFullVersionClick(v: View?) {
        StoreHelper.openPurchase(activity, productId)
    }

    private fun onImageClick(v: View?) {
        StoreHelper.openPurchase(activity, productId)
    }

    /**
     * Runs the feature before dismissing, and since dismissing is not cancelling, onCloseCallback
     * is not run on this path.
     */
    private fun onTryClick(openFeatureCallback: Runnable, dialog: Dialog, view: View?) {
        openFeatureCallback.run()
        dialog.dismiss()
    }

    /**
     * rewardEnabled here is the value captured in show, true only when a video controller had been
     * prepared; without one the button acts as a Try button.
     */
    private fun onWatchVideoClick(rewardEnabled: Boolean, openFeatureCallback: Runnable, dialog : Dialog, view: View?) {
        if(rewardEnabled){
            showRewardedVideo()
            return
        }
        openFeatureCallback.run()
        dialog.dismiss()
    }

    /**
     * Cancelling runs the cancel listener and then dismisses, so both onCloseCallback and
     * finishEvent fire.
     */
    private fun onNotNowClick(dialog: Dialog, view: View?) {
        dialog.cancel()
    }

    /**
     * languages is a comma-separated list of codes that have an image, such as "en,ru"; show loads
     * an image only when both values are set.
     */
    fun setImageBaseUrlAndLanguages(url: String?, languages: String?) {
        imageBaseUrl = url
        this.languages = languages
    }

    /**
     * A new dialog is created on each call and replaces the stored one.
     */
    fun show(openFeature: Runnable) {
        openFeatureCallback = openFeature
        var dialogBuilder: AlertDialog.Builder
        val inflater = LayoutInflater.from(activity)
        val layout = inflater.inflate(R.layout.paid_feature_dialog_layout, null)
        // True in portrait, and the summary and image are shown only then or on devices that are
        // not phones.
        val wideLayout = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        layout.findViewById<View>(R.id.yowindow_box).visibility =
            if (!rewardEnabled) View.VISIBLE else View.GONE
        if (!rewardEnabled){
            val textAppName = layout.findViewById<TextView>(R.id.app_name)
            textAppName.text = Localization.get("YoWindow Weather")
        }
        val titleView = layout.findViewById<TextView>(R.id.title)
        titleView.visibility = if (title != null) View.VISIBLE else View.GONE
        if (title != null) {
            titleView.text = title
        }
        val summaryTextView = layout.findViewById<TextView>(R.id.summary)
        summaryTextView.visibility = if (summary != null && (wideLayout || !DeviceInfo.isPhone)) View.VISIBLE else View.GONE
        if (summary != null) {
            summaryTextView.text = summary
        }
        // Falls back to a localized default when the field is null.
        val fullVersionDescription =
            if (fullVersionDescription == null) Localization.get("Remove limitations") else fullVersionDescription
        val fullVersionDescriptionView = layout.findViewById<TextView>(R.id.full_version_description)
        fullVersionDescriptionView.text = fullVersionDescription
        dialogBuilder = AlertDialog.Builder(activity)
            .setView(layout)
            .setCancelable(true)
        // The listeners go on the created dialog so that cancels, outside touches and button
        // dismissals all reach onDialogCancel and onDialogDismiss.
        val dialog = dialogBuilder.create()
        this.dialog = dialog
        dialog.setOnDismissListener(dismissListener)
        dialog.setOnCancelListener(cancelListener)
        val fullVersionButton = layout.findViewById<Button>(R.id.add_button)
        fullVersionButton.text = fullVersionLabel
        fullVersionButton.setOnClickListener { v -> onFullVersionClick(v) }
        val imageView = layout.findViewById<ImageView>(R.id.image)
        if (iconResId != -1) {
            imageView.setImageDrawable(activity.resources.getDrawable(iconResId))
            imageView.setOnClickListener { v -> onImageClick(v) }
        }
        imageView.visibility = if (iconResId != -1 && (wideLayout || !DeviceInfo.isPhone)) View.VISIBLE else View.GONE
        var language: String? = Localization.getLanguage(Localization.getLocale())
        // Ukrainian uses the Russian images
        if (language == "uk") {
            language = "ru"
        }
        // Example: with "uk" mapped to "ru" and languages "en,ru", "ru" is kept, while "fr" falls
        // back to "en"; if languages is null or has neither code, language stays null and no image
        // loads.
        val availableLanguages = languages?.split(",")?.toTypedArray()
        language = if (availableLanguages != null && language != null && ArrayUtils.contains(availableLanguages, language)) {
            language
        } else null
        if (language == null && availableLanguages != null && ArrayUtils.contains(availableLanguages, "en")) {
            language = "en"
        }
        if (language != null) {
            // The URL is imageBaseUrl + "/" + language + ".jpg", with iconResId, when set, shown
            // as placeholder while it loads.
            val url = imageBaseUrl + '/' + language + ".jpg"
            // fit() sizes the downloaded image to the image view's bounds.
            Picasso.get().load(url).fit().apply { if (iconResId != -1) placeholder(iconResId) }.into(imageView)
        }
        // Any nonzero count, even a negative one, means trial mode. For example, 1 shows "Final
        // day" on a colored background, and 3 shows "Days left: 3".
        val trialMode = trialDaysLeft != 0
        layout.findViewById<View>(R.id.trial_box).visibility = if (trialMode) View.VISIBLE else View.GONE
        if (trialMode) {
            val daysLeftView = layout.findViewById<TextView>(R.id.trial_days_left_notice)
            var daysLeftText: String
            if (trialDaysLeft == 1) {
                daysLeftText = Localization.get("Final day")
                daysLeftView.setBackgroundColor(ColorUtil.toArgb(0xAF1900))
                daysLeftView.setTextColor(Color.WHITE)
            } else {
                daysLeftText = Localization.get("Days left:") + " " + trialDaysLeft
            }
            daysLeftView.text = daysLeftText
            val tryButton = layout.findViewById<Button>(R.id.try_button)
            tryButton.text = Localization.get("Try")
            tryButton.setOnClickListener { v -> onTryClick(openFeature, dialog, v) }
        }

        val rewardBox = layout.findViewById<View>(R.id.reward_box)
        // The box is first tied to rewardEnabled and then, when that is on, hidden again in trial
        // mode, so it shows only when reward is on and no trial is running.
        rewardBox.visibility = if (rewardEnabled) View.VISIBLE else View.GONE
        if(rewardEnabled) {
            rewardBox.visibility = if (!trialMode) View.VISIBLE else View.GONE
            if(!trialMode){
                val textWatchView = layout.findViewById<TextView>(R.id.watch_reward_text)
                textWatchView.text = watchRewardText ?: Localization.get("Watch a short video to unlock the feature")
                // This shadows the field, so the watch text shows and the button reads "Watch
                // video" only if prepareRewardedVideo ran before show; otherwise the button reads
                // Try and opens the feature directly.
                val rewardEnabled = rewardedVideoController != null
                textWatchView.visibility = if (rewardEnabled) View.VISIBLE else View.GONE
                val watchVideoButton = layout.findViewById<Button>(R.id.watch_reward_video)
                watchVideoButton.text = Localization.get(if (rewardEnabled) "Watch video" else "Try")
                watchVideoButton.setOnClickListener { v -> onWatchVideoClick(rewardEnabled, openFeature, dialog, v) }
            }
        }

        val notNowText = notNowText ?: Localization.get("Not now")
        val text = SpannableString(notNowText)
        // Underlines the whole Not now text so it reads as a link.
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        val textView = layout.findViewById<TextView>(R.id.not_now)
        textView.visibility = if (notNowVisible) View.VISIBLE else View.GONE
        textView.text = text
        textView.setOnClickListener { v -> onNotNowClick(dialog, v) }
        // A touch outside cancels the dialog and takes the same path as Not now.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun onDialogCancel(dialog: DialogInterface) {
        onCloseCallback?.run()
    }

    /**
     * Disposes any controller still held, such as when the user closes the dialog without
     * finishing the video.
     */
    private fun onDialogDismiss(dialog: DialogInterface) {
        rewardedVideoController?.dispose()
        rewardedVideoController = null
        finishEvent.dispatch(null)
    }

    /**
     * Must run before show for the watch button to offer the video, and the controller's finish
     * event goes into completeFeature with its success flag.
     */
    fun prepareRewardedVideo(rewardedVideoOwner: RewardedVideoOwner, interstitialOwner: InterstitialOwner) {
        val controller = RewardedVideoWithFallbackController(activity, rewardedVideoOwner, interstitialOwner).apply {
            onFinish.add(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    val event = value as RewardedVideoWithFallbackController.FinishEvent
                    completeFeature(event.success)
                }
            })
        }
        rewardedVideoController = controller
    }

    private fun showRewardedVideo() {
        // checkNotNull throws IllegalStateException when no controller is held, and the watch
        // button calls this only when one existed at show time.
        checkNotNull(rewardedVideoController).show()
    }

    /**
     * Opens the feature only on success, and in either case disposes and clears the controller
     * before dismissing, so onDialogDismiss finds it null and does not dispose it a second time.
     */
    private fun completeFeature(success: Boolean) {
        if (success) {
            openFeatureCallback.run()
        }
        checkNotNull(rewardedVideoController).dispose()
        rewardedVideoController = null
        dialog.dismiss()
    }
}
