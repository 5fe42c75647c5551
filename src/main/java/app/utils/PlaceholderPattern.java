package app.utils;

import java.util.regex.Pattern;

public abstract class PlaceholderPattern {

  public static final int NONE;

  static {
    // NONE is assigned in the static block, so it is not a compile-time constant.
    NONE = 0;
    // Compiled for its side effect only; the pattern is not kept.
    Pattern.compile(
        "\\$\\{(.*?)\\}");
  }
}
