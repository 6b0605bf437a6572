/*
 * Launches the platform speech-recognition activity with a free-form language model and an
 * optional prompt, and passes the first transcript back through a callback, or an error when the
 * activity ends without a result, for example when the user cancels it. The launcher is
 * registered once in the constructor. recognize stores the callbacks and then launches, and the
 * result lambda reads the stored callback later, so a result goes to whichever call came last.
 */
package ru.alneria.sdk.directory

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

public class DefaultSpeechRecognizer(
    activity: ComponentActivity,
    private val prompt: String? = "Speak Now",
) : SpeechRecognizer {
    private var currentCallback: ((String) -> Unit)? = null
    private var errorCallback: ((Exception) -> Unit)? = null

    /**
     * AndroidX requires this registration before the activity reaches STARTED, so construct this
     * object early, for example in onCreate.
     */
    private val speechRecognitionLauncher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val spokenText = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: ""
            currentCallback?.invoke(spokenText)
        } else {
            errorCallback?.invoke(Exception("Speech recognition ended with result code ${result.resultCode}"))
        }
    }

    override fun recognize(
        onResult: (String) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        currentCallback = onResult
        errorCallback = onError
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)
        }
        try {
            speechRecognitionLauncher.launch(intent)
        } catch (e: Exception) {
            errorCallback?.invoke(e)
        }
    }
}
