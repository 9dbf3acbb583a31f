/*
 * Runs a three-page, full-screen first-run guide in a ViewPager. onCreate inflates the pages into
 * viewList, and MyAdapter serves them by index. MyPageChangeListener keeps the dot indicator and
 * the finish button in step with the selected page. The guide ends through the finish button or by
 * dragging past the last page. Both paths record that the guide was shown through
 * SharedPreUtility, open TabHostActivity on tab 0 and finish this activity.
 */
package com.galvevia.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.SharedPreUtility;

import java.util.ArrayList;
import java.util.List;

public class StartGuideActivity extends MXingActivity{

	private ViewPager viewPager;
	private List<View> viewList;
	private View finishView;
	private View dotView;
	private View dotView_1, dotView_2, dotView_3;
	
	/**
	 * Latest scroll state reported by onPageScrollStateChanged. onPageScrolled reads it to tell a
	 * user drag from a settling scroll.
	 */
	private int isViewPagerDragStatus = ViewPager.SCROLL_STATE_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.start_guide_view);

		viewPager = (ViewPager)findViewById(R.id.slide_view);
		
		dotView_1 = findViewById(R.id.v_dot0);
		dotView_2 = findViewById(R.id.v_dot1);
		dotView_3 = findViewById(R.id.v_dot2);
		
		
		viewList = new ArrayList<View>();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// If any page fails to inflate, the guide is skipped as if it had been completed.
		// Execution still continues to the adapter setup below.
		try {
			LinearLayout guideView_1 = (LinearLayout)inflater.inflate(R.layout.start_guide_view_1, null);
			viewList.add(guideView_1);
			
			LinearLayout guideView_2 = (LinearLayout)inflater.inflate(R.layout.start_guide_view_2, null);
			viewList.add(guideView_2);
			
			LinearLayout guideView_3 = (LinearLayout)inflater.inflate(R.layout.start_guide_view_3, null);
			viewList.add(guideView_3);
		} catch(Exception e) {
			SharedPreUtility.getInstance(context).setGuidePageShowed();
			ActivityUtility.gotoTabHostActivity(context, 0);
			finish();
		}
		
		viewPager.setAdapter(new MyAdapter()); 
	    viewPager.setOnPageChangeListener(new MyPageChangeListener());  
		
		finishView = findViewById(R.id.finish_view);
	    finishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreUtility.getInstance(context).setGuidePageShowed();
				
				ActivityUtility.gotoTabHostActivity(context, 0);
				finish();
			}
		});
	    // Starts hidden because the pager opens on page 0. After that only updateDotView toggles
	    // it, and only on page changes.
	    finishView.setVisibility(View.GONE);
	    
	    dotView = findViewById(R.id.dot_view);
	    dotView.setVisibility(View.VISIBLE);
	}


	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Fixed at three to match the three views added to viewList in onCreate. A count above
			// viewList's size would make instantiateItem index past its end.
			return 3;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(viewList.get(arg1));
			// The page view itself serves as the item key. This is why isViewFromObject compares
			// by identity and destroyItem casts the key back to a View.
			return viewList.get(arg1);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	private class MyPageChangeListener implements OnPageChangeListener {   
		private int oldPosition = 0;   
		public void onPageScrolled(int position, float positionOffset,  
				int positionOffsetPixels) {
			try {
				// dragging further on the last page leaves the guide
				if(((int)position) == 2) {
					// On the last page the pager cannot move further, so a drag there keeps the
					// offset at 0. The status is reset to idle before leaving so that further
					// scroll callbacks from the same drag do not match and launch the tab host
					// again.
					if(isViewPagerDragStatus == ViewPager.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0) {
						isViewPagerDragStatus = ViewPager.SCROLL_STATE_IDLE;
						
						SharedPreUtility.getInstance(context).setGuidePageShowed();
						
						ActivityUtility.gotoTabHostActivity(context, 0);
						finish();
					}
				}
			} catch(Exception e) {
			}
		}   
		
		public void onPageSelected(int position) {
			updateDotView(position);
		}   
		
		public void onPageScrollStateChanged(int state) {   
			isViewPagerDragStatus = state;
		}
	}
	
	/**
	 * Clears all three dots to the normal image, then highlights the one for the page. Page 2 also
	 * swaps the dot row for the finish button. A position outside 0 to 2 leaves every dot normal
	 * and visibility unchanged.
	 */
	private void updateDotView(int currPagePosition) {
		dotView_1.setBackgroundResource(R.drawable.icon_banner_tag_normal);
		dotView_2.setBackgroundResource(R.drawable.icon_banner_tag_normal);
		dotView_3.setBackgroundResource(R.drawable.icon_banner_tag_normal);
		
		if(currPagePosition == 0) {
			dotView.setVisibility(View.VISIBLE);
			finishView.setVisibility(View.GONE);
			
			dotView_1.setBackgroundResource(R.drawable.icon_banner_tag_highlight);
		} else if(currPagePosition == 1) {
			dotView.setVisibility(View.VISIBLE);
			finishView.setVisibility(View.GONE);
			
			dotView_2.setBackgroundResource(R.drawable.icon_banner_tag_highlight);
		} else if(currPagePosition == 2) {
			dotView.setVisibility(View.GONE);
			finishView.setVisibility(View.VISIBLE);
			
			dotView_3.setBackgroundResource(R.drawable.icon_banner_tag_highlight);
		}
	}

}
