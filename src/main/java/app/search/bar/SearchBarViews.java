/*
 * Wires a search field, a clear-or-voice button and a search icon found under a fragment's root
 * view. The constructor registers the speech launcher, which AndroidX allows only before the
 * fragment is started, so it comes before bind gets the inflated view. bind attaches the listeners
 * and sets the icon's first state. A click either empties the field or starts recognition, and a
 * recognised result is written back into the field, which fires afterTextChanged to update the
 * icon.
 */
package app.search.bar;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import zendevex.zendevex.R;

/**
 * The search field and its buttons (the search screen's and the contact picker's). The clear button empties the field, or starts voice input
 * when the field is already empty; the search icon shows only while there is text.
 */
public final class SearchBarViews implements View.OnClickListener, TextWatcher, ActivityResultCallback {
    /**
     * Set only by bind; onActivityResult checks editText for null so a result arriving with no
     * bound view is dropped.
     */
    public EditText editText;
    public View clearButton;
    public View searchIcon;
    public final ActivityResultLauncher voiceInput;

    public SearchBarViews(Fragment fragment) {
        voiceInput = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    public final void bind(Fragment fragment, View root) {
        editText = root.findViewById(R.id.search_input);
        clearButton = root.findViewById(R.id.search_clear);
        searchIcon = root.findViewById(R.id.search_icon);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        // Set here because the watcher reacts only to later edits; text already in the field would
        // otherwise leave the icon wrong.
        searchIcon.setVisibility(editText.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public final void onClick(View view) {
        // With "abc" typed, a click clears it and afterTextChanged hides the icon; with an empty
        // field it starts free-form recognition instead.
        if (editText.length() != 0) {
            editText.setText(null);
        } else {
            voiceInput.launch(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
        }
    }

    /** The first thing recognised becomes the query. */
    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        // A cancelled recognition, any result code other than RESULT_OK, or a missing data intent
        // leaves the field unchanged.
        if (activityResult.getResultCode() == Activity.RESULT_OK && data != null && editText != null) {
            ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (texts != null && !texts.isEmpty()) {
                editText.setText(texts.get(0));
                // Puts the caret after the recognised text so typing continues from there.
                editText.setSelection(editText.length());
            }
        }
    }

    /**
     * Only afterTextChanged does any work; this callback and onTextChanged are empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Deleting the last character gives length 0 and hides the icon; INVISIBLE keeps its
        // space, so the field does not shift.
        searchIcon.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
