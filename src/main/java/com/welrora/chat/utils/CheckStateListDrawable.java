/*
 * Lazily created singleton that builds StateListDrawables from a normal and a highlighted drawable
 * for three cases: checked state, pressed or focused state, and edit-text window focus. Each call
 * returns a new drawable, and the instance itself holds no other state.
 */
package com.welrora.chat.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class CheckStateListDrawable {

	private static CheckStateListDrawable mInstance;

	private CheckStateListDrawable() {

	}

	public static CheckStateListDrawable getInstance() {
		// Not synchronized; because the object has no fields of its own, a second instance from a
		// race would behave the same.
		if (mInstance == null)
			mInstance = new CheckStateListDrawable();
		return mInstance;
	}

	public StateListDrawable getCheckStateDrawable(Drawable normalDrawable,
			Drawable focusDrawable) {
		StateListDrawable drawable = new StateListDrawable();

		// A StateListDrawable uses the first entry whose state set matches, and a negative
		// attribute id means that state must be absent, so checked and unchecked views each match
		// exactly one entry.
		drawable.addState(new int[] { android.R.attr.state_checked },
				focusDrawable);
		drawable.addState(new int[] { -android.R.attr.state_checked },
				normalDrawable);

		return drawable;
	}

	public StateListDrawable getStateDrawable(Drawable normalDrawable,
			Drawable focusDrawable) {
		StateListDrawable drawable = new StateListDrawable();

		// Pressed, or enabled and focused together, both show the highlighted drawable; any other
		// view that is not pressed falls to the normal entry.
		drawable.addState(new int[] { android.R.attr.state_pressed },
				focusDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focusDrawable);
		drawable.addState(new int[] { -android.R.attr.state_pressed },
				normalDrawable);
		// Bounds are set from the drawable's own minimum size, so a caller can use it where
		// explicit bounds are needed, such as a compound drawable.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		return drawable;
	}
	
	public StateListDrawable getEditTextStateDrawable(Drawable normalDrawable,
			Drawable focusDrawable) {
		StateListDrawable drawable = new StateListDrawable();

		// Checked first, so when the window lacks focus the normal drawable wins even if the view
		// itself still holds focus.
		drawable.addState(new int[] { -android.R.attr.state_window_focused },
				normalDrawable);
		// Change bg when focused.
		drawable.addState(new int[] { android.R.attr.state_focused },
				focusDrawable);
		// An empty state set matches every state, so it works as the fallback and has to stay the
		// last entry added.
		drawable.addState(new int[] {}, normalDrawable);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		return drawable;
	}
}
