package yo.activity

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Writes an e-mail to the app's support, with the given subject.
 */
class FeedbackHelper(private val fragment: Fragment, private val subject: String) {
    fun open() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$ADDRESS"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        fragment.startActivity(intent)
    }

    fun report() = open()

    companion object {
        const val ADDRESS = "support@example.com"
    }
}
