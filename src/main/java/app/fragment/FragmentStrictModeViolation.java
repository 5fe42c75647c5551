package app.fragment;

import fragment.BaseFragment;

/**
 * Unchecked exception that carries the fragment the violation was raised for.
 */
public final class FragmentStrictModeViolation extends RuntimeException {
	public final BaseFragment fragment;

	public FragmentStrictModeViolation(BaseFragment fragment, String message) {
		super(message);
		this.fragment = fragment;
	}
}
