package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A square defined by four vertices */
public class Dot {

	private FloatBuffer vertexBuffer;  // Buffer for vertex-array

	private float[] vertices = { // Vertices for the square
			-0.5f, -0.5f, 0.0f,  // 0. left-bottom
			-0.5f,  0.5f, 0.0f,  // 1. left-top
			 0.5f, -0.5f, 0.0f,  // 2. right-bottom
			 0.5f,  0.5f, 0.0f   // 3. right-top
	};

	private FloatBuffer textureBuffer;  // buffer holding the texture coordinates
	/**
	 * Texture coordinates pair with the vertices in order. Each v is flipped, so left-bottom gets
	 * v=1, because the bitmap's first row lands at v=0.
	 */
	private float texture[] = {
			// Mapping coordinates for the vertices
			0.0f, 1.0f, // top left (V2)
			0.0f, 0.0f, // bottom left (V1)
			1.0f, 1.0f, // top right (V4)
			1.0f, 0.0f  // bottom right (V3)
	};
	
	/**
	 * The bitmap is static and decoded once for all dots, with hasBitmapCreated guarding the
	 * decode. Each Dot still uploads its own GL texture.
	 */
	private static Bitmap bitmap;
	private static boolean hasBitmapCreated = false;
	
	// Our texture pointer
    private int[] textures = new int[1];
    
	/** Constructor - Setup the vertex buffer */
	public Dot(Point mPoint) {
		
		// Maps grid coordinates to GL space as (v-1000)/1000, so 1500 becomes 0.5. Subtracting
		// 0.0025 centres the 0.005-wide square on the point.
		float x = (float) (mPoint.x - 1000) / 1000;
		float y = (float) (mPoint.y - 1000) / 1000;
		float sx = 25;
		float sy = 25;
		x -= (sx/10000);
		y -= (sy/10000);
		
		Log.e("MYGLRenderer", "x: "+x);
		Log.e("MYGLRenderer", "y: "+y);
		
		// The order left-bottom, left-top, right-bottom, right-top lets GL_TRIANGLE_STRIP cover
		// the square with two triangles.
		vertices = new float[] { // Vertices for the square
				x, 	y, 	 					0.0f,  // 0. left-bottom
				x, 	y+(sx/5000), 			0.0f,  // 1. left-top
				x+(sy/5000), y, 			0.0f,  // 2. right-bottom
				x+(sy/5000), y+(sy/5000), 	0.0f   // 3. right-top
		};

		// a float is 4 bytes, therefore we multiply the number if
		// vertices with 4.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		// GL reads vertex data from a direct buffer, which must be in native byte order.
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		
		// a float has 4 bytes so we allocate for each coordinate 4 bytes
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		// allocates the memory from the byte buffer
		textureBuffer = byteBuffer.asFloatBuffer();

		// fill the texturebuffer with the texture coordinates
		textureBuffer.put(texture);

		// set the buffer to read the first coordinate
		textureBuffer.position(0);
  
	}
	
	private static void createBitmap(Context context) {
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot);
		hasBitmapCreated = true;
	}
	
	/** Load the dot bitmap as a texture */
	public void loadGLTexture(GL10 gl, Context context) {
		
		if (!hasBitmapCreated)
			createBitmap(context);

		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE with ONE_MINUS_SRC_ALPHA suits the premultiplied alpha that Android bitmaps use.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// generate one texture pointer
		gl.glGenTextures(1, textures, 0);
		// ...and bind it to our array
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// create nearest filtered texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// Use Android GLUtils to specify a two-dimensional texture image
		// from our bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	
	/** The draw method for the square with the GL context */
	public void draw(GL10 gl) {
        // Bind the texture before drawing the polygons
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Set the face rotation
		gl.glFrontFace(GL10.GL_CW);
         
        // Point to our buffers
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
         
        // Draw the vertices as triangle strip
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3); 
         
        //Disable the client state before leaving
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
}
