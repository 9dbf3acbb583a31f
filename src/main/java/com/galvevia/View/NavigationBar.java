/*
 * Controls a title bar with a title, left and right buttons, a back view and a right badge, all
 * looked up by id inside the navigator_bar view. The constructor decides which activity in a chain
 * of nested activities owns that bar, and initialize records whether it was found and makes it
 * visible. Almost every setter and getter is guarded by isExist, so on screens without a bar they
 * do nothing or return a default.
 */
package com.galvevia.View;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galvevia.R;

public class NavigationBar {

	private View navigationBar;
	/**
	 * True only when navigator_bar was found; set once by initialize.
	 */
	private boolean isExist;

	public NavigationBar(Activity activity) {
		// Activity.toString by default gives the class name plus a hash, so this test matches a
		// parent whose class name contains TabHostActivity; in that case, as with no parent at
		// all, the bar is taken from this activity's own layout.
		if (activity.getParent() == null
				|| activity.getParent().toString()
						.contains("TabHostActivity")) {
			navigationBar = activity.findViewById(R.id.navigator_bar);
			initialize();
		} else {
			// Otherwise the bar is taken from an enclosing activity: the parent if it has no
			// parent, else the grandparent; no deeper level is searched.
			Activity parent = activity.getParent();
			if (parent.getParent() == null) {
				navigationBar = parent
						.findViewById(R.id.navigator_bar);
				initialize();
			} else {
				navigationBar = parent
						.getParent().findViewById(R.id.navigator_bar);
				initialize();
			}
		}
	}

	/**
	 * Must run after navigationBar is assigned; when the bar exists it is made VISIBLE, so
	 * constructing a NavigationBar reverses an earlier setVisibility(false).
	 */
	private void initialize() {
		if (navigationBar == null) {
			isExist = false;
		} else {
			isExist = true;
			navigationBar.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String title) {
		if (isExist) {
			TextView titleView = (TextView) navigationBar
					.findViewById(R.id.navigation_title);
			titleView.setText(title);
		}
	}

	public void setRightButtonVisibility(int visibility) {
		if (isExist) {
			View rightButton = navigationBar
					.findViewById(R.id.navigation_right_button);
			rightButton.setVisibility(visibility);
		}
	}

	public void setLeftButtonVisibility(int visibility) {
		if (isExist) {
			View leftButton = navigationBar
					.findViewById(R.id.navigation_left_button);
			leftButton.setVisibility(visibility);
		}
	}

	public void setLeftBackViewVisibility(int visibility) {
		if (isExist) {
			View backView = navigationBar.findViewById(R.id.navigation_left_back_view);
			backView.setVisibility(visibility);
		}
	}

	/**
	 * Without a bar this reports INVISIBLE, whereas getRightBadgeVisibility reports GONE.
	 */
	public int getLeftBackViewVisibility() {
		if (!isExist) {
			return View.INVISIBLE;
		} else {
			View backView = navigationBar.findViewById(R.id.navigation_left_back_view);
			return backView.getVisibility();
		}
	}

	/**
	 * Makes the back view visible first, so attaching a listener is enough to show it.
	 */
	public void setLeftBackViewClickListener(OnClickListener listener) {
		if (isExist) {
			setLeftBackViewVisibility(View.VISIBLE);
			View backView = navigationBar.findViewById(R.id.navigation_left_back_view);
			backView.setOnClickListener(listener);
		}
	}

	public void setRightButtonText(String text) {
		if (isExist) {
			View rightButton = navigationBar
					.findViewById(R.id.navigation_right_button);
			setButtonAttribute((TextView) rightButton, text);
		}
	}

	/**
	 * Makes the button visible, attaches the listener and sets its label; the button must be a
	 * TextView or the cast fails.
	 */
	public void setRightButton(String text, OnClickListener clickListener) {
		if (isExist) {
			setRightButtonVisibility(View.VISIBLE);
			View rightButton = navigationBar
					.findViewById(R.id.navigation_right_button);
			rightButton.setOnClickListener(clickListener);
			setButtonAttribute((TextView) rightButton, text);
		}
	}
	
	/**
	 * This variant sets a background resource instead of text and leaves any existing label as it
	 * was.
	 */
	public void setRightButton(int res, OnClickListener clickListener) {
		if (isExist) {
			setRightButtonVisibility(View.VISIBLE);
			View rightButton = navigationBar
					.findViewById(R.id.navigation_right_button);
			rightButton.setBackgroundResource(res);
			rightButton.setOnClickListener(clickListener);
		}
	}

	public void setLeftButton(String text, OnClickListener clickListener) {
		if (isExist) {
			setLeftButtonVisibility(View.VISIBLE);
			View leftButton = navigationBar
					.findViewById(R.id.navigation_left_button);
			leftButton.setOnClickListener(clickListener);
			setButtonAttribute((TextView) leftButton, text);
		}
	}
	
	public void setLeftButton(int res, OnClickListener clickListener) {
		if (isExist) {
			setLeftButtonVisibility(View.VISIBLE);
			View leftButton = navigationBar
					.findViewById(R.id.navigation_left_button);
			leftButton.setBackgroundResource(res);
			leftButton.setOnClickListener(clickListener);
		}
	}
	
	public void setRightBadgeVisibility(int visibility) {
		if (isExist) {
			View badge = navigationBar.findViewById(R.id.navigation_right_badge);
			badge.setVisibility(visibility);
		}
	}
	
	public int getRightBadgeVisibility() {
		if (!isExist) {
			return View.GONE;
		} else {
			View badge = navigationBar.findViewById(R.id.navigation_right_badge);
			return badge.getVisibility();
		}
	}

	private void setButtonAttribute(TextView button, String text) {
		if (isExist) {
			button.setText(text);
		}
	}

	public void setLeftButtonEnabled(boolean isEnabled) {
		if (isExist) {
			View leftButton = navigationBar
					.findViewById(R.id.navigation_left_button);
			leftButton.setEnabled(isEnabled);
		}
	}

	public void setRightButtonEnabled(boolean isEnabled) {
		if (isExist) {
			View rightButton = navigationBar
					.findViewById(R.id.navigation_right_button);
			rightButton.setEnabled(isEnabled);
		}
	}

	/**
	 * Shows or hides the whole bar; unlike the other setters it has no isExist guard, so it
	 * expects a bar to be present.
	 */
	public void setVisibility(boolean isShow) {
		if (isShow) {
			navigationBar.setVisibility(View.VISIBLE);
		} else {
			navigationBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when no bar was found.
	 */
	public View getView() {
		return navigationBar;
	}

	public void setRightButtonBackground(int resId) {
		if (isExist) {
			View rightButton = navigationBar
					.findViewById(R.id.navigation_right_button);
			rightButton.setBackgroundResource(resId);
		}
	}
}
