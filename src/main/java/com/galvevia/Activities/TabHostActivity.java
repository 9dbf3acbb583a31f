/*
 * Hosts five tab activities under a TabHost and drives them from a custom bottom bar of five
 * items. Tab tags A to E map to indexes 0 to 4. The same numbers are kept in the static position
 * field, the switch in refreshBottomBkg and each item's click handler. position outlives each
 * instance: the POSITION extra overrides it in onCreate, clicks update it, and onResume reopens
 * that tab and repaints the bar. onResume also shows a new-answer badge from User, which tapping
 * the fifth item clears.
 */
package com.galvevia.Activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvevia.Activities.Circle.CircleHomeActivity;
import com.galvevia.Activities.Home.HomeActivity;
import com.galvevia.Activities.Problem.NewProblemHomeActivity;
import com.galvevia.Activities.UserCenter.UserCenterHomeActivity;
import com.galvevia.Activities.Whisper.WhisperHomeActivity;
import com.galvevia.R;
import com.galvevia.User.User;

public class TabHostActivity extends TabActivity {
	/**
	 * Static, so a new instance started without the POSITION extra reopens the tab last chosen in
	 * any earlier instance. For example, after the fourth item is tapped (3), a later launch
	 * lacking the extra shows tab D.
	 */
	private static int position = 0;
	private Context context;
	private TabHost tabHost;

	private RelativeLayout naviItem_1, naviItem_2, naviItem_3, naviItem_4,
	naviItem_5;
	private TextView naviInfo_1, naviInfo_2, naviInfo_3, naviInfo_4,
	naviInfo_5;
	private View badgeView;
	private TextView badgeCount;

	/**
	 * Intent extra key read in onCreate. Its int value picks the tab, from 0 to 4.
	 */
	public static final String POSITION = "position";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_host_view);
		// Stored before initBottomLayout so the click handlers can resolve colors through it.
		context = this;
		Intent intent;

		Bundle posData = getIntent().getExtras();
		if (posData != null) {
			if (posData.containsKey(POSITION)) {
				position = posData.getInt(POSITION);
			}
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Tabs are added in the order A to E, so their indexes 0 to 4 line up with the position
		// values set by the bottom-bar handlers.
		intent = new Intent(this, HomeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("A")
				.setIndicator("One", null).setContent(intent));
		intent = new Intent(this, NewProblemHomeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("B")
				.setIndicator("Two", null).setContent(intent));
		intent = new Intent(this, CircleHomeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("C")
				.setIndicator("Three", null).setContent(intent));
		intent = new Intent(this, WhisperHomeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("D")
				.setIndicator("Four", null).setContent(intent));
		intent = new Intent(this, UserCenterHomeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("E")
				.setIndicator("Five", null).setContent(intent));

		naviItem_1 = (RelativeLayout) findViewById(R.id.navi_bottom_item_1);
		naviInfo_1 = (TextView) findViewById(R.id.navi_bottom_text_1);
		naviItem_2 = (RelativeLayout) findViewById(R.id.navi_bottom_item_2);
		naviInfo_2 = (TextView) findViewById(R.id.navi_bottom_text_2);
		naviItem_3 = (RelativeLayout) findViewById(R.id.navi_bottom_item_3);
		naviInfo_3 = (TextView) findViewById(R.id.navi_bottom_text_3);
		naviItem_4 = (RelativeLayout) findViewById(R.id.navi_bottom_item_4);
		naviInfo_4 = (TextView) findViewById(R.id.navi_bottom_text_4);
		naviItem_5 = (RelativeLayout) findViewById(R.id.navi_bottom_item_5);
		naviInfo_5 = (TextView) findViewById(R.id.navi_bottom_text_5);

		badgeView = findViewById(R.id.badge);
		badgeCount = (TextView)findViewById(R.id.badge_count);

		// This selection is provisional. onResume runs after onCreate and calls
		// refreshBottomBkg(position), which repaints the bar for the stored tab.
		initBottomLayout();
		naviItem_1.setSelected(true);
		naviInfo_1.setTextColor(getResources().getColor(R.color.bg_green));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplied on every resume so the shown tab and the highlighted item match position, even
		// when it was changed through the intent extra.
		tabHost.setCurrentTab(position);
		refreshBottomBkg(position);

		// The badge appears only when the new-answer flag is set and the count is nonzero. A count
		// of 5 with the flag set shows "5", while the flag with a count of 0 hides it.
		if(User.getUser(this).getHasNewAnswerNavi() && (User.getUser(this).getNewAnswerCount() != 0)) {
			badgeView.setVisibility(View.VISIBLE);
			badgeCount.setText(String.valueOf(User.getUser(this).getNewAnswerCount()));
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets all five items to unselected gray, then selects the item for position and colors it
	 * green. Any value outside 0 to 4 leaves all five gray. The click handlers in initBottomLayout
	 * repeat this painting inline, so a color or item change must be made in both places.
	 */
	private void refreshBottomBkg(int position) {
		naviItem_1.setSelected(false);
		naviInfo_1.setTextColor(getResources().getColor(R.color.text_gray));
		naviItem_2.setSelected(false);
		naviInfo_2.setTextColor(getResources().getColor(R.color.text_gray));
		naviItem_3.setSelected(false);
		naviInfo_3.setTextColor(getResources().getColor(R.color.text_gray));
		naviItem_4.setSelected(false);
		naviInfo_4.setTextColor(getResources().getColor(R.color.text_gray));
		naviItem_5.setSelected(false);
		naviInfo_5.setTextColor(getResources().getColor(R.color.text_gray));

		switch (position) {
		case 0:
			naviItem_1.setSelected(true);
			naviInfo_1.setTextColor(getResources().getColor(R.color.bg_green));
			break;
		case 1:
			naviItem_2.setSelected(true);
			naviInfo_2.setTextColor(getResources().getColor(R.color.bg_green));
			break;
		case 2:
			naviItem_3.setSelected(true);
			naviInfo_3.setTextColor(getResources().getColor(R.color.bg_green));
			break;
		case 3:
			naviItem_4.setSelected(true);
			naviInfo_4.setTextColor(getResources().getColor(R.color.bg_green));
			break;
		case 4:
			naviItem_5.setSelected(true);
			naviInfo_5.setTextColor(getResources().getColor(R.color.bg_green));
			break;
		}
	}

	/**
	 * Wires each bottom item to repaint the bar, switch to its tab by tag and store its index in
	 * position. Only the fifth item also touches the badge.
	 */
	private void initBottomLayout() {
		naviItem_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				naviItem_1.setSelected(true);
				naviItem_2.setSelected(false);
				naviItem_3.setSelected(false);
				naviItem_4.setSelected(false);
				naviItem_5.setSelected(false);

				naviInfo_1.setTextColor(context.getResources().getColor(
						R.color.bg_green));
				naviInfo_2.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_3.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_4.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_5.setTextColor(context.getResources().getColor(
						R.color.text_gray));

				tabHost.setCurrentTabByTag("A");
				// Recording the index lets onResume restore this tab when the activity returns to
				// the foreground.
				position = 0;
			}
		});
		naviItem_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				naviItem_1.setSelected(false);
				naviItem_2.setSelected(true);
				naviItem_3.setSelected(false);
				naviItem_4.setSelected(false);
				naviItem_5.setSelected(false);

				naviInfo_1.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_2.setTextColor(context.getResources().getColor(
						R.color.bg_green));
				naviInfo_3.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_4.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_5.setTextColor(context.getResources().getColor(
						R.color.text_gray));

				tabHost.setCurrentTabByTag("B");
				position = 1;
			}
		});
		naviItem_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				naviItem_1.setSelected(false);
				naviItem_2.setSelected(false);
				naviItem_3.setSelected(true);
				naviItem_4.setSelected(false);
				naviItem_5.setSelected(false);

				naviInfo_1.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_2.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_3.setTextColor(context.getResources().getColor(
						R.color.bg_green));
				naviInfo_4.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_5.setTextColor(context.getResources().getColor(
						R.color.text_gray));

				tabHost.setCurrentTabByTag("C");
				position = 2;
			}
		});
		naviItem_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				naviItem_1.setSelected(false);
				naviItem_2.setSelected(false);
				naviItem_3.setSelected(false);
				naviItem_4.setSelected(true);
				naviItem_5.setSelected(false);

				naviInfo_1.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_2.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_3.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_4.setTextColor(context.getResources().getColor(
						R.color.bg_green));
				naviInfo_5.setTextColor(context.getResources().getColor(
						R.color.text_gray));

				tabHost.setCurrentTabByTag("D");
				position = 3;
			}
		});
		naviItem_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				naviItem_1.setSelected(false);
				naviItem_2.setSelected(false);
				naviItem_3.setSelected(false);
				naviItem_4.setSelected(false);
				naviItem_5.setSelected(true);

				naviInfo_1.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_2.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_3.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_4.setTextColor(context.getResources().getColor(
						R.color.text_gray));
				naviInfo_5.setTextColor(context.getResources().getColor(
						R.color.bg_green));

				tabHost.setCurrentTabByTag("E");
				position = 4;

				// Clears the stored new-answer flag so the next onResume keeps the badge hidden.
				// The badge is also hidden now, without waiting for a resume.
				if (User.getUser(TabHostActivity.this)
						.getHasNewAnswerNavi()) {
					User.getUser(TabHostActivity.this).setHasNewAnswerNavi(
							false);
					badgeView.setVisibility(View.GONE);
				}
			}
		});
	}


	/**
	 * Every activity started through this one slides in from the right. The transition is set
	 * right after the start call so it applies to that launch.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Mirrors startActivity's animation in reverse, sliding the screens back to the right on
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
