/*
 * Receives a theme progress value; ThresholdEditText and ThresholdTextView implement it.
 */
package app.ui.dialer;

public interface ProgressListener {
    void setProgress(float progress);
}
