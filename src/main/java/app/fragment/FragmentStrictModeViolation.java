/*
 * Unchecked exception that carries the fragment a strict-mode violation was raised for, along with
 * its message.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public final class FragmentStrictModeViolation extends RuntimeException {
	public final Fragment fragment;

	public FragmentStrictModeViolation(Fragment fragment, String message) {
		super(message);
		this.fragment = fragment;
	}
}
