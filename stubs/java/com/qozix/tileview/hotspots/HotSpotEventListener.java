package com.qozix.tileview.hotspots;

// Stands in for TileView 1.x's HotSpotEventListener: told of a single tap inside its hot spot.
public interface HotSpotEventListener {
	void onHotSpotTap(HotSpot hotSpot, int x, int y);
}
