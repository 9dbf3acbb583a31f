/*
 * Stand-in for Trinea's AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager): not the library
 * itself but a small working replacement on support-v4's ViewPager. Once started it moves one page per
 * interval to the right, through setCurrentItem so that page listeners hear it; past the last page
 * it wraps to page 0 when cycling, and stops otherwise. It
 * pauses while a finger is down when asked, and does nothing with no adapter or fewer than two pages.
 * The ticks run on a Handler on the main looper, are replaced (not added) by every start, and are held
 * while the view is off its window.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

	public static final int RIGHT = 1;
	public static final int SLIDE_BORDER_MODE_NONE = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 1500;
	private boolean isCycle = true;
	private boolean isBorderAnimation = true;
	private boolean stopScrollWhenTouch = true;
	private boolean isAutoScroll;
	private boolean isStopByTouch;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			sendScrollMessage();
		}
	};

	/**
	 * Only this constructor, the one used for inflation from a layout, exists in this stub; the
	 * library also has one that takes a Context alone.
	 */
	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The library also has a startAutoScroll that takes the first delay in milliseconds; this stub
	 * has only the no-argument form, whose first tick comes one interval after the call.
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		isStopByTouch = false;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		isStopByTouch = false;
		handler.removeCallbacks(scrollTask);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** Only RIGHT is used: the pages always move to the right. */
	public void setDirection(int direction) {
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/** Slows the automatic slide in the library; the slide keeps ViewPager's speed here. */
	public void setAutoScrollDurationFactor(double scrollFactor) {
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/** Only SLIDE_BORDER_MODE_NONE is used: drags past either end act as in a plain ViewPager. */
	public void setSlideBorderMode(int slideBorderMode) {
	}

	/** Whether the wrap from one end to the other is animated. */
	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	private void sendScrollMessage() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				stopAutoScroll();
				isStopByTouch = true;
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
