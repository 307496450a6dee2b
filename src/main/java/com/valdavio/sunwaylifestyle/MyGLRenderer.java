/*
 * Draws a pannable, zoomable map with OpenGL ES 1.x: sixteen textured Square tiles, two Pin
 * overlays that appear only when zoomed in past a threshold, and an optional animated dashed line
 * made of Dot sprites. The constructor builds every drawable, onSurfaceCreated loads their
 * textures through the GL handle, and onDrawFrame applies the current translation and scale before
 * drawing tiles, then pins, then the visible dots. setCoef and setTranslation are the only inputs;
 * the owning view calls them from touch handling, and each frame reads the latest values.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

    private static int NUMBER_OF_MAP_TILES = 16;
    /**
     * Pins are drawn only when the zoom coefficient is strictly above this, e.g. 3.5 shows them
     * and exactly 3 hides them.
     */
    private static float PIN_DISPLAY_THRESHOLD = 3;
    private static int MAP_GRID = 2000;
    /**
     * A dash is DASH_LENGTH consecutive dots followed by a gap of the same length; DASH_SPEED is
     * how many dots the pattern shifts each frame.
     */
    private static int DASH_LENGTH=20;
    private static int DASH_SPEED=4;

    List<Point> line;

    private Square[] square= new Square[NUMBER_OF_MAP_TILES];
    /**
     * Stays 0 when the line is disabled, so every loop bounded by it skips the dot array, which is
     * then never created.
     */
    private int numberOfDots=0;
    private Dot[] dot;
    private Pin[] pin=new Pin[2];
    /**
     * Animation phase measured in dots; onDrawFrame steps it through 0, 4, 8 … 40 and then back to
     * 0.
     */
    private int counter=0;
    /**
     * Zoom and pan written by setCoef and setTranslation and read at the start of every frame.
     */
    private float sizeCoef=1;
    private float mPosX=0.0f;
    private float mPosY=0.0f;
    private boolean enablePin=false;

    /**
     * Quad corners for the two pins, each a 0.1 by 0.1 square near the lower-left corner;
     * vertices1 sits diagonally next to vertices.
     */
    private float[] vertices = {
            -1.0f, -1.0f, 0.0f,
            -1.0f, -0.9f, 0.0f,
            -0.9f, -1.0f, 0.0f,
            -0.9f, -0.9f, 0.0f };
    private float[] vertices1 = {
            -0.9f, -0.9f, 0.0f,
            -0.9f, -0.8f, 0.0f,
            -0.8f, -0.9f, 0.0f,
            -0.8f, -0.8f, 0.0f };

    private Context context;

    /**
     * Builds all drawables up front; their textures are loaded later in onSurfaceCreated, which
     * receives the GL handle they need.
     */
    public MyGLRenderer(Context context, boolean enableLine) {
        this.context = context;

        for(int i=0;i<NUMBER_OF_MAP_TILES;i++) {
            square[i] = new Square(i);
        }

        pin[0]=new Pin(vertices);
        pin[1]=new Pin(vertices1);

        if(enableLine){
            // Square Point grid in which each cell holds the Point of its own row and column; it
            // is handed to Bresenham.findLine for every segment.
            Point[][] grid = new Point[MAP_GRID][MAP_GRID];
            // populating grid cells
            for (int r = 0; r < MAP_GRID; r++) {
                for (int c = 0; c < MAP_GRID; c++) {
                    grid[r][c] = new Point(r, c);
                }
            }

            // The three segments chain end to start, (0,1000) to (1500,1500) to (1000,1000) to
            // (800,1000), and are appended in that order so that dot index follows the path.
            List<Point> path1 = Bresenham.findLine(grid,0,1000,1500,1500);
            List<Point> path2 = Bresenham.findLine(grid, 1500,1500,1000, 1000);
            List<Point> path3= Bresenham.findLine(grid,1000,1000,800, 1000);

            line=new ArrayList<>();
            line.addAll(path1);
            line.addAll(path2);
            line.addAll(path3);

            // One Dot per path point, in path order, so the dash pattern in onDrawFrame walks
            // along the line.
            numberOfDots=line.size();
            dot=new Dot[line.size()];
            for (int i=0;i<line.size();i++) {
                dot[i]=new Dot(line.get(i));
            }
        }
    }

    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT |
                GL10.GL_DEPTH_BUFFER_BIT);

        gl.glLoadIdentity();        // reset the matrix to its default state

        // The fixed z of -5 keeps the map inside the 0.1 to 100 depth range set in
        // onSurfaceChanged; x and y come from setTranslation.
        gl.glTranslatef(mPosX , mPosY, -5.0f);

        // A z scale of 0 flattens everything onto one plane, so zoom only stretches x and y.
        gl.glScalef(sizeCoef, sizeCoef, 0.0f);

        // Tiles go first, then pins, then dots, so later items are drawn on top of the map.
        for(int i=0;i<NUMBER_OF_MAP_TILES;i++) {
            square[i].draw(gl);
        }

        if(enablePin){
            for (int i=0;i<2;i++) {
                pin[i].draw(gl);
            }
        }

        for (int i=0;i<numberOfDots;i++) {
            // With counter 8, dots 8–27 fall in dash 0 and are drawn, dots 28–47 fall in dash 1
            // and are skipped, and dots 48–67 are drawn again; dots below counter are not drawn in
            // that frame.
            int noOfDash=(i-counter)/DASH_LENGTH;

            if((i>=counter)&&(((noOfDash & 1 ))==0))
                dot[i].draw(gl);
        }
        // 36 still steps to 40, and 40 resets to 0, so the pattern moves through one full dash
        // plus one gap before it repeats.
        if(counter<=(DASH_LENGTH*2)-DASH_SPEED){
            counter+=DASH_SPEED;
        }else{
            counter=0;
        }

        // Reset the matrix
        gl.glLoadIdentity();

    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (height == 0) {
            height = 1;      // To prevent divide by zero
        }
        float aspect = (float) width / height;


        // Set the viewport (display area) to cover the entire window
        gl.glViewport(0, 0, width, height);

        // Setup perspective projection, with aspect ratio matches viewport
        gl.glMatrixMode(GL10.GL_PROJECTION); // Select projection matrix
        gl.glLoadIdentity();                 // Reset projection matrix

        // Use perspective projection
        GLU.gluPerspective(gl, 45, aspect, 0.1f, 100.f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);  // Select model-view matrix
        gl.glLoadIdentity();                 // Reset
    }

    /**
     * Runs each time the surface is created, so all textures are loaded here rather than in the
     * constructor; the third argument to each pin's loadGLTexture tells the two pins apart.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        for(int i=0;i<NUMBER_OF_MAP_TILES;i++) {
            square[i].loadGLTexture(gl, this.context);
        }

        pin[0].loadGLTexture(gl, this.context,0);
        pin[1].loadGLTexture(gl, this.context,1);


        for (int i=0;i<numberOfDots;i++) {
            dot[i].loadGLTexture(gl, this.context);
        }


        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Enable smooth shading of color
        gl.glShadeModel( GL10.GL_SMOOTH);

        gl.glClearColor(1.0f, 1.0f, 1.0f, 0.5f); // White Background

        // Depth buffer setup
        gl.glClearDepthf(1.0f);

        // Enables depth testing
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // The type of depth testing to do
        gl.glDepthFunc(GL10.GL_LEQUAL);

        // Really nice perspective calculations
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);

    }

    /**
     * Called on every pinch step; this stores the zoom and switches the pins on or off against
     * PIN_DISPLAY_THRESHOLD.
     */
    public void setCoef(float coef){
        this.sizeCoef=coef;
        if(this.sizeCoef>PIN_DISPLAY_THRESHOLD){
            this.enablePin=true;
        }else{
            this.enablePin=false;
        }
    }

    /**
     * The values arrive already in GL units, because the view divides its pixel offsets by
     * panScale.
     */
    public void setTranslation(float valX,float valY){
        this.mPosX=valX;
        this.mPosY=valY;
    }

}
