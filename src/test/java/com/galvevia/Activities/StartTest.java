/*
 * Checks the start-up route: on the first run the welcome screen leads to the guide, and finishing
 * the guide stores a flag and opens the tabs. A later welcome screen then goes straight to the
 * tabs at position 0.
 */
package com.galvevia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galvevia.AppTestCase;
import com.galvevia.Utility.SharedPreUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void firstRunOpensTheGuideALaterRunTheTabs() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class, intentFor(WelcomeActivity.class)).get();
		// A one-element array lets the lambda store the intent it finds, since a lambda can't
		// assign to a plain local.
		Intent[] next = new Intent[1];
		// Polls until the welcome screen has started its next screen, because the hand-off need
		// not happen while the screen is opening.
		waitFor(() -> (next[0] = nextStarted(welcome)) != null);
		assertEquals(StartGuideActivity.class.getName(), next[0].getComponent().getClassName());

		StartGuideActivity guide = open(StartGuideActivity.class, next[0]).get();
		guide.findViewById(com.galvevia.R.id.finish_view).performClick();
		assertEquals(TabHostActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		// This stored flag is what sends the second welcome screen past the guide.
		assertTrue(SharedPreUtility.getInstance(RuntimeEnvironment.getApplication()).isGuidePageShowed());

		WelcomeActivity again = open(WelcomeActivity.class, intentFor(WelcomeActivity.class)).get();
		waitFor(() -> (next[0] = nextStarted(again)) != null);
		assertEquals(TabHostActivity.class.getName(), next[0].getComponent().getClassName());
		// The default of -1 makes a missing position extra fail instead of reading as the first
		// tab.
		assertEquals(0, next[0].getIntExtra(TabHostActivity.POSITION, -1));
	}
}
