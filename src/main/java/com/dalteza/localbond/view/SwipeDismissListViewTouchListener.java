/*
 * Tracks one touch gesture at a time over a ListView. ACTION_DOWN records the touched row and
 * starts a VelocityTracker. ACTION_MOVE decides once whether the gesture is a horizontal swipe,
 * then drags and fades the row. ACTION_UP or ACTION_CANCEL animates the row out or back and calls
 * reset. The fields from downX to velocityTracker hold this per-gesture state, and a null
 * velocityTracker means no gesture is being tracked. paused, set through setEnabled, blocks new
 * gestures and drag moves.
 */
package com.dalteza.localbond.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped sideways off the list. A row that passes half its width, or
 * is flung, slides out and is then reported to DismissCallbacks.onDismiss; any other swipe slides
 * it back. Set it as the list's OnTouchListener and makeScrollListener() as its OnScrollListener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	private boolean paused;
	private float downX, downY;
	private boolean swiping;
	private View downView;
	private int downPosition;
	private VelocityTracker velocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView,
			DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		// The system minimum fling speed is multiplied by 16, so only a much faster flick counts
		// as a dismissing fling; the upper bound stays the system maximum.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setEnabled(boolean enabled) {
		paused = !enabled;
	}

	/**
	 * Pauses swiping while the list is being scrolled by touch.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only touch scrolling disables swiping; any other scroll state, idle or flinging,
				// enables it again.
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (paused) {
				return false;
			}
			// A touch outside any row, or on a row that canDismiss refuses, leaves velocityTracker
			// null, so the rest of that gesture is ignored.
			int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
				// pointToPosition gives an adapter position, and the first visible position is
				// subtracted to get the child index; for example, position 12 with 10 first
				// visible is child 2.
				downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
				downPosition = position;
				downX = event.getRawX();
				downY = event.getRawY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Returns false so the list still receives the down event and can scroll or click
			// until a swipe is recognised.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (velocityTracker == null || paused || downView == null) {
				break;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// A swipe starts only when horizontal travel passes the slop and vertical travel is
			// under half of it. For example, with dx 40 and dy 15 it swipes (given a slop under
			// 40), but with dy 25 it does not.
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// Cancels the list's own handling (press state, click) of this gesture.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// Alpha falls linearly to 0 at half the row width, clamped to [0,1]; a 400 px row
				// dragged 100 px gets 0.5.
				downView.setAlpha(Math.max(0f, Math.min(1f,
						1f - 2f * Math.abs(deltaX) / downView.getWidth())));
				// Consuming the event keeps the list from scrolling while the row is dragged.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (velocityTracker == null) {
				break;
			}
			if (swiping && downView != null) {
				float upDeltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				// Units of 1000 give velocities in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float velocityY = velocityTracker.getYVelocity();
				boolean dismiss = false;
				boolean dismissRight = false;
				// Passing half the row width dismisses in the drag direction whatever the speed.
				// The half uses integer division, so a 401 px row needs more than 200 px of
				// travel.
				if (Math.abs(upDeltaX) > downView.getWidth() / 2) {
					dismiss = true;
					dismissRight = upDeltaX > 0;
				} else if (Math.abs(velocityX) >= minFlingVelocity
						&& Math.abs(velocityX) <= maxFlingVelocity
						&& Math.abs(velocityY) < Math.abs(velocityX)
						&& (velocityX < 0) == (upDeltaX < 0)) {
					// A shorter drag still dismisses when the horizontal speed is within the fling
					// bounds, exceeds the vertical speed, and points the same way as the drag; the
					// direction then follows the velocity.
					dismiss = true;
					dismissRight = velocityX > 0;
				}
				if (dismiss) {
					dismissRow(downView, downPosition, dismissRight);
				} else {
					slideBack(downView);
				}
			}
			// Runs whenever a gesture was tracked, so the tracker is recycled even when no swipe
			// began.
			reset();
			break;

		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker == null) {
				break;
			}
			if (swiping && downView != null) {
				// A cancelled gesture always slides the row back and never dismisses it.
				slideBack(downView);
			}
			reset();
			break;
		}
		return false;
	}

	private void reset() {
		// Requires a tracker to be present; both callers check for null first.
		velocityTracker.recycle();
		velocityTracker = null;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	private void slideBack(View row) {
		row.animate().translationX(0).alpha(1).setDuration(animationTime)
				.setListener(null);
	}

	/**
	 * Slides the row out, reports its position, then puts the row view back in place, since the
	 * list reuses it for another row.
	 */
	private void dismissRow(final View row, final int position, boolean toRight) {
		row.animate().translationX(toRight ? row.getWidth() : -row.getWidth())
				.alpha(0).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Clearing the listener stops later animations of this reused row view
						// from reporting a dismissal again.
						row.animate().setListener(null);
						// Only one row is dismissed per gesture, so the array always holds a
						// single position.
						callbacks.onDismiss(listView, new int[] { position });
						row.setTranslationX(0);
						row.setAlpha(1);
					}
				});
	}
}
