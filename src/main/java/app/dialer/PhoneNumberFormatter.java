package app.dialer;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;

import app.phone.PhoneInputFormatter;
import app.phone.PhoneNumberRules;
import app.text.TextMatch;
import clearlist.ClearListTask;
import zendevex.zendevex.MyApp;

/**
 * TextWatcher that reformats dialed input as you type. lastText is the last formatted text, and
 * selfChange marks the edit made by this watcher, so that edit is not processed again.
 */
public class PhoneNumberFormatter implements TextWatcher {
    public PhoneInputFormatter formatter;
    public String lastText;
    public boolean selfChange;

    /**
     * Feeds the characters from pos to the end into the formatter and returns the formatted text
     * after the last one. If no character is fed, the previous lastText comes back unchanged.
     */
    public final String formatInput(Editable editable, int pos) {
        String text = lastText;
        int maxPos = editable.length();
        for (int i = pos; i < maxPos; i++) {
            char inputChar = editable.charAt(i);
            // Separators such as spaces or dashes are skipped, so formatting inserted earlier is
            // not fed back in as input.
            if (PhoneNumberUtils.isNonSeparator(inputChar)) {
                PhoneInputFormatter formatter = getFormatter();
                StringBuilder rawInput = formatter.rawInput;
                rawInput.append(inputChar);
                StringBuilder accumulatedDigits = formatter.accumulatedDigits;
                StringBuilder nationalNumber = formatter.nationalNumber;
                // A plus sign is accepted only as the very first raw character. Any other
                // non-digit turns off formatting for the rest of the input.
                if (Character.isDigit((char)inputChar) || rawInput.length() == 1 &&
                        PhoneNumberRules.plusSignPattern.matcher(Character.toString((char) inputChar)).matches()) {
                    if (inputChar == '+') {
                        accumulatedDigits.append((char) inputChar);
                    } else {
                        // Normalizes any Unicode decimal digit to its ASCII form before it is
                        // stored.
                        inputChar = Character.forDigit(Character.digit(inputChar, 10), 10);
                        accumulatedDigits.append(inputChar);
                        nationalNumber.append(inputChar);
                    }
                } else {
                    formatter.ableToFormat = false;
                    formatter.inputHasFormatting = true;
                }
                boolean elidedCheck = formatter.ableToFormat;
                StringBuilder formattedNumber = formatter.formattedNumber;
                if (!elidedCheck) {
                    if (formatter.inputHasFormatting) {
                        text = rawInput.toString();
                    } else {
                        if (formatter.hasCountryCode()) {
                            if (formatter.isCompleteNumber()) {
                                formatter.ableToFormat = true;
                                formatter.isInternational = false;
                                formatter.possibleFormats.clear();
                                formatter.lastMatchIndex = 0;
                                StringBuilder formattingTemplate = formatter.formattingTemplate;
                                formattingTemplate.setLength(0);
                                formatter.currentFormat = "";
                                text = formatter.getFormattedNumber();
                                continue;
                            }
                        } else {
                            // The national prefix taken earlier is moved back into the national
                            // number and removed from the formatted output, so it can be matched
                            // again.
                            if (formatter.prefixBeforeNational.length() > 0) {
                                nationalNumber.insert(0, formatter.prefixBeforeNational);
                                int lastIndex = formattedNumber.lastIndexOf(formatter.prefixBeforeNational);
                                formattedNumber.setLength(lastIndex);
                            }
                            String nationalPrefix = formatter.getNationalPrefix();
                            if (!formatter.prefixBeforeNational.equals(nationalPrefix)) {
                                formattedNumber.append(' ');
                                formatter.ableToFormat = true;
                                formatter.isInternational = false;
                                formatter.possibleFormats.clear();
                                formatter.lastMatchIndex = 0;
                                StringBuilder formattingTemplate = formatter.formattingTemplate;
                                formattingTemplate.setLength(0);
                                formatter.currentFormat = "";
                                text = formatter.getFormattedNumber();
                                continue;
                            }
                        }
                        text = rawInput.toString();
                    }
                } else {
                    int numDigits = accumulatedDigits.length();
                    // With fewer than three digits, the raw input is shown as is.
                    if (numDigits == 0 || numDigits == 1 || numDigits == 2) {
                        text = rawInput.toString();
                    } else {
                        // At exactly three digits, the code decides between the national prefix
                        // path and the international path.
                        if (numDigits == 3) {
                            if (!formatter.hasCountryCode()) {
                                String nationalPrefix = formatter.getNationalPrefix();
                                formatter.prefixBeforeNational = nationalPrefix;
                                text = formatter.getFormattedNumber();
                                continue;
                            } else {
                                formatter.isInternational = true;
                            }
                        }
                        if (formatter.isInternational) {
                            if (formatter.isCompleteNumber()) {
                                formatter.isInternational = false;
                            }
                            text = formattedNumber + nationalNumber.toString();
                        } else {
                            if (formatter.possibleFormats.size() > 0) {
                                String nextDigits = formatter.extractNextDigit((char) inputChar);
                                text = formatter.getFormattedAccumulatedNumber();
                                // If the accumulated digits already format, that result is used.
                                // Otherwise the code falls back to matching, then the template,
                                // then the raw input.
                                if (text.length() > 0) {
                                    continue;
                                }
                                String checkedInput = nationalNumber.toString();
                                formatter.tryMatchDigits(checkedInput);
                                if (formatter.isNumberMatched()) {
                                    text = formatter.getNationalNumberDigits();
                                } else if (formatter.ableToFormat) {
                                    text = formatter.formatWithTemplate(nextDigits);
                                } else {
                                    text = rawInput.toString();
                                }
                            } else {
                                text = formatter.getFormattedNumber();
                            }
                        }
                    }
                }
            }
        }

        return text;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the field resets the formatter, so the next number starts fresh.
        if (editable.length() == 0) {
            lastText = "";
            getFormatter().clear();
            selfChange = false;
        } else {
            // The replace at the end of this method fires this callback again. This flag swallows
            // that one call.
            if (selfChange) {
                selfChange = false;
            } else if (lastText.contentEquals(editable)) {
            } else {

                int length = editable.length();
                // If any non-dialable character is present, formatting is dropped for this text.
                if (DialerUtils.countDialableChars(editable)[0] != length) {
                    lastText = "";
                    getFormatter().clear();
                } else {

                    int lastLength = lastText.length();
                    // Plain appending only feeds the new tail. Any other edit re-runs the
                    // formatter from the start.
                    if (length > lastLength && TextMatch.startsWith(editable, lastText)) {
                        lastText = formatInput(editable, lastLength);

                    } else if (length < lastLength && TextMatch.startsWith(lastText, editable)) {
                        getFormatter().clear();
                        String text = formatInput(editable, 0);
                        // A deletion that formats back to the same text would undo itself, for
                        // example deleting a separator. So formatting is reset and the user's edit
                        // is left as typed.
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
                    // The text is replaced only when it differs, and selfChange is set first so
                    // the callback this causes is ignored.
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

    /**
     * The formatter is created lazily, using the cached region or a detected one. Region BY uses
     * RU rules.
     */
    public final PhoneInputFormatter getFormatter() {
        if (formatter == null) {

            PhoneNumberRules phoneRules = MyApp.getPhoneNumberRules();
            String regionCode = DialerUtils.regionCode;
            if (regionCode == null) {

                regionCode = DialerUtils.detectRegionCode();
            }
            if ("BY".equals(regionCode)) {
                regionCode = "RU";
            }

            PhoneInputFormatter formatter = new PhoneInputFormatter(phoneRules, regionCode);
            this.formatter = formatter;
        }

        return formatter;
    }

    public PhoneNumberFormatter() {
        // If the phone rules are not loaded yet, their load is started in the background.
        if (MyApp.phoneNumberRules == null) {
            AppExecutors.executor.execute(new ClearListTask(3));
        }
        lastText = "";
    }
}
