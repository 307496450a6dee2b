/*
 * Computes a tile's quad from its index, with indexes 0 to 15 running across and then down. It
 * cuts the matching piece from one shared map bitmap, which is decoded the first time any tile
 * loads its texture and kept for the process.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * One of the 16 map tiles: a 4 x 4 grid over GL space -1..1, tile 0 at the top left, textured with
 * the matching part of the map image.
 */
public class Square extends TexturedQuad {

	private static final int TILES_PER_SIDE = 4;
	private static Bitmap mapBitmap;

	private final int tileIndex;

	public Square(int tileIndex) {
		super(tileVertices(tileIndex));
		this.tileIndex = tileIndex;
	}

	private static float[] tileVertices(int tileIndex) {
		float size = 2.0f / TILES_PER_SIDE;
		float x = -1 + (tileIndex % TILES_PER_SIDE) * size;
		// Example, tile 5: size is 0.5, column 1 gives x = -0.5, and row 1 gives y = 1 - 2 * 0.5 =
		// 0. So the quad spans -0.5..0 across and 0..0.5 up.
		float y = 1 - (tileIndex / TILES_PER_SIDE + 1) * size;
		return new float[] { x, y, 0, x, y + size, 0, x + size, y, 0, x + size, y + size, 0 };
	}

	public void loadGLTexture(GL10 gl, Context context) {
		if (mapBitmap == null) {
			mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_preview_src);
		}
		// Integer division drops leftover pixels at the right and bottom edges when the image size
		// is not a multiple of 4.
		int w = mapBitmap.getWidth() / TILES_PER_SIDE;
		int h = mapBitmap.getHeight() / TILES_PER_SIDE;
		loadGLTexture(gl, Bitmap.createBitmap(mapBitmap, (tileIndex % TILES_PER_SIDE) * w,
				(tileIndex / TILES_PER_SIDE) * h, w, h));
	}
}
