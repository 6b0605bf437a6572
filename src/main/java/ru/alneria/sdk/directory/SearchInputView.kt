/*
 * A search box that sends each text edit to the view model as the query, runs a search on the
 * keyboard's search action, asks for results when it gains focus, clears the text on cancel and
 * fills in spoken text. The text watcher and the focus listener check that viewModel is set, but
 * the search action and the speech callback do not, so viewModel must be set before the user can
 * trigger them.
 */
package ru.alneria.sdk.directory

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import ru.alneria.sdk.databinding.DgisSearchInputControlBinding

internal class SearchInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val binding = DgisSearchInputControlBinding.inflate(LayoutInflater.from(context), this, true)
    internal lateinit var viewModel: SearchViewModel

    /**
     * While false, programmatic text changes still update the buttons but are not sent to the view
     * model as the query.
     */
    private var shouldUpdateQuery = true

    internal var isVoiceInputEnabled = false
        set(value) {
            if (field != value) {
                field = value
                setupButtonsVisibility()
            }
        }

    private var speechRecognizer: SpeechRecognizer? = null

    init {
        setupButtonsVisibility()

        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (shouldUpdateQuery) {
                    updateQueryText(s.toString())
                }
                // This runs even when forwarding is suppressed, so the buttons always match the
                // current text.
                setupButtonsVisibility()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.performSearch()
                true
            } else {
                false
            }
        }

        binding.searchEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && ::viewModel.isInitialized) {
                viewModel.showSearchResults()
            }
        }

        binding.voiceButtonImageButton.setOnClickListener {
            runSpeechRecognition()
        }
        binding.cancelButtonImageView.setOnClickListener {
            // Clearing goes through the text watcher, so the query becomes empty and the voice
            // button can show again.
            binding.searchEditText.setText("")
        }
    }


    private fun updateQueryText(newQuery: String) {
        if (::viewModel.isInitialized) {
            viewModel.setQuery(newQuery)
        }
    }

    fun updateQueryTextFromSuggest(newQuery: String, shouldUpdateQuery: Boolean) {
        this.shouldUpdateQuery = shouldUpdateQuery
        // setText calls the watcher at once, so the flag set above decides whether this text
        // reaches the view model, and it is set back to true right after.
        binding.searchEditText.setText(newQuery)
        binding.searchEditText.setSelection(newQuery.length)
        this.shouldUpdateQuery = true
    }

    private fun setupButtonsVisibility() {
        // A null text counts as empty because only an exact true passes.
        val queryIsNotEmpty = binding.searchEditText.text?.isNotEmpty() == true
        binding.cancelButtonImageView.visibility = if (queryIsNotEmpty) View.VISIBLE else View.GONE
        // With voice on, "ab" shows cancel and hides voice, and empty text shows voice and hides
        // cancel.
        val showVoiceInput = isVoiceInputEnabled && !queryIsNotEmpty
        binding.voiceButtonImageButton.visibility = if (showVoiceInput) View.VISIBLE else View.GONE
    }

    internal fun setupSpeechRecognition(speechRecognizer: SpeechRecognizer?) {
        this.speechRecognizer = speechRecognizer
        // A null recognizer turns voice input off, and the setter only redraws the buttons when
        // the value changes.
        isVoiceInputEnabled = speechRecognizer != null
    }

    private fun runSpeechRecognition() {
        speechRecognizer?.let { speechRecognizer ->
            speechRecognizer.recognize(
                {
                    // setText goes through the watcher, so the query is set before performSearch
                    // runs.
                    binding.searchEditText.setText(it)
                    viewModel.performSearch()
                },
                { }
            )
        }
    }

}
