package com.qozix.tileview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;
import android.view.View;

import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Stands in for TileView 1.x (com.qozix.tileview.TileView): a ZoomPanLayout that draws the
// detail level's 256-px tiles from the APK assets over its downsample image, then the paths;
// markers and callouts are child views placed by coordinate; a tap inside a hot spot calls its
// listener. Coordinates are relative to defineRelativeBounds, else pixels.
public class TileView extends ZoomPanLayout {

	/**
	 * Every detail level uses 256-px tiles here, while the library's addDetailLevel also has a
	 * form that takes a tile width and height.
	 */
	private static final int TILE = 256;
	private static final ThreadPoolExecutor LOADER = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	static {
		LOADER.allowCoreThreadTimeOut(true);
	}

	private final List<Level> levels = new ArrayList<Level>();
	private final List<Line> lines = new ArrayList<Line>();
	private final List<HotSpot> hotSpots = new ArrayList<HotSpot>();
	private final List<View> callouts = new ArrayList<View>();
	private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64 << 20)) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final Set<String> missing = new HashSet<String>(), loading = new HashSet<String>();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect hit = new Rect();
	private double[] bounds, pendingCenter;
	private float anchorX, anchorY;
	private boolean cleared;

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void addDetailLevel(float detailScale, String pattern, String downsample) {
		levels.add(new Level(detailScale, pattern, downsample));
		invalidate();
	}

	public void setTransitionsEnabled(boolean enabled) {
		// tiles show as soon as they are loaded; there is no fade-in to switch
	}

	public void defineRelativeBounds(double left, double top, double right, double bottom) {
		bounds = new double[] { left, top, right, bottom };
	}

	public void setMarkerAnchorPoints(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public View addMarker(View view, double x, double y) {
		return addMarker(view, x, y, anchorX, anchorY);
	}

	// markers stay below the callouts
	public View addMarker(View view, double x, double y, float ax, float ay) {
		addView(view, getChildCount() - callouts.size(), new Anchor(px(x), py(y), ax, ay));
		return view;
	}

	public void removeMarker(View view) {
		removeView(view);
	}

	public View addCallout(View view, double x, double y, float ax, float ay) {
		callouts.add(view);
		addView(view, new Anchor(px(x), py(y), ax, ay));
		return view;
	}

	public boolean removeCallout(View view) {
		removeView(view);
		return callouts.remove(view);
	}

	public HotSpot addHotSpot(List<double[]> positions, HotSpotEventListener listener) {
		double[] xs = new double[positions.size()], ys = new double[xs.length];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = px(positions.get(i)[0]);
			ys[i] = py(positions.get(i)[1]);
		}
		HotSpot hotSpot = new HotSpot(xs, ys, listener);
		hotSpots.add(hotSpot);
		return hotSpot;
	}

	public void removeHotSpot(HotSpot hotSpot) {
		hotSpots.remove(hotSpot);
	}

	public void drawPath(List<double[]> positions, Paint paint) {
		float[] points = new float[positions.size() * 2];
		for (int i = 0; i < positions.size(); i++) {
			points[2 * i] = (float) px(positions.get(i)[0]);
			points[2 * i + 1] = (float) py(positions.get(i)[1]);
		}
		lines.add(new Line(points, paint));
		invalidate();
	}

	public void moveToAndCenter(double x, double y) {
		if (getWidth() == 0) {
			pendingCenter = new double[] { x, y }; // done in onLayout
			return;
		}
		scrollTo((int) Math.round(px(x) * scale) - getWidth() / 2, (int) Math.round(py(y) * scale) - getHeight() / 2);
	}

	public void slideToAndCenter(double x, double y) {
		if (getWidth() == 0) {
			moveToAndCenter(x, y);
		} else {
			slideTo((int) Math.round(px(x) * scale) - getWidth() / 2, (int) Math.round(py(y) * scale) - getHeight() / 2);
		}
	}

	// releases the tile bitmaps until resume()
	public void clear() {
		cleared = true;
		bitmaps.evictAll();
		invalidate();
	}

	public void resume() {
		cleared = false;
		invalidate();
	}

	public void destroy() {
		clear();
		removeAllViews();
		callouts.clear();
		hotSpots.clear();
		lines.clear();
	}

	private double px(double x) {
		return bounds == null ? x : (x - bounds[0]) / (bounds[2] - bounds[0]) * baseWidth;
	}

	private double py(double y) {
		return bounds == null ? y : (y - bounds[1]) / (bounds[3] - bounds[1]) * baseHeight;
	}

	// A tap off the callouts closes them; the last added hot spot under it gets the tap.
	@Override
	protected void onTap(float x, float y) {
		int cx = Math.round(x) + getScrollX(), cy = Math.round(y) + getScrollY();
		for (View callout : callouts) {
			callout.getHitRect(hit);
			if (hit.contains(cx, cy)) {
				return;
			}
		}
		while (!callouts.isEmpty()) {
			removeView(callouts.remove(0));
		}
		for (int i = hotSpots.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = hotSpots.get(i);
			if (hotSpot.contains(cx / scale, cy / scale)) {
				hotSpot.listener.onHotSpotTap(hotSpot, (int) (cx / scale), (int) (cy / scale));
				return;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Anchor a = (Anchor) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = (int) Math.round(a.x * scale + a.ax * w), y = (int) Math.round(a.y * scale + a.ay * h);
			child.layout(x, y, x + w, y + h);
		}
		if (pendingCenter != null && getWidth() > 0) {
			double[] p = pendingCenter;
			pendingCenter = null;
			moveToAndCenter(p[0], p[1]);
		}
	}

	// The level with the smallest scale not below the current one, else the largest.
	private Level level() {
		Level fit = null, largest = null;
		for (Level level : levels) {
			if (level.scale >= scale && (fit == null || level.scale < fit.scale)) {
				fit = level;
			}
			if (largest == null || level.scale > largest.scale) {
				largest = level;
			}
		}
		return fit != null ? fit : largest;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float s = (float) scale;
		Level level = level();
		if (level != null && !cleared) {
			Bitmap sample = bitmap(level.downsample);
			if (sample != null) {
				canvas.drawBitmap(sample, null, new RectF(0, 0, baseWidth * s, baseHeight * s), bitmapPaint);
			}
			float f = s / level.scale, size = TILE * f;
			int cols = (int) Math.ceil(baseWidth * level.scale / TILE), rows = (int) Math.ceil(baseHeight * level.scale / TILE);
			for (int c = (int) (getScrollX() / size); c < cols && c * size < getScrollX() + getWidth(); c++) {
				for (int r = (int) (getScrollY() / size); r < rows && r * size < getScrollY() + getHeight(); r++) {
					Bitmap tile = bitmap(level.pattern.replace("%col%", String.valueOf(c)).replace("%row%", String.valueOf(r)));
					if (tile != null) {
						canvas.drawBitmap(tile, null, new RectF(c * size, r * size,
								c * size + tile.getWidth() * f, r * size + tile.getHeight() * f), bitmapPaint);
					}
				}
			}
		}
		for (Line line : lines) {
			Path path = new Path();
			for (int i = 0; i < line.points.length; i += 2) {
				if (i == 0) {
					path.moveTo(line.points[i] * s, line.points[i + 1] * s);
				} else {
					path.lineTo(line.points[i] * s, line.points[i + 1] * s);
				}
			}
			canvas.drawPath(path, line.paint);
		}
	}

	// The cached bitmap, or null while it loads in the background or if the asset does not exist.
	private Bitmap bitmap(final String path) {
		Bitmap bitmap = bitmaps.get(path);
		if (bitmap == null && !missing.contains(path) && loading.add(path)) {
			final AssetManager assets = getContext().getAssets();
			LOADER.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap decoded = null;
					try {
						InputStream in = assets.open(path);
						decoded = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						// no such file: nothing is drawn there
					}
					final Bitmap result = decoded;
					post(new Runnable() {
						@Override
						public void run() {
							loading.remove(path);
							if (result == null) {
								missing.add(path);
							} else if (!cleared) {
								bitmaps.put(path, result);
								invalidate();
							}
						}
					});
				}
			});
		}
		return bitmap;
	}

	private static class Level {
		final float scale;
		final String pattern, downsample;

		Level(float scale, String pattern, String downsample) {
			this.scale = scale;
			this.pattern = pattern;
			this.downsample = downsample;
		}
	}

	private static class Line {
		final float[] points;
		final Paint paint;

		Line(float[] points, Paint paint) {
			this.points = points;
			this.paint = paint;
		}
	}

	// a child's position in unscaled map pixels and its anchor as fractions of its size
	private static class Anchor extends LayoutParams {
		final double x, y;
		final float ax, ay;

		Anchor(double x, double y, float ax, float ay) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.x = x;
			this.y = y;
			this.ax = ax;
			this.ay = ay;
		}
	}
}
