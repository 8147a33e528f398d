/*
 * Implements a location search panel: a text editor with back, clear and voice buttons, a
 * suggestion list, and hint, progress, error and no-results sections. User actions are not handled
 * here. They are forwarded as signals (back, query text, voice, reset, retry, use location) that a
 * controller listens to, and the controller drives the view back through the state property and
 * methods such as showItems, insertItem, removeItem, showError and showNoResults. initialize()
 * must run first, because it wires every listener, sets the default state and creates the search
 * client that showItems hands to each adapter. Keyboard visibility is tracked in one observable
 * property, changed by editor clicks, the IME back key, drag scrolls and the show and hide calls.
 * clearAll detaches all listeners, disposes the adapter, callback and client, and then resets the
 * panel.
 */
package yo.location.ui.mp.search.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.service.search.client.LocationSearchClient
import app.ui.location.search.R
import com.google.android.material.button.MaterialButton
import java.util.ArrayList
import lib.core.Logger
import lib.core.debug.DebugCheck
import rs.lib.mp.ScreenshotLocale
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableProperty
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Localization
import rs.lib.mp.thread.ThreadCheck
import yo.location.ui.mp.search.model.state.SearchState

class LocationSearchView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Created in initialize() and null until then; showItems fails its checkNotNull if called
     * earlier.
     */
    private var searchHelper: LocationSearchClient? = null
    /**
     * Kept so that updateVoiceButton can bring the voice button back after the clear button has
     * replaced it.
     */
    private var voiceEnabled: Boolean = false
    /**
     * Public signals the controller subscribes to; clearAll removes every listener from each of
     * them.
     */
    @JvmField
    var backClickSignal = Signal<Any?>()
    @JvmField
    var queryTextSignal = Signal<String>()
    @JvmField
    var voiceClickSignal = Signal<Any?>()
    @JvmField
    var resetSignal = Signal<Any?>()
    @JvmField
    var retrySignal = Signal<Event?>()
    @JvmField
    var useLocationSignal = Signal<Any?>()
    /**
     * Set by setSuggestionHelper; while it is null, a drag start from the adapter begins no drag,
     * but the item is still marked as dragging after the delay.
     */
    private var suggestionHelper: ItemTouchHelper? = null
    /**
     * Set true by editor clicks and showKeyboard, and false by the IME back key and hideKeyboard;
     * hideKeyboard only acts while it is true.
     */
    private var keyboardShown = ObservableProperty(false)

    private var initialized = false
    private var layoutInflater: LayoutInflater? = null
    /**
     * Shared by every adapter that showItems creates and disposed only in clearAll.
     */
    private val itemCallback = SearchViewItemCallback()
    private var personalizedAdsEnabled: Boolean = false

    /**
     * Setting the current value again returns at once, so visibilities set by hand since then stay
     * as they are. The field is assigned only after the when block, so a throw keeps the old
     * state. STATE_NOT_SET is flagged by the debug check and, unless it is already the current
     * state, reaches the else branch and throws.
     */
    var state: SearchState = SearchState.STATE_NOT_SET
        set(value) {
            ThreadCheck.assertMainThread()
            DebugCheck.failIf(value == SearchState.STATE_NOT_SET, "Invalid state")
            if (field == value) {
                return
            }
            when (value) {
                SearchState.STATE_DEFAULT -> {
                    myErrorSection.visibility = GONE
                    myProgressSection.visibility = GONE
                    myNoResultsSection.visibility = GONE
                    mySuggestionsSection.visibility = GONE
                    myHintSection.visibility = GONE
                    mySeparator.visibility = GONE
                    myButton.visibility = GONE
                }

                // Only shows the button; every other section keeps its previous visibility.
                SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION -> {
                    myButton.visibility = VISIBLE
                }

                // showItems needs the search client, so this state requires initialize() to have
                // run; it also shows the suggestions section and separator, and re-enables the
                // button that a click disabled.
                SearchState.STATE_HOME_SEARCH -> {
                    setEditorHint(Localization.get("Home"))
                    showItems(ArrayList())
                    myButton.isEnabled = true
                    myButton.visibility = VISIBLE
                }

                SearchState.STATE_PROGRESS -> {
                    myErrorSection.visibility = GONE
                    myProgressSection.visibility = VISIBLE
                    myNoResultsSection.visibility = GONE
                    mySuggestionsSection.visibility = GONE
                    myHintSection.visibility = GONE
                    mySeparator.visibility = VISIBLE
                    myButton.visibility = GONE
                }

                SearchState.STATE_ERROR -> {
                    myErrorSection.visibility = VISIBLE
                    myProgressSection.visibility = GONE
                    myNoResultsSection.visibility = GONE
                    mySuggestionsSection.visibility = GONE
                    myHintSection.visibility = GONE
                    mySeparator.visibility = VISIBLE
                    myButton.visibility = GONE
                }

                SearchState.STATE_NO_RESULTS -> {
                    myErrorSection.visibility = GONE
                    myProgressSection.visibility = GONE
                    myNoResultsSection.visibility = VISIBLE
                    mySuggestionsSection.visibility = GONE
                    myHintSection.visibility = GONE
                    mySeparator.visibility = VISIBLE
                    myButton.visibility = GONE
                }
                else -> throw IllegalArgumentException("Unknown state ${value}")
            }
            field = value
        }

    fun getSearchViewItemCallback(): SearchViewItemCallback = itemCallback

    /**
     * Returns -1 when no adapter is set yet, so that case differs from an empty list, which gives
     * 0.
     */
    fun getItemCount(): Int = mySuggestionList.adapter?.itemCount ?: -1

    fun getKeyboardShown() = keyboardShown

    fun isInitialized(): Boolean = initialized

    /**
     * None of these getters caches its view: each access calls findViewById again, so the ids must
     * exist in the inflated layout.
     */
    @get:SuppressLint("WrongViewCast")
    private val myClearButton: View
        get() = findViewById(R.id.clear_button)

    @get:SuppressLint("WrongViewCast")
    private val myVoiceButton: View
        get() = findViewById(R.id.voice_button)

    @get:SuppressLint("WrongViewCast")
    private val myErrorMessage: TextView
        get() = findViewById(R.id.erro_message)

    @get:SuppressLint("WrongViewCast")
    private val myNoResultsSection: View
        get() = findViewById(R.id.no_results_section)

    private val myNoResultsMessage: TextView
        get() = myNoResultsSection.findViewById(R.id.message)

    @get:SuppressLint("WrongViewCast")
    private val myHintSection: View
        get() = findViewById(R.id.hint_section)

    @get:SuppressLint("WrongViewCast")
    private val mySeparator: View
        get() = findViewById(R.id.separator)

    @get:SuppressLint("WrongViewCast")
    private val myProgressSection: View
        get() = findViewById(R.id.progress_section)

    @get:SuppressLint("WrongViewCast")
    private val mySuggestionsSection: View
        get() = findViewById(R.id.suggestions_section)

    @get:SuppressLint("WrongViewCast")
    private val myErrorSection: View
        get() = findViewById(R.id.error_section)
    private val mySuggestionList: RecyclerView
        get() = findViewById(R.id.suggestion_list)
    @get:SuppressLint("WrongViewCast")
    private val myBackButton: ImageButton
        get() = findViewById(R.id.back_button)
    /**
     * Looked up inside the suggestions section, so it can only be seen while that section is
     * visible.
     */
    private val myButton: Button
        get() = mySuggestionsSection.findViewById(R.id.button)

    private val myEditor: EditTextWithBackListener
        get() = findViewById(R.id.editor)

    /**
     * True only while requestEditorFocus is inside its call to requestFocus().
     */
    private var requestingFocus = false

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) =
            Unit

        // Runs for programmatic setText as well as typing. For example, resetEditor's setText("")
        // hides the hint and dispatches an empty query. Non-empty text swaps the voice button for
        // the clear button.
        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            if (text.length > 0) {
                showClearButton()
            } else {
                updateVoiceButton()
            }
            myHintSection.setVisibility(GONE)
            queryTextSignal.dispatch(text.toString())
        }

        override fun afterTextChanged(editable: Editable) = Unit
    }


    private fun showClearButton() {
        myVoiceButton.setVisibility(GONE)
        myClearButton.setVisibility(VISIBLE)
    }

    private fun resetEditor() {
        updateVoiceButton()
        myEditor.setText("")
    }

    /**
     * Returning true consumes every touch on the panel background, so touches do not reach the
     * views beneath it.
     */
    private fun consumeTouch(view: View?, motionEvent: MotionEvent?): Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    fun initialize() {
        initialized = true
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Registered here because the editor and other children handle their own touches first;
        // only touches that land on the panel itself get here.
        setOnTouchListener { view, motionEvent -> consumeTouch(view, motionEvent) }

        val myEditor: EditTextWithBackListener = myEditor
        applyDefaultHint()
        myEditor.setOnEditTextImeBackListener(imeBackListener)
        myEditor.setOnClickListener {
            getKeyboardShown().value = true
        }
        myEditor.addTextChangedListener(textWatcher)
        myEditor.onFocusChangeListener = myEditor.onFocusChangeListener

        myBackButton.setOnClickListener { backClickSignal.dispatch(null) }

        // Mirror the back arrow when the layout direction is swapped
        if (context.resources.getBoolean(R.bool.wu__swap_layout_direction)) {
            myBackButton.rotationY = 180f
        }

        myVoiceButton.setOnClickListener { voiceClickSignal.dispatch(null) }

        // Clearing also returns the state to default and fires resetSignal, not just empties the
        // text.
        myClearButton.setOnClickListener { resetToDefault() }

        myButton.text = Localization.get("Use current location")
        // The button disables itself so that repeated taps cannot dispatch again; entering
        // STATE_HOME_SEARCH enables it.
        myButton.setOnClickListener { it: View ->
            it.isEnabled = false
            useLocationSignal.dispatch()
        }

        // The layout's button must be a MaterialButton, or this cast throws.
        val myCurrentLocationButton: MaterialButton = myButton as MaterialButton
        myCurrentLocationButton.setIconPadding(
            context.resources.getDimensionPixelSize(R.dimen.wu__current_location_icon_padding)
        )

        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mySuggestionList.setLayoutManager(linearLayoutManager)
        mySuggestionList.addOnScrollListener(scrollListener)

        val menuButton = findViewById<Button>(R.id.menu_button)
        menuButton.text = Localization.get("Retry")
        menuButton.setOnClickListener { retrySignal.dispatch(null) }

        myErrorMessage.text = Localization.get("Error")

        // Runs before the search client exists; the default branch does not need it.
        state = SearchState.STATE_DEFAULT

        // The ads flag is read only here, so setPersonalizedAdsEnabled affects the client only if
        // called before initialize().
        searchHelper = LocationSearchClient(personalizedAdsEnabled).apply {
            setEntityName("locations")
            setCountry(ScreenshotLocale.country)
        }
    }

    fun applyDefaultHint() {
        myEditor.setHint(Localization.get("Location Search"))
    }

    /**
     * If the state is already default, the setter returns early, so the suggestions section and
     * separator are hidden again explicitly below. Clearing the text also dispatches an empty
     * query through the text watcher.
     */
    fun reset() {
        ThreadCheck.assertMainThread()
        hideKeyboard(true)
        myEditor.setText("")
        state = SearchState.STATE_DEFAULT
        mySuggestionsSection.visibility = GONE
        mySeparator.visibility = GONE
        updateVoiceButton()
    }

    private fun updateVoiceButton() {
        myVoiceButton.setVisibility(if (voiceEnabled) VISIBLE else GONE)
        myClearButton.setVisibility(GONE)
    }

    fun showError(message: String?) {
        ThreadCheck.assertMainThread()
        myErrorMessage.text = message
        state = SearchState.STATE_ERROR
    }

    /**
     * These notify calls only report positions. The adapter reads items through the provider given
     * in showItems, so the caller must change that list before calling.
     */
    fun removeItem(index: Int) {
        Logger.logFormat("LocationSearchView", "removeItem: %d", index)
        mySuggestionList.getAdapter()?.notifyItemRemoved(index)
    }

    fun moveItem(from: Int, to: Int) {
        ThreadCheck.assertMainThread()
        mySuggestionList.getAdapter()?.notifyItemMoved(from, to)
    }

    fun updateItemView(index: Int) {
        Logger.logFormat("LocationSearchView", "updateItemView: %d", index)
        ThreadCheck.assertMainThread()
        mySuggestionList.getAdapter()?.notifyItemChanged(index)
    }

    /**
     * Each call builds a new adapter over the given list and replaces the current one. A drag
     * start begins the touch helper's drag at once and marks the holder as dragging 100 ms later.
     */
    fun showItems(list: List<LocationSearchItem>) {
        Logger.logFormat("LocationSearchView", "showItems: count=%d", list.size)
        ThreadCheck.assertMainThread()
        val itemsProvider = { list }
        val suggestionList = mySuggestionList
        val searchViewItemCallback = itemCallback
        val searcher = checkNotNull(searchHelper)
        val adapter = LocationSearchAdapter(searchViewItemCallback, searcher, itemsProvider)
        adapter.onStartDrag = { viewHolder ->
            suggestionHelper?.startDrag(viewHolder)
            handler.postDelayed({
                viewHolder.setDragging(true)
            }, 100L)
        }
        suggestionList.setAdapter(adapter)

        mySuggestionsSection.visibility = VISIBLE
        mySeparator.visibility = VISIBLE
    }

    /**
     * A negative index stands for a full refresh: insertItem(-1) calls notifyDataSetChanged, while
     * insertItem(2) animates one inserted row at position 2.
     */
    fun insertItem(index: Int) {
        if (index >= 0) {
            mySuggestionList.adapter?.notifyItemInserted(index)
        } else {
            mySuggestionList.adapter?.notifyDataSetChanged()
        }
    }

    fun requestEditorFocus(requesting: Boolean) {
        requestingFocus = requesting
        ThreadCheck.assertMainThread()
        myEditor.requestFocus()
        requestingFocus = false
    }

    fun showHint(message: String?) {
        myHintSection.visibility = VISIBLE
        myHintSection.findViewById<TextView>(R.id.hint_message).text = message
    }

    /**
     * The keyboard is requested 100 ms later, and keyboardShown turns true only when that runnable
     * runs, not when this method returns.
     */
    fun showKeyboard() {
        ThreadCheck.assertMainThread()
        Logger.log("LocationSearchView", "showKeyboard:")
        myEditor.postDelayed(showKeyboardRunnable, 100L)
    }

    fun showNoResults(message: String?) {
        ThreadCheck.assertMainThread()
        myNoResultsMessage.text = message
        state = SearchState.STATE_NO_RESULTS
    }

    /**
     * Behaves like moveItem but skips the main-thread assertion.
     */
    fun swapItems(from: Int, to: Int) {
        Logger.logFormat("LocationSearchView", "swapItems: %d -> %d", from, to)
        mySuggestionList.getAdapter()?.notifyItemMoved(from, to)
    }

    fun setEditorHint(hint: String?) {
        myEditor.hint = hint
    }

    /**
     * Attaches the helper to the suggestion list before storing it, so adapters created by
     * showItems can start drags through it.
     */
    fun setSuggestionHelper(helper: ItemTouchHelper) {
        helper.attachToRecyclerView(mySuggestionList)
        suggestionHelper = helper

    }

    /**
     * Puts the cursor after the text, for example at 5 for "Paris"; an empty string leaves the
     * selection alone.
     */
    fun setText(searchString: String) {
        ThreadCheck.assertMainThread()
        myEditor.setText(searchString)
        if (searchString.isNotEmpty()) {
            myEditor.setSelection(myEditor.getText()?.length ?: 0)
        }
    }

    fun setVoiceEnabled(enabled: Boolean) {
        ThreadCheck.assertMainThread()
        voiceEnabled = enabled
        myVoiceButton.visibility = if (enabled) VISIBLE else GONE
    }

    /**
     * The state is reset before the editor, so the empty query from the text watcher arrives in
     * default state; resetSignal fires last.
     */
    fun resetToDefault() {
        state = SearchState.STATE_DEFAULT
        resetEditor()
        applyDefaultHint()
        resetSignal.dispatch(null)
    }

    /**
     * Listeners are removed before reset() runs, so the empty query from reset's setText and the
     * keyboardShown change from hideKeyboard reach no subscriber.
     */
    fun clearAll() {
        if (mySuggestionList.getAdapter() is LocationSearchAdapter) {
            (mySuggestionList.getAdapter() as LocationSearchAdapter?)?.dispose()
        }
        useLocationSignal.removeAll()
        backClickSignal.removeAll()
        resetSignal.removeAll()
        queryTextSignal.removeAll()
        voiceClickSignal.removeAll()
        retrySignal.removeAll()
        itemCallback.dispose()

        keyboardShown.removeAll()
        searchHelper?.dispose()
        reset()
    }

    /**
     * Does nothing unless force is true and the keyboard is marked shown; hideKeyboard(false)
     * never hides anything.
     */
    fun hideKeyboard(force: Boolean) {
        Logger.logFormat("LocationSearchView", "hideKeyboard: force=%b", force)
        if (force && keyboardShown.value) {
            myEditor.clearFocus()
            val inputMethodManager =
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(myEditor.windowToken, 0)
            keyboardShown.value = false
        }
    }

    private val imeBackListener =
        EditTextWithBackListener.OnEditTextImeBackListener { editText, str ->
            getKeyboardShown().value = false
            false
        }

    /**
     * Only a scroll the user drags by touch hides the keyboard; programmatic scrolls and settling
     * flings do not.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only a scroll the user starts by touch hides the keyboard. Programmatic scrolls and
            // settling flings do not.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getKeyboardShown().value) {
                hideKeyboard(true)
            }
        }
    }

    /**
     * Marks the keyboard as shown right after the request, whether or not the input method
     * displays it.
     */
    private val showKeyboardRunnable: Runnable = Runnable {
        val inputMethodManager =
            this@LocationSearchView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(myEditor, InputMethodManager.SHOW_IMPLICIT)
        getKeyboardShown().value = true
    }

    /**
     * Has effect only if called before initialize(), which reads the flag once when it builds the
     * search client.
     */
    fun setPersonalizedAdsEnabled(enabled: Boolean) {
        personalizedAdsEnabled = enabled
    }

}
