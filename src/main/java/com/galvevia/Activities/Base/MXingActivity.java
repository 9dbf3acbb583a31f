/*
 * Base activity that re-attaches the navigation bar every time content is set, so the bar always
 * wraps the layout now showing. Subclasses reach the activity as a Context through context and
 * reach the bar through navigationBar.
 */
package com.galvevia.Activities.Base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.galvevia.R;
import com.galvevia.View.NavigationBar;

/**
 * 活动基类
 * Sets no content in onCreate, so subclasses may still request window features after
 * super.onCreate. The navigation bar is looked up again after every setContentView.
 */
public class MXingActivity extends Activity {

	/**
	 * This is set to this in onCreate, so it stays null until then and subclass field initialisers
	 * must not rely on it.
	 */
	protected Context context;
	protected NavigationBar navigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initNavigationBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initNavigationBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initNavigationBar();
	}

	/**
	 * The back view takes the same path as the Back key, so subclasses overriding onBackPressed
	 * see both.
	 */
	private void initNavigationBar() {
		// Each call replaces any earlier NavigationBar. The back listener is attached only when
		// the bar has a view that holds the back view.
		navigationBar = new NavigationBar(this);
		if (navigationBar.getView() != null
				&& navigationBar.getView().findViewById(R.id.navigation_left_back_view) != null) {
			navigationBar.setLeftBackViewClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
}
