package com.qozix.tileview.hotspots;

// Stands in for TileView 1.x's HotSpot: a closed polygon in unscaled map pixels and the listener
// that a tap inside it calls.
public class HotSpot {
	private final double[] xs, ys;
	public final HotSpotEventListener listener;

	public HotSpot(double[] xs, double[] ys, HotSpotEventListener listener) {
		this.xs = xs;
		this.ys = ys;
		this.listener = listener;
	}

	// even-odd rule: a ray to the right of the point crosses an odd number of edges
	public boolean contains(double x, double y) {
		boolean inside = false;
		for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
			if ((ys[i] > y) != (ys[j] > y)
					&& x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
				inside = !inside;
			}
		}
		return inside;
	}
}
