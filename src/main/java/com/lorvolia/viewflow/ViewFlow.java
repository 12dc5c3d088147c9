/*
 * Lays every adapter item out as a full-size page in one horizontal row and moves between pages by
 * changing the view's own scroll X, so page i sits at scroll i times the width. mCurrentScreen is
 * the one shared position. setSelection jumps to a page, and snapToScreen animates to one through
 * mScroller, stepped by mScrollStep. Both set the index before any motion and then notify the
 * indicator and the switch listener. onInterceptTouchEvent decides whether a gesture is a
 * horizontal drag, onTouchEvent performs the drag, and on release a page is chosen by fling speed
 * or by nearest position.
 */
package com.lorvolia.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter: one page per adapter item, each as wide and tall as this
 * view, side by side. A horizontal swipe (or a fling) moves to the neighbouring page.
 * <p>
 * Every page of the adapter is made and kept as a child as soon as the adapter is set, so views
 * inside any page can be looked up at once (the store looks up the lists on all five pages).
 * <p>
 * As an {@link IndicatorProvider} it tells its {@link FlowIndicator} the page width, the page
 * count, the current page and the scroll, calls {@link FlowIndicator#onScrolled()} whenever it
 * scrolls and {@link FlowIndicator#onSwitched(View, int)} when the page changes.
 */
public class ViewFlow extends AdapterView<Adapter> implements IndicatorProvider {

	/** Fling speed (px per second) above which a swipe moves one page whatever its length. */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Rest means no drag is under way; scrolling means this view owns the gesture and moves the
	 * pages.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * The X of the previous move event, so each drag step scrolls by the distance moved since
	 * then.
	 */
	private float mLastMotionX;
	/**
	 * Where the gesture went down; drag detection compares total travel from this point.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Taken from ViewConfiguration: the minimum travel before a move counts as a drag, and the cap
	 * on measured fling speed.
	 */
	private int mTouchSlop;
	private int mMaximumVelocity;

	/**
	 * The index of the current page; during a snap it already holds the target. It is -1 only
	 * briefly inside setAdapter, to force a switch notice.
	 */
	private int mCurrentScreen;
	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;
	private OnViewSwitchListener mViewSwitchListener;
	/** Width the scroll position was last pinned for; a new width re-pins it to the page. */
	private int mLaidOutWidth = -1;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	// ---------------------------------------------------------------- adapter

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Sets the adapter and shows the page at initialPosition (clamped to the adapter's range)
	 * without animation.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		// The old adapter stops notifying this view before the new one is taken; one observer
		// object serves every adapter.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			if (mDataSetObserver == null) {
				mDataSetObserver = new DataSetObserver() {
					@Override
					public void onChanged() {
						// Any data change rebuilds every page and clamps the current index to the
						// new count.
						fillPages();
						setSelection(mCurrentScreen);
					}

					@Override
					public void onInvalidated() {
						fillPages();
						setSelection(mCurrentScreen);
					}
				};
			}
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		fillPages();
		// Setting -1 makes setSelection see a change even for page 0, so the indicator and
		// listener always hear about the first page.
		mCurrentScreen = -1;
		setSelection(initialPosition);
	}

	/**
	 * Rebuilds one child per adapter item. Views are always asked for fresh (no convert view),
	 * because each page here has its own layout.
	 */
	private void fillPages() {
		// Any snap is stopped first, because the old children are about to go and the page count
		// may change.
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			if (child == null) {
				continue;
			}
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Children are added without a layout pass each; the single requestLayout below
			// measures them all.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen >= 0 && mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	/**
	 * Jumps to the page at position (clamped), without animation. The indicator and the switch
	 * listener hear of it when the page changes.
	 */
	@Override
	public void setSelection(int position) {
		int count = getPageCount();
		if (count == 0) {
			mCurrentScreen = 0;
			return;
		}
		int target = Math.max(0, Math.min(position, count - 1));
		mScroller.forceFinished(true);
		boolean changed = target != mCurrentScreen;
		mCurrentScreen = target;
		// Before the first layout the width is 0, so this scrolls to 0; onLayout then pins the
		// scroll to the page once the width is known.
		scrollTo(target * getWidth(), 0);
		if (changed) {
			notifySwitched();
		}
		invalidate();
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	// ---------------------------------------------------------------- listeners

	public void setOnViewSwitchListener(OnViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	@Override
	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		if (mIndicator != null) {
			// From now on the indicator reads page data back through this view.
			mIndicator.setIndicatorProvider(this);
		}
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (mIndicator != null) {
			// Both receive the new page's view and index; the view is null when there is no child
			// at that index.
			mIndicator.onSwitched(view, mCurrentScreen);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentScreen);
		}
	}

	// ---------------------------------------------------------------- IndicatorProvider

	@Override
	public int provideWidth() {
		// Pages are measured to exactly this width, so it is also the page width.
		return getWidth();
	}

	@Override
	public int provideCount() {
		return getPageCount();
	}

	@Override
	public int provideCurrentPosition() {
		return mCurrentScreen;
	}

	@Override
	public int provideCurrentScoll() {
		return getScrollX();
	}

	/**
	 * Moves, with animation, by newScreen pages from the current one (the title indicator passes
	 * the offset of the tapped title, e.g. -1 for the title left of the current one).
	 */
	@Override
	public void setScreen(int newScreen) {
		// For example, on page 2 an offset of -1 animates to page 1; results out of range are
		// clamped in snapToScreen.
		snapToScreen(mCurrentScreen + newScreen);
	}

	// ---------------------------------------------------------------- measure and layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Every page is forced to this view's width, which lets onLayout place page i at i times
		// the width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec;
		if (heightMode == MeasureSpec.EXACTLY) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
		}
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// With AT_MOST 800 and pages 300 and 500 tall, the height becomes 500; with
			// UNSPECIFIED it is simply the tallest page's height.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, maxChildHeight) : maxChildHeight;
			// Pages all get the same height, the tallest one's.
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(childWidthSpec, childHeightSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		int width = r - l;
		if (width != mLaidOutWidth) {
			// First layout or a new size: pin the scroll to the current page.
			mLaidOutWidth = width;
			mScroller.forceFinished(true);
			// Without this step, a resize or rotation would leave the scroll at the old page
			// offset, between pages.
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastMotionX = x;
			// A touch that lands while a snap is still moving is taken at once, so the finger can
			// catch the page mid-animation.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			obtainVelocityTracker().addMovement(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			obtainVelocityTracker().addMovement(ev);
			// The gesture is taken only when horizontal travel exceeds both the slop and the
			// vertical travel, so vertical scrolling inside a page still reaches the child.
			if (mTouchState == TOUCH_STATE_REST && isHorizontalDrag(x, y)) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent and sends a cancel to the
		// child.
		return mTouchState != TOUCH_STATE_REST;
	}

	private boolean isHorizontalDrag(float x, float y) {
		float dx = Math.abs(x - mDownX);
		float dy = Math.abs(y - mDownY);
		return dx > mTouchSlop && dx > dy;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages there is nothing to page through, so the touch is left for others.
		if (getPageCount() == 0) {
			return false;
		}
		obtainVelocityTracker().addMovement(ev);
		final int action = ev.getActionMasked();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Stopping the scroller leaves the view where the last step put it; the queued
				// mScrollStep then finds the scroller finished and stops.
				mScroller.abortAnimation();
			}
			mDownX = x;
			mDownY = y;
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST && isHorizontalDrag(x, y)) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
				if (getParent() != null) {
					// Once dragging starts, parents such as a vertical scroller may not take the
					// gesture away.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// A finger moving left gives a positive delta and scrolls toward the next page;
				// for example, a last X of 300 and a current X of 280 grow the scroll by 20.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// The drag stops at the first and the last page.
				int maxScroll = (getPageCount() - 1) * getWidth();
				int newScroll = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
				scrollTo(newScroll, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				VelocityTracker velocityTracker = obtainVelocityTracker();
				// Velocity is in pixels per second, capped at the system's maximum fling speed; a
				// positive value means the finger moved right.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				// A fast fling to the right goes back one page and a fast fling to the left goes
				// forward one page, whatever the distance dragged; otherwise the nearest page
				// wins.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getPageCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			} else if (getScrollX() != mCurrentScreen * getWidth()) {
				// A tap that stopped a running snap: finish on the nearest page.
				snapToDestination();
			}
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// This ensures a cancelled gesture never ends between pages.
			snapToDestination();
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		}
		// Every event is consumed while there are pages, so the rest of the gesture keeps arriving
		// here.
		return true;
	}

	private VelocityTracker obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		return mVelocityTracker;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			// The tracker is recycled and nulled at the end of each gesture; obtainVelocityTracker
			// makes a new one on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// ---------------------------------------------------------------- scrolling

	/** Settles on the page that covers most of the view. */
	private void snapToDestination() {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		// Adding half a width rounds to the nearer page: with width 1000, a scroll of 1400 gives
		// 1900 / 1000 = 1, and a scroll of 1600 gives 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/**
	 * Makes whichScreen (clamped) the current page at once, and scrolls to it with an animation.
	 */
	private void snapToScreen(int whichScreen) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
		boolean changed = whichScreen != mCurrentScreen;
		// The index and the notices change now, before the animation runs, so the indicator
		// already shows the target while the pages move.
		mCurrentScreen = whichScreen;

		int newX = whichScreen * getWidth();
		int delta = newX - getScrollX();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (delta != 0) {
			if (getWidth() > 0 && getWindowToken() != null) {
				// The duration is two milliseconds per pixel, at most 600: a 200 px move takes 400
				// ms, and any move of 300 px or more takes 600 ms.
				int duration = Math.min(Math.abs(delta) * 2, 600);
				mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
				// Removing the runnable first keeps only one stepping runnable queued, so frames
				// are not advanced twice.
				removeCallbacks(mScrollStep);
				postOnAnimation(mScrollStep);
			} else {
				// With no width or no window to animate in, the page is set directly.
				scrollTo(newX, 0);
			}
		}
		invalidate();
		if (changed) {
			notifySwitched();
		}
	}

	/**
	 * Steps a running snap once per animation frame until the scroller is done.
	 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null) {
			// This runs for every scroll change, whether from dragging, animation steps,
			// setSelection or the layout pin.
			mIndicator.onScrolled();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			// A snap cut off by detaching would leave the view between pages, so the view lands on
			// the current page instead.
			scrollTo(mCurrentScreen * getWidth(), 0);
		}
	}
}
