/*
 * Turns a horizontal SeekBar into a vertical one. Width and height are swapped in measuring and in
 * size changes, and the canvas is rotated, so the superclass lays out and draws its horizontal
 * track along the view's height. Touch handling maps the finger's Y position to progress, with the
 * bottom as 0 and the top as the maximum. Progress changes re-run the swapped size change, so the
 * drawn thumb follows the new value.
 */
package kx.com.app.equalizer.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The arguments are passed swapped, so the superclass sizes its track for a horizontal bar
		// whose length is this view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with swapped specs, then swaps the result back. A bar measured 300 wide by 40
		// high becomes a view 40 wide by 300 high.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected synchronized void onDraw(Canvas c) {
		// After rotating -90 and translating by -height, a point drawn at x appears at screen y =
		// height - x. The track's start is at the bottom and its end at the top.
		c.rotate(-90);// -90 degree
		c.translate(-getHeight(), 0);// height=width

		super.onDraw(c);
	}

	private boolean touchStarted = false;
	private boolean dragging;
	private float startY;
	private int touchSlop;

	/**
	 * When enabled, every event is consumed, even ones that change nothing. When disabled, none
	 * are.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (touchStarted) {
				this.startY = event.getY();
			} else {
				setPressed(true);
				invalidate();
				dragging = true;
				setProgressFromTouch(event);
				// Stops scrolling parents from taking over the gesture once dragging begins.
				disallowParentIntercept();
				onSizeChanged(getWidth(), getHeight(), 0, 0);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (dragging) {
				setProgressFromTouch(event);
			} else if (Math.abs(event.getY() - startY) > touchSlop) {
				setPressed(true);
				invalidate();
				dragging = true;
				setProgressFromTouch(event);
				disallowParentIntercept();
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (dragging) {
				setProgressFromTouch(event);
				dragging = false;
				setPressed(false);
			} else {
				// setProgressFromTouch only acts while dragging is true. The flag is raised
				// briefly so a lift that was not a drag still sets progress at the lift position.
				dragging = true;
				setProgressFromTouch(event);
				dragging = false;
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			invalidate();
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			dragging = false;
			setPressed(false);
			invalidate();
			break;
		}
		}
		return true;
	}

	float thumbOffset;

	/**
	 * With height 200 and padding 10 at top and bottom, available is 180. Y 100 gives scale (180 -
	 * 100 + 10) / 180 = 0.5, so progress is thumbOffset + 0.5 * max. Below the bottom padding
	 * gives 0, and above the top padding gives max, without thumbOffset.
	 */
	private void setProgressFromTouch(MotionEvent event) {
		int height = getHeight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		int available = height - top - bottom;
		float scale = 0;
		float progress = 0;
		if (this.dragging) {
			int y = (int) event.getY();
			if (y > height - bottom) {
				scale = 0.0f;
			} else if (y < top) {
				scale = 1.0f;
			} else {
				scale = (float) (available - y + top) / available;
				progress = this.thumbOffset;
			}
			progress += scale * getMax();
			setProgress((int) progress);
		}
	}

	private void disallowParentIntercept() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-runs the swapped size change after each progress change, so the superclass lays out
		// the thumb again for the new value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
