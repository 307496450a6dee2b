/*
 * Holds the quad's vertices and fixed texture coordinates in direct buffers for GL. loadGLTexture
 * must run on the GL thread before draw. draw binds the stored texture name and draws two
 * triangles from the strip.
 */
package com.valdavio.sunwaylifestyle;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad of four vertices (left-bottom, left-top, right-bottom, right-top) drawn as a triangle
 * strip with one texture, as Dot draws its square. Base of Square and Pin.
 */
abstract class TexturedQuad {

	/**
	 * Maps the vertex order so the bitmap's top row lands at the quad's top: left-bottom takes (0,
	 * 1) and right-top takes (1, 0).
	 */
	private static final float[] TEXTURE = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer textureBuffer;
	private final int[] textures = new int[1];

	TexturedQuad(float[] vertices) {
		vertexBuffer = toBuffer(vertices);
		textureBuffer = toBuffer(TEXTURE);
	}

	private static FloatBuffer toBuffer(float[] values) {
		// Direct, native-order memory, as the GL pointer calls read it, at 4 bytes per float. The
		// position is reset to 0 so reading starts at the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	void loadGLTexture(GL10 gl, Bitmap bitmap) {
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE for the source suits Android bitmaps, whose colours are premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Each call makes a new texture name and keeps only the latest one in textures[0].
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// Four strip vertices form two triangles: (left-bottom, left-top, right-bottom) and
		// (left-top, right-bottom, right-top).
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Disabled again so later draws don't read these arrays.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
