package app.dialer;

import zendevex.zendevex.R;

/**
 * Attribute sets read by the themed views; an index read from a TypedArray is a position in one
 * of these.
 */
public abstract class AttrSets {
    /**
     * 0 day fill, 1 night fill, 2 ring width, 3 icon, 4 day tint, 5 night tint, 6 night hint
     * colour, 7 night text colour.
     */
    public static final int[] THEMED = R.styleable.ThemedView;
    /**
     * 0 padding as a fraction of the shorter side.
     */
    public static final int[] BG_SELECTOR = R.styleable.ImageButtonThemedBgSelector;
    /**
     * 0 the small label of a dial pad key (DialPadButton2).
     */
    public static final int[] DIAL_PAD_BUTTON = R.styleable.DialPadButton2;
}
