/*
 * Catches back before the keyboard handles it and hands the listener the field and its text. The
 * listener's return value decides whether the key is consumed.
 */
package yo.location.ui.mp.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * An EditText that tells when back closes the keyboard.
 */
class EditTextWithBackListener(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    private var imeBackListener: OnEditTextImeBackListener? = null

    fun interface OnEditTextImeBackListener {
        fun onImeBack(editText: EditTextWithBackListener, text: String): Boolean
    }

    fun setOnEditTextImeBackListener(listener: OnEditTextImeBackListener?) {
        imeBackListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key release is reported, so one back press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // With no listener set, back falls through to the default handling.
            imeBackListener?.let { return it.onImeBack(this, text.toString()) }
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
