/*
 * Logs fragment-reuse violations at debug level under the "FragmentManager" tag, and only when
 * that tag is loggable. reportReuse wraps its message in a FragmentStrictModeViolation and passes
 * it to logViolation. It then looks up the parent policy, which is the lax one, so logging is the
 * only effect.
 */
package app.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.FragmentStrictMode.Policy;

public abstract class FragmentStrictMode {
	/**
	 * Policy.LAX, the value findStrictModeParent returns for every fragment.
	 */
	public static final Policy NO_OP = Policy.LAX;

	// Walks up the parent chain; the result is always the no-op policy.
	public static Policy findStrictModeParent(Fragment fragment) {
		for (; fragment != null; fragment = fragment.getParentFragment()) {
			if (fragment.isAdded()) {
				fragment.getParentFragmentManager();
			}
		}
		return NO_OP;
	}

	public static void logViolation(FragmentStrictModeViolation violation) {
		if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
			// The violation is passed as the throwable, so its stack trace is logged with the
			// message.
			Log.d("FragmentManager", "StrictMode violation in " + violation.fragment.getClass().getName(), violation);
		}
	}

	public static final void reportReuse(Fragment fragment, String previousFragmentId) {
		logViolation(new FragmentStrictModeViolation(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId));
		findStrictModeParent(fragment).getClass();
	}
}
