/*
 * Shows a vertical picker of strings and turns it by touch. setData and setSelected reset the drag
 * offset. onTouchEvent passes each move to turn, which steps selected by one string whenever the
 * offset passes half an item height and holds it at both ends. onDraw places the strings around
 * the centre from selected and offset, shrinking and fading them with distance. On lift or cancel
 * the offset drops to zero, which is the snap, and the listener gets the selected string.
 */
package com.galvevia.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The selected string sits in the middle, its neighbours above and
 * below it get smaller and paler. Dragging turns the wheel; when the finger lifts, the wheel snaps
 * to the nearest string and reports it to the onSelectListener.
 */
public class SpinnerWheelPickerView extends View {

	/**
	 * Called with the selected string each time a drag ends, but not when setSelected changes the
	 * selection.
	 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	// strings shown above and below the selected one
	private static final int SIDE_COUNT = 2;

	/**
	 * Private copy of the strings; while it is empty nothing is drawn and the listener is never
	 * called.
	 */
	private List<String> data = new ArrayList<String>();
	/**
	 * Index of the string drawn on the centre row; setData, setSelected and turn keep it inside
	 * data, and it is 0 when data is empty.
	 */
	private int selected = 0;
	// how far the wheel is turned away from the selected string, in pixels
	private float offset = 0;
	/**
	 * Y of the previous touch event, so each move turns the wheel only by the difference since
	 * then.
	 */
	private float lastY;
	private onSelectListener selectListener;
	private Paint paint;

	public SpinnerWheelPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Copies the strings, so the caller may change and pass the same list again later.
	 */
	public void setData(List<String> data) {
		this.data = new ArrayList<String>(data);
		// A selection past the new end falls back to the first string, while one still in range
		// keeps its index even if that index now holds another string.
		if (selected >= this.data.size()) {
			selected = 0;
		}
		// Any half-finished drag is dropped, so the new strings draw on their rows.
		offset = 0;
		invalidate();
	}

	/**
	 * Selects the string at index without telling the listener; an index outside the strings is
	 * refused with IndexOutOfBoundsException.
	 */
	public void setSelected(int index) {
		if (index < 0 || index >= data.size()) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + data.size());
		}
		selected = index;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	/**
	 * The height is split into five equal rows (SIDE_COUNT on each side plus the selected one), so
	 * a 500 px view gives 100 px rows.
	 */
	private float getItemHeight() {
		return (float) getHeight() / (SIDE_COUNT * 2 + 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 60 dp wide and 40 dp per row, which is 200 dp for five rows; resolveSize lets
		// an exact or at-most spec from the parent override this.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (40 * density * (SIDE_COUNT * 2 + 1)), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// Runs one index further than SIDE_COUNT each way, so a string sliding in from past the
		// edge during a drag is already drawn; indexes outside data are skipped.
		for (int i = -SIDE_COUNT - 1; i <= SIDE_COUNT + 1; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// 1 in the middle, falling to 0 one item beyond the edge
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / (itemHeight * (SIDE_COUNT + 1)));
			// Text is 60% of the row height at the centre and 35% where scale reaches 0, and alpha
			// follows scale; with 100 px rows, a string one row off centre has scale 1 - 100/300 =
			// 0.667, size 51.7 px and alpha 170.
			paint.setTextSize(itemHeight * (0.35f + 0.25f * scale));
			paint.setColor(Color.argb((int) (255 * scale), 0x33, 0x33, 0x33));
			// Shifts the baseline so the middle of the text lands on y; ascent is negative, so
			// this moves it down by about half the text height.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(data.get(index), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking the drag over once the finger is down on this
			// view.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			turn(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// This is the snap: turn has already moved selected past any half row, so dropping the
			// offset puts the selected string back on the centre row.
			offset = 0;
			invalidate();
			// Reported on every lift, even after a tap that turned nothing; with empty data there
			// is nothing to report.
			if (selectListener != null && data.size() > 0) {
				selectListener.onSelect(data.get(selected));
			}
			break;
		}
		// Claims every event, so the moves and the lift keep coming after ACTION_DOWN.
		return true;
	}

	/**
	 * Turns the wheel by deltaY pixels; the selection moves one string for each item height, and
	 * the wheel stops at the first and last strings.
	 */
	private void turn(float deltaY) {
		float itemHeight = getItemHeight();
		offset += deltaY;
		// A positive offset (a drag downward) moves to earlier strings; with 100 px rows, an
		// offset of 130 becomes selected - 1 with offset 30, while an offset of 40 stays as it is.
		while (offset > itemHeight / 2 && selected > 0) {
			selected--;
			offset -= itemHeight;
		}
		// The same step for an upward drag, moving to later strings.
		while (offset < -itemHeight / 2 && selected < data.size() - 1) {
			selected++;
			offset += itemHeight;
		}
		// At an end the offset is held at zero instead of drifting past the first or last string;
		// an offset pointing back toward the middle still stands.
		if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
			offset = 0;
		}
		invalidate();
	}
}
