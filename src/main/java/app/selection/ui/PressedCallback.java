/*
 * Implementers must be Fragments, because PressableView.bindListener casts to Fragment.
 */
package app.selection.ui;

public interface PressedCallback {

    void onPressChanged(PressableView view, boolean pressed);
}
