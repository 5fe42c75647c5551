/*
 * Extends the number formatter so that, after each edit is formatted, the edited text becomes the
 * loader's query. Nothing happens when the text equals the current query. Empty text cancels
 * pending loads and publishes an empty list directly, and any other text requests a load only once
 * the loader has a cursor.
 */
package app.call.notify;

import app.dialer.PhoneNumberFormatter;

import android.text.Editable;

import androidx.collection.ObjectListKt;

import kotlin.text.StringsKt;

public final class SearchTextWatcher extends PhoneNumberFormatter {
    public final ContactSearchLoader loader;

    public SearchTextWatcher(ContactSearchLoader loader) {
        this.loader = loader;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String query = s.toString();
        ContactSearchLoader owner = loader;
        // A case-sensitive comparison that also treats two null values as equal.
        if (!StringsKt.equals(owner.query, query, false)) {
            owner.query = query;
            if (query == null || query.length() == 0) {
                owner.clearPending();
                owner.liveData.setValue(ObjectListKt.emptyObjectList());
                return;
            }
            if (owner.cursor != null)
                owner.requestLoad();
        }
    }
}
