/*
 * Picks a text size and line breaks so a string fits a box of areaWidth by areaHeight pixels.
 * getWordSpans splits the text into words. fitText estimates a starting size from the average
 * character width, then tries each smaller size against greedy line wrapping. buildLines joins the
 * words with '\n' and trims overflowing lines. The chosen size is left set on paint.
 */
package app.selection.ui;

import android.text.TextPaint;

import androidx.collection.FloatSetKt;
import androidx.collection.MutableFloatList;
import androidx.collection.MutableIntList;

import app.dialer.AccountUtils;

public abstract class TextEllipsizer {
    /**
     * Pixel bounds of the size search, converted from 11 and 21 dp.
     */
    public static final int minTextSize = AccountUtils.dpToPx(11f);
    public static final int maxTextSize = AccountUtils.dpToPx(21f);

    /**
     * Unlike the other marker sets, only the first of these in a text splits a word, and it starts
     * the new word.
     */
    private static final String startMarkers = "\"\u201e\u201c\u2039\u203a\u201f\u201d\u201a\u2018\u301f\u301e\u301d";
    /**
     * These stay at the end of the word they close, so spaces and punctuation belong to the
     * preceding word. Markers in specialStartMarkers start a new word; those in specialEndMarkers
     * become one-character words.
     */
    private static final String endMarkers = " _)|/.,!?\u061f]}:;\u300d\u300f\uff63>\u055c\u055d\u055e\u0589\u060c\u2014\u2015\u2013\u2026\u10fb\u00b7\u300b\u3009\u00bb\u276f";
    private static final String specialStartMarkers = "#\u2116\u00a7(\u00a1\u00bf\u300c\u300e\uff62<\u201b\u00a9\u00b1\u2022\u2023\u300a\u3008\u00ab\u276e";
    private static final String specialEndMarkers = "@&-*\u00d7+\u2012=\u00f7~";

    /**
     * Returns flat start, length pairs. Example: "ab, cd" gives [0,4,4,2]: ',' closes "ab,", the
     * following space joins it, and "cd" is the tail. Zero-length words occur when a special
     * marker starts the text or follows a separator, so "-x" gives [0,0,0,1,1,1].
     */
    private static MutableIntList getWordSpans(CharSequence charSequence, int length) {
        MutableIntList spans = new MutableIntList(16);
        int wordStart = 0;
        boolean quoteStartMarkerFound = false;
        for (int i = 0; i < length; i++) {
            char c = charSequence.charAt(i);
            if (endMarkers.indexOf(c) != -1) {
                if (wordStart == i) {
                    // a separator right after another one extends the previous word
                    int lastIndex = spans._size - 1;
                    // A separator at index 0 has no previous word, so it becomes a one-character
                    // word.
                    if (lastIndex != -1) {
                        int wordLength = spans.get(lastIndex) + 1;
                        if (lastIndex < 0 || lastIndex >= spans._size) {
                            throw new IndexOutOfBoundsException("set index " + lastIndex + " must be between 0 .. "
                                    + (spans._size - 1));
                        }
                        spans.content[lastIndex] = wordLength;
                    } else {
                        spans.add(wordStart);
                        spans.add(i - wordStart + 1);
                    }
                } else {
                    spans.add(wordStart);
                    spans.add(i - wordStart + 1);
                }
                wordStart = i + 1;
                continue;
            }
            if (specialEndMarkers.indexOf(c) != -1) {
                spans.add(wordStart);
                spans.add(i - wordStart);
                spans.add(i);
                spans.add(1);
                wordStart = i + 1;
                continue;
            }
            if (specialStartMarkers.indexOf(c) != -1) {
                spans.add(wordStart);
                spans.add(i - wordStart);
                wordStart = i;
                continue;
            }
            if (!quoteStartMarkerFound && startMarkers.indexOf(c) != -1) {
                quoteStartMarkerFound = true;
                spans.add(wordStart);
                spans.add(i - wordStart);
                wordStart = i;
            }
        }
        if (wordStart != length) {
            spans.add(wordStart);
            spans.add(length - wordStart);
        }
        return spans;
    }

    public static String fitText(int areaWidth, int areaHeight, TextPaint paint, CharSequence charSequence) {
        // A non-positive width yields an empty string.
        if (areaWidth <= 0) return "";

        int maxLength = 0;
        // The floor is 11 dp but never more than a quarter of the width, so a 40 px wide box has a
        // floor of at most 10 px.
        int minSize = Math.min(minTextSize, areaWidth >> 2);
        int length = charSequence.length();
        MutableIntList spans = getWordSpans(charSequence, length);
        int size = spans._size;
        for (int i = 1; i < size; i += 2) {
            int wordLength = spans.get(i);
            if (wordLength > maxLength) {
                maxLength = wordLength;
            }
        }
        float idealSize = maxTextSize;
        float maxCharWidth = (float) areaWidth / maxLength;
        paint.setTextSize(idealSize);
        float idealCharWidth = paint.measureText(charSequence, 0, charSequence.length()) / charSequence.length();
        // 1.3271484375 is the line height relative to the text size
        float charRatio = idealCharWidth / (idealSize * 1.3271484375f);
        // charRatio is the average character width per line height, measured once at maxTextSize
        // and reused for every size. initialSize is the size at which the longest word just fits.
        // With areaWidth 300 and a longest word of 10 characters, maxCharWidth is 30, and a
        // charRatio of 0.5 gives 60 before the maxTextSize limit.
        int initialSize = (int) (maxCharWidth / charRatio);
        float textSizeLimit = initialSize < minSize ? minSize : Math.min(maxTextSize, initialSize);
        float bestOverflow = Float.MAX_VALUE;
        for (int textSize = (int) textSizeLimit; textSize >= minSize; textSize--) {
            paint.setTextSize(textSize);
            float lineHeight = textSize * 1.3271484375f;
            float charWidth = textSize * 1.3271484375f * charRatio;
            // Sizes above the floor are skipped while the longest word is too wide or the whole
            // text could not fit into maxLines lines even if packed perfectly. The floor is never
            // skipped.
            if (textSize > minSize && charWidth > maxCharWidth) continue;
            int maxLines = (int) (areaHeight / lineHeight);
            if (textSize > minSize && length * charWidth > maxLines * areaWidth) continue;
            // At the floor the layout is taken as is, however much it overflows.
            if (textSize <= minSize) {
                return buildLines(charSequence, spans, areaWidth, maxLines, charWidth);
            }
            MutableFloatList lineWidths = new MutableFloatList();
            if (maxLines == 0) {
                lineWidths.content = FloatSetKt.getEmptyFloatArray();
            } else {
                lineWidths.content = new float[maxLines];
            }
            // Word lengths are character counts, so line widths here are estimates from charWidth,
            // not measured text.
            float maxLineChars = (int) (areaWidth / charWidth);
            int wordCount = spans._size >> 1;
            float lineChars = 0;
            for (int i = 0; i < wordCount; i++) {
                float wordLength = spans.get((i << 1) + 1);
                // && binds tighter than ||. A word joins the line if the line is empty, if 80% of
                // the word fits while the line is at most half full, or if the whole word fits.
                // With maxLineChars 10, a 7-char word joins a 4-char line (4 + 5.6 ≤ 10, 0.4 ≤
                // 0.5), making it 11 characters long.
                if (lineChars == 0 || lineChars + 0.8F * wordLength <= maxLineChars && lineChars / maxLineChars <= 0.5F || lineChars + wordLength <= maxLineChars) {
                    lineChars += wordLength;
                    continue;
                }
                lineWidths.add(lineChars * charWidth);
                lineChars = wordLength;
            }
            if (lineChars > 0) {
                lineWidths.add(lineChars * charWidth);
            }
            float overflow = 0;
            // Lines within maxLines add only their excess over areaWidth; lines past maxLines add
            // their full width.
            for (int i = 0, lineCount = lineWidths._size; i < lineCount; i++) {
                float lineWidth = lineWidths.get(i);
                if (i < maxLines) {
                    lineWidth = lineWidth - areaWidth;
                    if (lineWidth > 0) {
                        overflow += lineWidth;
                    }
                } else {
                    overflow += lineWidth;
                }
            }
            // The search stops at the first size with no overflow, or with no less overflow than
            // the size before. For example, overflows of 50 at 20 px, 30 at 19 px and 30 at 18 px
            // stop at 18.
            if (overflow == 0 || bestOverflow <= overflow) {
                return buildLines(charSequence, spans, areaWidth, maxLines, charWidth);
            }
            bestOverflow = overflow;
        }
        return charSequence.toString();
    }

    /**
     * Lays words out into at most maxLines lines. charWidth is the character width here. A line
     * that overflows is trimmed and ends with '…'. Once the last allowed line is full, the
     * remaining words are dropped.
     */
    public static String buildLines(CharSequence charSequence, MutableIntList spans, int areaWidth, int maxLines, float charWidth) {
        int charSequenceLength = charSequence.length();
        int wordCount = spans._size >> 1;
        int lineCount = 0;
        StringBuilder builder = new StringBuilder(charSequenceLength + maxLines - 1);
        int maxLineChars = (int) (areaWidth / charWidth);
        int lineChars = 0;
        int i;
        for (i = 0; i < wordCount; i++) {
            int pairIndex = i << 1;
            int wordStart = spans.get(pairIndex);
            int wordLength = spans.get(pairIndex + 1);
            // Uses the same wrapping rule as fitText, so these lines match its estimate.
            if (lineChars == 0 || lineChars + wordLength * 0.8F <= maxLineChars && (float) lineChars / maxLineChars <= 0.5F || lineChars + wordLength <= maxLineChars) {
                lineChars += wordLength;
            } else {
                // Closes the current line, trimming it if it ran past maxLineChars.
                appendEllipsis(maxLineChars, lineChars, builder);
                if (lineCount == maxLines - 1) return builder.toString();
                lineCount++;
                builder.append('\n');
                lineChars = wordLength;
            }
            builder.append(charSequence, wordStart, wordStart + wordLength);
        }
        appendEllipsis(maxLineChars, lineChars, builder);
        return builder.toString();
    }

    /**
     * Drops trailing spaces, trims the line by how far lineChars exceeds maxLineChars, and appends '…'
     * only when something was trimmed. Example: lineChars 12, maxLineChars 10, no trailing spaces gives
     * 2 chars trimmed, one more dropped, then '…'.
     */
    public static void appendEllipsis(int maxLineChars, int lineChars, StringBuilder builder) {
        int length = builder.length();
        int trailingSpaces = 0;
        if (length != 0) {
            do {
                if (trailingSpaces >= length) break;
                if (builder.charAt(length - trailingSpaces - 1) != ' ') break;
                ++trailingSpaces;
            } while (true);
        }
        // Trailing spaces are dropped first and no longer count toward the line length.
        builder.setLength(builder.length() - trailingSpaces);
        lineChars = lineChars - trailingSpaces;
        int trimSize = 0;
        if (lineChars > maxLineChars) {
            trimSize = lineChars - maxLineChars;
        }
        builder.setLength(builder.length() - trimSize);
        int trimmedLength = builder.length();
        trailingSpaces = 0;
        if (trimmedLength != 0) {
            do {
                if (trailingSpaces >= trimmedLength) break;
                if (builder.charAt(trimmedLength - trailingSpaces - 1) != ' ') break;
                ++trailingSpaces;
            } while (true);
        }
        // Spaces exposed by the trim are dropped as well.
        builder.setLength(builder.length() - trailingSpaces);
        if (trimSize > 0) {
            // If no spaces were dropped here, one more character is removed to make room for '…';
            // dropped spaces already freed that room.
            if (trailingSpaces == 0) {
                builder.setLength(builder.length() - 1);
            }
            builder.append('…');
        }
    }
}
