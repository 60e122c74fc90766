/*
 * The pager is taken as the frame's first child once inflation ends. The scroll listener lives
 * only while the frame is attached to a window, added and removed with the attach and detach
 * calls. Touches that land outside the pager reach onTouchEvent, which moves them into the pager's
 * coordinates and dispatches them there.
 */
package com.prirorix.mobile;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Frame that layouts put around a ViewPager narrower than itself, so the neighbouring pages show
 * at its sides. It does not clip its child, hands the touches outside the pager on to the pager
 * and redraws itself while the pages scroll.
 */
public class PagerContainer extends FrameLayout {

	private ViewPager mPager;

	// The pager's scroll only redraws the pager's own area; the pages drawn outside it need the
	// whole container redrawn. The app and CirclePageIndicator set the pager's one
	// OnPageChangeListener, so the scroll is followed through the view tree instead.
	private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			invalidate();
		}
	};

	public PagerContainer(Context context) {
		super(context);
		// Clipping is turned off in every constructor, whichever one inflation or code calls, so
		// pages can draw beyond the pager's bounds.
		setClipChildren(false);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must put the ViewPager first; any other first child fails this cast.
		mPager = (ViewPager) getChildAt(0);
	}

	/** The ViewPager the layout puts inside, its first child. */
	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Added on attach because the observer that reports the window's scrolls is only available
		// from then on.
		getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before the superclass detaches, while getViewTreeObserver still returns the
		// observer the listener was added to.
		getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
		super.onDetachedFromWindow();
	}

	/**
	 * Touches outside the pager reach here; they go to the pager in its own coordinates, so a
	 * swipe there moves the pages and a tap on a neighbouring page reaches that page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pager's offset inside this frame, corrected by the frame's own scroll.
		float dx = mPager.getLeft() - getScrollX();
		float dy = mPager.getTop() - getScrollY();
		// Example: with the pager at left 40 and no scroll, a touch at x 20 in the frame reaches
		// the pager at x -20, on the page showing to its left.
		ev.offsetLocation(-dx, -dy);
		boolean atendido = mPager.dispatchTouchEvent(ev);
		// The offset is undone afterwards, so the event keeps its frame coordinates for the code
		// that dispatched it.
		ev.offsetLocation(dx, dy);
		return atendido;
	}
}
