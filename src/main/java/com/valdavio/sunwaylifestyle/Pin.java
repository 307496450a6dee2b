/*
 * Draws one of two pin drawables on a given quad through TexturedQuad.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * A map pin drawn on the quad given by its four vertices (x, y, z each).
 */
public class Pin extends TexturedQuad {

	private static final int[] PIN_DRAWABLES = { R.drawable.ic_nav_drawer_map, R.drawable.ic_nav_drawer_places };

	public Pin(float[] vertices) {
		super(vertices);
	}

	public void loadGLTexture(GL10 gl, Context context, int pinIndex) {
		// The index wraps: pin 3 gives 3 % 2 = 1, the places icon. A negative index gives a
		// negative slot and throws.
		loadGLTexture(gl, BitmapFactory.decodeResource(context.getResources(),
				PIN_DRAWABLES[pinIndex % PIN_DRAWABLES.length]));
	}
}
