/*
 * TextWatcher that reformats a phone number field as the user types, using a libphonenumber
 * AsYouTypeFormatter for the current country. lastText holds the last formatted text, which the
 * formatter's fed input has produced, so appended characters can be fed on their own. selfChange
 * marks the edit made by this watcher's own replace, so the next afterTextChanged call skips it.
 */
package app.dialer;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import scheduling.ClearListTask;
import zendevex.zendevex.MyApp;

import kotlin.text.StringsKt;

public class PhoneNumberFormatter implements TextWatcher {
    public AsYouTypeFormatter formatter;
    public String lastText;
    public boolean selfChange;

    public final String formatInput(Editable editable, int pos) {
        // Feeds each non-separator character from pos onward to the formatter. If there is none,
        // lastText is returned unchanged.
        String text = lastText;
        int maxPos = editable.length();
        for (int i = pos; i < maxPos; i++) {
            char inputChar = editable.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(inputChar)) {
                text = getFormatter().inputDigit(inputChar);
            }
        }

        return text;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() == 0) {
            lastText = "";
            getFormatter().clear();
            selfChange = false;
        } else {
            if (selfChange) {
                selfChange = false;
            } else if (lastText.contentEquals(editable)) {
            } else {

                int length = editable.length();
                // When countDialableChars reports a first count that differs from the text length,
                // formatting stops: the state is reset and the text is left as typed.
                if (DialerUtils.countDialableChars(editable)[0] != length) {
                    lastText = "";
                    getFormatter().clear();
                } else {

                    int lastLength = lastText.length();
                    // An append at the end feeds only the new tail. With a lastText of length 4
                    // and a field of length 6 that starts with it, characters 4 and 5 are fed.
                    if (length > lastLength && StringsKt.startsWith(editable, lastText, false)) {
                        lastText = formatInput(editable, lastLength);

                    } else if (length < lastLength && StringsKt.startsWith(lastText, editable, false)) {
                        getFormatter().clear();
                        String text = formatInput(editable, 0);
                        // If deleting from the end gives back the same formatted text, the removed
                        // character was one the formatter adds back. Formatting is then reset and
                        // the shorter text is kept, so the deletion is not undone.
                        if (text.equals(lastText)) {
                            lastText = "";
                            getFormatter().clear();
                            return;
                        }
                        lastText = text;

                    } else {
                        getFormatter().clear();
                        lastText = formatInput(editable, 0);
                    }
                    // The field is rewritten only when the result differs. selfChange is set first
                    // because replace calls this watcher again.
                    if (!lastText.contentEquals(editable)) {
                        selfChange = true;
                        length = editable.length();
                        editable.replace(0, length, lastText, 0, lastText.length());
                    }
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final AsYouTypeFormatter getFormatter() {
        if (formatter == null) {

            PhoneNumberUtil phoneRules = MyApp.getPhoneNumberUtil();
            String regionCode = DialerUtils.countryIso;
            if (regionCode == null) {

                regionCode = DialerUtils.initCountryIso();
            }
            // The region code BY is replaced with RU before the formatter is created. The region
            // stays fixed once the formatter exists.
            if ("BY".equals(regionCode)) {
                regionCode = "RU";
            }

            this.formatter = phoneRules.getAsYouTypeFormatter(regionCode);
        }

        return formatter;
    }

    public PhoneNumberFormatter() {
        if (MyApp.phoneNumberUtil == null) {
            AppExecutors.executor.execute(new ClearListTask(3));
        }
        lastText = "";
    }
}
