/*
 * Shows a dismissible text-entry screen, optionally prefilled from the "inputText" extra, and
 * returns the typed text to the caller as the "query" extra with RESULT_OK. Both the keyboard Done
 * action and the send button go through submitQuery, while cancel finishes without setting a
 * result.
 */
package ru.norlanor.lampa.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ru.norlanor.lampa.databinding.InputDialogBinding

class InputActivity : AppCompatActivity() {
    lateinit var binding : InputDialogBinding
    lateinit var inputField : EditText
    lateinit var sendButton : Button
    lateinit var cancelButton : Button

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Touching outside the window closes it like cancel, leaving the default canceled result.
        setFinishOnTouchOutside(true)
        binding = InputDialogBinding.inflate(layoutInflater)
        inputField = binding.textView
        // The field is prefilled only when the launching intent carries an "inputText" string,
        // otherwise it starts empty.
        intent?.extras?.getString("inputText")?.let { inputField.setText(it, TextView.BufferType.EDITABLE) }
        sendButton = binding.send
        cancelButton = binding.cancel
        setContentView(binding.root)

        inputField.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    submitQuery()
                    true
                }
                else -> false
            }
        }

        // Show the soft keyboard once the input field gains focus
        inputField.setOnFocusChangeListener { _, focused ->
            if (focused)
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }

        sendButton.setOnClickListener {
            submitQuery()
        }

        cancelButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Sends back whatever text is present, even an empty string, and sets the result before finish
     * so the caller receives it.
     */
    fun submitQuery() {
        val search = inputField.editableText.toString()
        val returnIntent = Intent()
        returnIntent.putExtra("query", search)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
