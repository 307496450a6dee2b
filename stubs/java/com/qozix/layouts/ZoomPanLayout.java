/*
 * Pans and zooms the content area. scrollTo clamps every scroll, flings and zoom steps included,
 * to the scaled content. dispatchTouchEvent hands each event to the children before the pinch and
 * gesture detectors. A new touch stops any running fling or animation.
 */
package com.qozix.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

// Stands in for TileView 1.x's ZoomPanLayout: a content area of setSize pixels shown at a scale
// clamped to [fit, 1], scrolled by drag and fling, zoomed by pinch and double tap, reporting to
// ZoomPanListeners. Touches a child view takes stay with it; a tap no child takes goes to onTap.
public class ZoomPanLayout extends ViewGroup {

	public static interface ZoomPanListener {
		void onScaleChanged(double scale);
		void onScrollChanged(int x, int y);
		void onZoomStart(double scale);
		void onZoomComplete(double scale);
		void onZoomPanEvent();
	}

	protected int baseWidth, baseHeight;
	protected double scale = 1;
	private boolean scaleToFit, childTouched, dragging;
	private final List<ZoomPanListener> listeners = new ArrayList<ZoomPanListener>();
	private final OverScroller scroller;
	private final GestureDetector gestures;
	private final ScaleGestureDetector pinch;
	private ValueAnimator animator;

	public ZoomPanLayout(Context context) {
		super(context);
		scroller = new OverScroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				dragging = true;
				scrollBy(Math.round(dx), Math.round(dy));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0, maxScrollX(), 0, maxScrollY());
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!childTouched) {
					onTap(e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale >= 1 ? minScale() : scale * 2, e.getX(), e.getY());
				return true;
			}
		});
		gestures.setIsLongpressEnabled(false);
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				dragging = true;
				for (ZoomPanListener l : listeners) {
					l.onZoomStart(scale);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				for (ZoomPanListener l : listeners) {
					l.onZoomComplete(scale);
				}
			}
		});
		pinch.setQuickScaleEnabled(false);
	}

	public boolean addZoomPanListener(ZoomPanListener listener) {
		return listeners.add(listener);
	}

	public void setSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
		setScale(scale);
	}

	public void setScaleToFit(boolean fit) {
		scaleToFit = fit;
		setScale(scale);
	}

	public void setScale(double s) {
		// The scale range is fixed here, from the fit scale (0 when not fitting) up to 1, and
		// nothing can change it; TileView's ZoomPanLayout has the same default limits but lets
		// setScaleLimits change them.
		s = Math.max(minScale(), Math.min(1, s));
		if (s != scale) {
			scale = s;
			requestLayout();
			invalidate();
			for (ZoomPanListener l : listeners) {
				l.onScaleChanged(s);
				l.onZoomPanEvent();
			}
		}
		scrollTo(getScrollX(), getScrollY());
	}

	// the subclass's handling of a single tap that no child view took, in view coordinates
	protected void onTap(float x, float y) {
	}

	protected void slideTo(final int x, final int y) {
		final int x0 = getScrollX(), y0 = getScrollY();
		play(500, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float f = a.getAnimatedFraction();
				scrollTo(x0 + Math.round((x - x0) * f), y0 + Math.round((y - y0) * f));
			}
		}, null);
	}

	private void zoomTo(final double to, final float fx, final float fy) {
		final double from = scale;
		for (ZoomPanListener l : listeners) {
			l.onZoomStart(from);
		}
		play(300, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				zoomAround(from + (to - from) * a.getAnimatedFraction(), fx, fy);
			}
		}, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				for (ZoomPanListener l : listeners) {
					l.onZoomComplete(scale);
				}
			}
		});
	}

	private void play(long millis, ValueAnimator.AnimatorUpdateListener update, AnimatorListenerAdapter end) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, 1).setDuration(millis);
		animator.addUpdateListener(update);
		if (end != null) {
			animator.addListener(end);
		}
		animator.start();
	}

	// keeps the content point under (fx, fy) in place
	private void zoomAround(double s, float fx, float fy) {
		int x = getScrollX(), y = getScrollY();
		double old = scale;
		setScale(s);
		scrollTo((int) Math.round((x + fx) * scale / old - fx), (int) Math.round((y + fy) * scale / old - fy));
	}

	private double minScale() {
		if (!scaleToFit || baseWidth == 0 || baseHeight == 0) {
			return 0;
		}
		return Math.max(getWidth() / (double) baseWidth, getHeight() / (double) baseHeight);
	}

	private int maxScrollX() {
		return Math.max(0, (int) (baseWidth * scale) - getWidth());
	}

	private int maxScrollY() {
		return Math.max(0, (int) (baseHeight * scale) - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		for (ZoomPanListener l : listeners) {
			l.onScrollChanged(x, y);
			l.onZoomPanEvent();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	// Children get the touch first; the detectors see every event after them.
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			childTouched = true; // onTouchEvent clears it when no child takes the touch
			dragging = false;
			scroller.forceFinished(true);
			if (animator != null) {
				animator.cancel();
			}
		}
		super.dispatchTouchEvent(e);
		pinch.onTouchEvent(e);
		gestures.onTouchEvent(e);
		return true;
	}

	// a drag or pinch takes the touch away from the child it started on
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			childTouched = false;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(free, free);
	}

	// the fit scale is known once the view has its size
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are measured but never laid out here, so their bounds stay empty; TileView's
		// ZoomPanLayout lays its children out at the scaled content size.
		setScale(scale);
	}
}
