/*
 * Draws an overlay on a transparent SurfaceView: fairies placed at fixed horizontal and vertical
 * angles, a colored orb behind each one, a crosshair, and an instruction banner across the top.
 * The view owns one SunFaeriesAnimationThread. It starts that thread when the surface appears,
 * replaces it when a surface appears again, and joins it when the surface is destroyed. Other code
 * feeds the thread the viewing angles in degrees through setAzimuth and setVertical. On each frame
 * the thread turns every fairy's angles into pixel positions relative to those viewing angles,
 * decides whether a fairy is visible or under the crosshair, and draws from back to front.
 * isTargeted and getTargetedFairieID let callers read the crosshair result.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class composes the animation and instructions of the SunFaeries, specifically being the sunfaeries itself, an orb behind each of them, and a crosshair.</p>
 */
public class SunFaeriesAnimationView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Built in the constructor but started only in surfaceCreated, which swaps in a new thread
	 * once this one has already been started.
	 */
	private SunFaeriesAnimationThread animationThread = null;
	
	/**
	 * The context must be an Activity, because the display size is read through its window
	 * manager; any other Context fails the cast.
	 */
	public SunFaeriesAnimationView(Context context, Intent in) {
		super(context);
		
		SurfaceHolder surfaceHolder = getHolder();
		// A transparent format means the pixels cleared on each frame show whatever lies beneath
		// this surface.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		
		// These sizes only seed the thread; run() replaces them with the canvas size on every
		// frame that gets a canvas.
		int width = display.getWidth();
		int height = display.getHeight();
		
		animationThread = new SunFaeriesAnimationThread(surfaceHolder, context, new Handler(), width, height, in);
		
		setFocusable(true);
	}
	
	/**
	 * After a surface has been re-created this returns the replacement thread, so callers should
	 * fetch it again rather than keep an old reference.
	 */
	public SunFaeriesAnimationThread getThread() {
		return animationThread;
	}
	
	/**
	 * Size changes need no handling here, because run() copies the canvas width and height into
	 * screenX and screenY after each locked frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Thread.start() may be called only once per Thread object, so a surface created again
		// gets a new thread.
		if (animationThread.getState() != Thread.State.NEW) {
			// The replacement reuses the old size and Intent, so its constructor runs createFaerie
			// again and rebuilds the fairy and orb lists from the same extras.
			animationThread = new SunFaeriesAnimationThread(holder, getContext(), new Handler(),
					animationThread.screenX, animationThread.screenY, animationThread.intent);
		}
		animationThread.setRunning(true);
		animationThread.start();	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// This clears the flag and waits for the loop to finish its current frame and exit, so
		// the thread no longer touches the surface once this returns.
		animationThread.setRunning(false);
		try {
			animationThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt status, which is cleared when InterruptedException is thrown.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Each pass of the loop advances positions by the elapsed time and the current azimuth and
	 * vertical values, then draws. The public setters and getters are how other code supplies the
	 * angles and reads the targeting result.
	 */
	public class SunFaeriesAnimationThread extends Thread {
		
		/** Handle to the surface manager object we interact with */
		private SurfaceHolder surfaceHolder;
		
		/**
		 * Used only during construction, for the font asset and for the drawable resources loaded
		 * by the crosshair and createFaerie.
		 */
		private Context context;
		
		/** The UNIX time of the last time the screen was updated*/
		private long previousTime;
		
		/** The UNIX time of the current frame; the elapsed time is derived from this */
		private long currentTime;
		
		/**
		 * White, centred, anti-aliased banner text at size 50 in the asset font.
		 */
		private Paint textPaint = new Paint();
		
		/**
		 * Fills the red banner behind the instruction text.
		 */
		private Paint backgroundPaint = new Paint();
		
		/** Flag to notify canvas is running */
		private boolean threadRunning = true;
		
		/**
		 * Drawing size in pixels. It starts as the display size, is overwritten from each locked
		 * canvas, and also scales degrees into pixels in updateFaerieLocations.
		 */
		private int screenX;
		
		private int screenY;
		
		public double orientationDegreeX = 90;
		
		public double orientationDegreeY = 0;
		
		/** A list of {@link SunFairiesCaptureObject} that holds the sunfairies's information*/
		private List<SunFairiesCaptureObject> captureObjectList;
		
		/**
		 * Parallel to captureObjectList: orb i is drawn at the position of fairy i, so both lists
		 * must keep the same order and length.
		 */
		private List<SunFairiesOrb> orbList;
		
		/**
		 * True when at least one fairy lies inside the 50-degree half-window on both axes; it
		 * selects the middle banner text.
		 */
		private boolean isInScreen = false;
		
		/**
		 * True when a fairy lies inside the narrower crosshair window; it outranks isInScreen when
		 * the banner text is chosen.
		 */
		private boolean isTargeted = false;
		
		private SunFairiesCrosshair crosshair;
		
		/**
		 * Horizontal viewing angle in degrees, compared with each fairy's degreeX; the window
		 * arithmetic assumes values from 0 to 360.
		 */
		private float azimuth;
		
		/**
		 * Vertical viewing angle in degrees, compared with each fairy's degreeY under the same 0
		 * to 360 assumption.
		 */
		private float vertical;
		
		/**
		 * Index in captureObjectList of the first fairy found under the crosshair. It keeps its
		 * last value when nothing is targeted.
		 */
		private int targetedFairieID = 0;

		private String temp = "";
		
		@Override
		public void run() {
			while ( threadRunning ) {
				Canvas c = new Canvas();
				try {
					// lockCanvas returns null while the surface is unavailable. The frame is then not
					// drawn, and the finally block skips unlockCanvasAndPost, which may only follow a
					// successful lock.
					c = surfaceHolder.lockCanvas(null);
					// updateLocations runs even when no canvas was obtained, so the elapsed time
					// and the flags keep advancing while nothing is drawn.
					synchronized (surfaceHolder) {
						updateLocations();	
						if (c != null) doDraw(c);
					}
				} finally {
					if ( c != null ) {
						// Reads the real drawing size back, so later frames use the canvas
						// dimensions instead of the display size given at construction.
						screenX = c.getWidth();
						screenY = c.getHeight();
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
		
		private void doDraw(Canvas c) {
			// CLEAR mode sets every pixel to full transparency, wiping the previous frame instead
			// of blending the new one over it.
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawObjects(c);
			previousTime = currentTime;
		}
		
		/**
		 * Sets up the paints and the crosshair, then creates the fairies. The intent is stored
		 * first because createFaerie reads its extras.
		 */
		public SunFaeriesAnimationThread(SurfaceHolder surfaceHolder, Context context, Handler handler, int width, int height, Intent in) {
			this.surfaceHolder = surfaceHolder;
			this.context = context;
			this.intent = in;
			
			backgroundPaint.setStrokeWidth(0);
			backgroundPaint.setColor(Color.rgb(211, 38, 38));
			

			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Snippet.ttf");
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(50);
			textPaint.setTypeface(tf);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			
			this.initializeScreenDimensions(width, height);
			this.captureObjectList = new ArrayList<SunFairiesCaptureObject>();
			this.orbList = new ArrayList<SunFairiesOrb>();	
			this.crosshair = new SunFairiesCrosshair(R.drawable.sunfaeries_crosshair, context.getResources(), width, height);
			
			this.createFaerie();			
		}
		
		private void initializeScreenDimensions(int width, int height) {
			this.screenX = width;
			this.screenY = height;
		}
		
		/**
		 * The call order sets the layering: orbs first so they sit behind the fairies, then the
		 * crosshair, and the banner last so it covers anything in the top tenth.
		 */
		private void drawObjects(Canvas c) {
			this.drawOrb(c);
			this.drawFairies(c);
			this.drawCrosshair(c);
			this.drawInstructions(c);
			previousTime = currentTime;
		}
		
		private void drawFairies(Canvas c) {
		    for ( SunFairiesCaptureObject sunfariesCaptureObject: this.captureObjectList ) {
		    	c.drawBitmap(sunfariesCaptureObject.getImage(), sunfariesCaptureObject.getPositionX(), sunfariesCaptureObject.getPositionY(), sunfariesCaptureObject.getPaint());
		    }
		}
		
		private void drawCrosshair(Canvas c) {
			c.drawBitmap(this.crosshair.getImage(), this.crosshair.getPositionX(), this.crosshair.getPositionY(), this.crosshair.getPaint());
		}
		
		private void drawOrb(Canvas c) {
		    // Loops over the fairy count and reads orbList with the same index, so orbList must be
		    // at least as long. Each orb bitmap uses its fairy's coordinates.
		    for ( int i = 0; i < this.captureObjectList.size(); i++ ) {
		     	c.drawBitmap(this.orbList.get(i).getImage(), this.captureObjectList.get(i).getPositionX(), this.captureObjectList.get(i).getPositionY(), this.orbList.get(i).getPaint());
		    }
		}
		
		private void drawInstructions(Canvas c) {
			// The banner covers the top tenth of the screen; for example, at 1920 pixels high it
			// spans y 0 to 192.
			c.drawRect(0, 0, screenX, screenY/10, backgroundPaint);
			// Priority of the messages: targeted, then visible, then the default prompt.
			if ( isTargeted ) {
				// Using screenY/20 minus half of (descent + ascent) as the baseline centres the
				// glyphs in the banner, since ascent is negative and their midpoint sits that far
				// from the baseline.
				c.drawText("Swing to Catch", screenX/2, (screenY/20)-((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
			} else if ( isInScreen ) {
				c.drawText("Target the Sunfairie", screenX/2, (screenY/20)-((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
			} else {
				c.drawText("Look Around", screenX/2, (screenY/20)-((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
			}
		}
		
		/**
		 * Clearing the flag ends run() after its current frame. A finished thread cannot be
		 * started again, which is why surfaceCreated builds a new one.
		 */
		public void setRunning(boolean run) {
			threadRunning = run;
		}
		
		/**
		 * Measures the milliseconds since the previous update, advances orbs and fairies by that
		 * amount, then recomputes the crosshair result. Storing previousTime here makes the next
		 * frame measure from this one.
		 */
		private void updateLocations() {
			currentTime = System.currentTimeMillis();
			int timeFrame = (int) (currentTime - previousTime);
			this.updateFaerieLocations(timeFrame);
			this.updateCrosshairStatus();
			
			previousTime = currentTime;
		}
		
		/**
		 * Works in three passes: the orbs get the elapsed time, then each fairy gets pixel
		 * coordinates from how far its angles lie from azimuth and vertical, then a second pass
		 * over the fairies sets isInScreen.
		 */
		private void updateFaerieLocations(int timeFrame) {
		    for ( SunFairiesOrb orb: this.orbList ) {
		    	orb.addDeltaTime(timeFrame);
		    }
			for ( SunFairiesCaptureObject sunfariesCaptureObject: this.captureObjectList ) {
				sunfariesCaptureObject.addDeltaTime(timeFrame);
				
				// Pixels per degree, one eightieth of the screen with truncation. For example,
				// 1080 wide gives 13, so the 50-degree half-window spans 650 pixels from the
				// centre, more than half the width.
				int multiplierX = screenX/80;
				int multiplierY = screenY/80;
				boolean affectedByX = false;
				boolean affectedByY = false;
				boolean alternateX = false;
				boolean alternateY = false;
				boolean rangeAlternateX = false;
				boolean rangeAlternateY = false;
				
				// Half-width of the visible window in degrees. The tests below against 310 use 360
				// minus this value.
				int halfScreenInDegree = 50;
				
				// The visible window is azimuth plus or minus 50 degrees. minAngle holds the lower
				// edge and maxAngle the upper edge. When the window crosses 0/360 it wraps:
				// azimuth 20 gives minAngle 330 and maxAngle 70, and rangeAlternateX switches to
				// the outside test below.
				int minAngle = (int)(azimuth - halfScreenInDegree);
				if ( minAngle < 0 ) {
					minAngle += 360;
					rangeAlternateX = true;
				}
				int maxAngle = (int)(azimuth + halfScreenInDegree);
				if ( maxAngle > 360 ) {
					maxAngle -= 360;
					rangeAlternateX = true;
				}
				
				if ( rangeAlternateX ) {
					// In the wrapped case the window is both ends of the circle: with minAngle 330
					// and maxAngle 70, degreeX 350 and 10 both match, while 200 does not.
					if (sunfariesCaptureObject.getDegreeX() < maxAngle || (sunfariesCaptureObject.getDegreeX() > minAngle) ) {
						affectedByX = true;
					} else if (sunfariesCaptureObject.getDegreeX() > minAngle) {
						affectedByX = true;
					} else if (sunfariesCaptureObject.getDegreeX() < maxAngle) {
						affectedByX = true;
					}
				} else {
					if ( (sunfariesCaptureObject.getDegreeX() > minAngle) && (sunfariesCaptureObject.getDegreeX() < maxAngle) ) {
						affectedByX = true;
					}
				}
				
				if ( affectedByX ) {
					// The view is near 0 and the fairy near 360, so the short way crosses 0. For
					// example, azimuth 10 and degreeX 350 give a difference of 20, and on a
					// 1080-wide screen x = 540 - 20*13 = 280, left of centre.
					if ( azimuth < halfScreenInDegree ) {
						if ( sunfariesCaptureObject.getDegreeX() > 310 ) {
							int difference = (int) (360 - sunfariesCaptureObject.getDegreeX() + azimuth);
							int newPositionX = (int)( (0.5*screenX) - (difference * multiplierX) );
							sunfariesCaptureObject.updatePositionX(newPositionX);
						} else {
							alternateX = true;
						}
					} else if ( azimuth > 310 ) {
						if ( sunfariesCaptureObject.getDegreeX() < halfScreenInDegree ) {
							int difference = (int) (sunfariesCaptureObject.getDegreeX() + (360 - azimuth));
							int newPositionX = (int)( (0.5*screenX) + (difference * multiplierX) );
							sunfariesCaptureObject.updatePositionX(newPositionX);
						} else {
							alternateX = true;
						}
					} else {
						alternateX = true;
					}
				} else {
					// Outside the window the fairy is placed three screen widths to the right,
					// entirely off the canvas.
					int newX = 3 * screenX;
					sunfariesCaptureObject.updatePositionX(newX);
				}

				// Direct case without wrap: a larger angle than the view moves the fairy right by
				// the difference times multiplierX, and a smaller one moves it left. For example,
				// azimuth 100 and degreeX 130 give 540 + 30*13 = 930.
				if ( alternateX ) {
					if ( sunfariesCaptureObject.getDegreeX() > azimuth ) {
						int difference = (int) (sunfariesCaptureObject.getDegreeX() - azimuth);
						int newPositionX = (int)( (0.5*screenX) + (difference * multiplierX) );
						sunfariesCaptureObject.updatePositionX(newPositionX);
					} else {
						int difference = (int) (azimuth - sunfariesCaptureObject.getDegreeX());
						int newPositionX = (int)( (0.5*screenX) - (difference * multiplierX) );
						sunfariesCaptureObject.updatePositionX(newPositionX);
					}
				}
				
				// The vertical axis repeats the horizontal steps with vertical and degreeY, but
				// the sign is reversed: larger angles move the fairy up, toward smaller y.
				minAngle = (int)(vertical - halfScreenInDegree);
				if ( minAngle < 0 ) {
					minAngle += 360;
					rangeAlternateY = true;
				}
				maxAngle = (int)(vertical + halfScreenInDegree);
				if ( maxAngle > 360 ) {
					maxAngle -= 360;
					rangeAlternateY = true;
				}

				if ( rangeAlternateY ) {
					if (sunfariesCaptureObject.getDegreeY() < maxAngle || (sunfariesCaptureObject.getDegreeY() > minAngle) ) {
						affectedByY = true;
					} else if (sunfariesCaptureObject.getDegreeY() > minAngle) {
						affectedByY = true;
					} else if (sunfariesCaptureObject.getDegreeY() < maxAngle) {
						affectedByY = true;
					}
				} else {
					if ( (sunfariesCaptureObject.getDegreeY() > minAngle) && (sunfariesCaptureObject.getDegreeY() < maxAngle) ) {
						affectedByY = true;
					}
				}
				
				if ( affectedByY ) {
					if ( vertical < halfScreenInDegree ) {
						if ( sunfariesCaptureObject.getDegreeY() > 310 ) {
							int difference = (int) (360 - sunfariesCaptureObject.getDegreeY() + vertical);
							int newPositionY = (int)( (0.5*screenY) + (difference * multiplierY) );
							sunfariesCaptureObject.updatePositionY(newPositionY);
						} else {
							alternateY = true;
						}
					} else if ( vertical > 310 ) {
						if ( sunfariesCaptureObject.getDegreeY() < halfScreenInDegree ) {
							int difference = (int) (sunfariesCaptureObject.getDegreeY() + (360 - vertical));
							int newPositionY = (int)( (0.5*screenY) - (difference * multiplierY) );
							sunfariesCaptureObject.updatePositionY(newPositionY);
						} else {
							alternateY = true;
						}
					} else {
						alternateY = true;
					}
				} else {
					// Outside the vertical window the fairy is placed three screen heights down,
					// off the canvas.
					int newY = 3 * screenY;
					sunfariesCaptureObject.updatePositionY(newY);
				}

				if ( alternateY ) {
					if ( sunfariesCaptureObject.getDegreeY() > vertical ) {
						int difference = (int) (sunfariesCaptureObject.getDegreeY() - vertical);
						int newPositionY = (int)( (0.5*screenY) - (difference * multiplierY) );
						sunfariesCaptureObject.updatePositionY(newPositionY);
					} else {
						int difference = (int) (vertical - sunfariesCaptureObject.getDegreeY());
						int newPositionY = (int)( (0.5*screenY) + (difference * multiplierY) );
						sunfariesCaptureObject.updatePositionY(newPositionY);
					}
				}
				
			}
			
			// Repeats the 50-degree window tests only to decide visibility. isInScreen becomes
			// true at the first fairy inside on both axes and false when none is. With an empty
			// list it keeps its previous value.
			for ( SunFairiesCaptureObject sunfariesCaptureObject: this.captureObjectList ) {
				sunfariesCaptureObject.addDeltaTime(timeFrame);
				
				boolean affectedByX = false;
				boolean affectedByY = false;
				boolean rangeAlternateX = false;
				boolean rangeAlternateY = false;
				
				int halfScreenInDegree = 50;
				int minAngle = (int)(azimuth - halfScreenInDegree);
				if ( minAngle < 0 ) {
					minAngle += 360;
					rangeAlternateX = true;
				}
				int maxAngle = (int)(azimuth + halfScreenInDegree);
				if ( maxAngle > 360 ) {
					maxAngle -= 360;
					rangeAlternateX = true;
				}
				
				if ( rangeAlternateX ) {
					if (sunfariesCaptureObject.getDegreeX() < maxAngle || (sunfariesCaptureObject.getDegreeX() > minAngle) ) {
						affectedByX = true;
					} else if (sunfariesCaptureObject.getDegreeX() > minAngle) {
						affectedByX = true;
					} else if (sunfariesCaptureObject.getDegreeX() < maxAngle) {
						affectedByX = true;
					}
				} else {
					if ( (sunfariesCaptureObject.getDegreeX() > minAngle) && (sunfariesCaptureObject.getDegreeX() < maxAngle) ) {
						affectedByX = true;
					}
				}
				
				minAngle = (int)(vertical - halfScreenInDegree);
				if ( minAngle < 0 ) {
					minAngle += 360;
					rangeAlternateY = true;
				}
				maxAngle = (int)(vertical + halfScreenInDegree);
				if ( maxAngle > 360 ) {
					maxAngle -= 360;
					rangeAlternateY = true;
				}

				if ( rangeAlternateY ) {
					if (sunfariesCaptureObject.getDegreeY() < maxAngle || (sunfariesCaptureObject.getDegreeY() > minAngle) ) {
						affectedByY = true;
					} else if (sunfariesCaptureObject.getDegreeY() > minAngle) {
						affectedByY = true;
					} else if (sunfariesCaptureObject.getDegreeY() < maxAngle) {
						affectedByY = true;
					}
				} else {
					if ( (sunfariesCaptureObject.getDegreeY() > minAngle) && (sunfariesCaptureObject.getDegreeY() < maxAngle) ) {
						affectedByY = true;
					}
				}
				
				if ( (affectedByY==true) && (affectedByX==true) ) {
					isInScreen = true;
					break;
				} else {
					isInScreen = false;
				}	
				
			}		
		}
		
		/**
		 * Uses the same wrap-aware test as above, narrowed to 20 degrees horizontally and 12
		 * degrees vertically around the view. The first fairy inside wins: its index is stored and
		 * the crosshair is switched on target. With an empty list nothing changes.
		 */
		private void updateCrosshairStatus() {
			for ( int i = 0; i < this.captureObjectList.size(); i++ ) {
				boolean affectedByX = false;
				boolean affectedByY = false;
				boolean rangeAlternateX = false;
				boolean rangeAlternateY = false;
				
				// For example, azimuth 5 gives minAngle 345 and maxAngle 25, so a fairy at degreeX
				// 350 or 20 can be targeted but one at 30 cannot.
				int halfScreenInDegreeX = 20;
				int halfScreenInDegreeY = 12;
				int minAngle = (int)(azimuth - halfScreenInDegreeX);
				if ( minAngle < 0 ) {
					minAngle += 360;
					rangeAlternateX = true;
				}
				int maxAngle = (int)(azimuth + halfScreenInDegreeX);
				if ( maxAngle > 360 ) {
					maxAngle -= 360;
					rangeAlternateX = true;
				}
				
				if ( rangeAlternateX ) {
					if (this.captureObjectList.get(i).getDegreeX() < maxAngle || (this.captureObjectList.get(i).getDegreeX() > minAngle) ) {
						affectedByX = true;
					} else if (this.captureObjectList.get(i).getDegreeX() > minAngle) {
						affectedByX = true;
					} else if (this.captureObjectList.get(i).getDegreeX() < maxAngle) {
						affectedByX = true;
					}
				} else {
					if ( (this.captureObjectList.get(i).getDegreeX() > minAngle) && (this.captureObjectList.get(i).getDegreeX() < maxAngle) ) {
						affectedByX = true;
					}
				}
				
				minAngle = (int)(vertical - halfScreenInDegreeY);
				if ( minAngle < 0 ) {
					minAngle += 360;
					rangeAlternateY = true;
				}
				maxAngle = (int)(vertical + halfScreenInDegreeY);
				if ( maxAngle > 360 ) {
					maxAngle -= 360;
					rangeAlternateY = true;
				}

				if ( rangeAlternateY ) {
					if (this.captureObjectList.get(i).getDegreeY() < maxAngle || (this.captureObjectList.get(i).getDegreeY() > minAngle) ) {
						affectedByY = true;
					} else if (this.captureObjectList.get(i).getDegreeY() > minAngle) {
						affectedByY = true;
					} else if (this.captureObjectList.get(i).getDegreeY() < maxAngle) {
						affectedByY = true;
					}
				} else {
					if ( (this.captureObjectList.get(i).getDegreeY() > minAngle) && (this.captureObjectList.get(i).getDegreeY() < maxAngle) ) {
						affectedByY = true;
					}
				}	
				
				if ( (affectedByY==true) && (affectedByX==true) ) {
					isTargeted = true;
					targetedFairieID = i;
					crosshair.setIsOnTarget(true);
					break;
				} else {
					isTargeted = false;
					crosshair.setIsOnTarget(false);
				}	
			}
		}
		
		/**
		 * Registers frame bitmaps on the SunFairiesCaptureObject and SunFairiesOrb classes through
		 * static calls, with each set beginning with its create call and followed by add calls in
		 * frame order. It then builds one fairy and one orb per requested fairy.
		 */
		private void createFaerie() {
			SunFairiesCaptureObject.createObjectImage(R.drawable.sunfairies_0, context.getResources());
			SunFairiesCaptureObject.addObjectImage(R.drawable.sunfairies_1, context.getResources());
			SunFairiesCaptureObject.addObjectImage(R.drawable.sunfairies_2, context.getResources());
			SunFairiesCaptureObject.addObjectImage(R.drawable.sunfairies_3, context.getResources());
			SunFairiesCaptureObject.addObjectImage(R.drawable.sunfairies_4, context.getResources());
			SunFairiesCaptureObject.addObjectImage(R.drawable.sunfairies_5, context.getResources());
			SunFairiesCaptureObject.addObjectImage(R.drawable.sunfairies_6, context.getResources());
			
			SunFairiesCaptureObject.createObjectImageInversed(R.drawable.sunfairies_7, context.getResources());
			SunFairiesCaptureObject.addObjectImageInversed(R.drawable.sunfairies_8, context.getResources());
			SunFairiesCaptureObject.addObjectImageInversed(R.drawable.sunfairies_9, context.getResources());
			SunFairiesCaptureObject.addObjectImageInversed(R.drawable.sunfairies_10, context.getResources());
			SunFairiesCaptureObject.addObjectImageInversed(R.drawable.sunfairies_11, context.getResources());
			SunFairiesCaptureObject.addObjectImageInversed(R.drawable.sunfairies_12, context.getResources());
			SunFairiesCaptureObject.addObjectImageInversed(R.drawable.sunfairies_13, context.getResources());
			
			SunFairiesOrb.createObjectImage(R.drawable.sunfairies_orb_0, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_1, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_2, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_3, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_4, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_5, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_6, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_7, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_8, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_9, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_10, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_11, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_12, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_13, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_14, context.getResources());
			SunFairiesOrb.addObjectImage(R.drawable.sunfairies_orb_15, context.getResources());
			
			// The extra must be positive: with the default 0, the division on the next line throws
			// ArithmeticException.
			int count = intent.getIntExtra("sunfairies_numberOfFairies", 0);
			// Half the spacing between fairies, in whole degrees. For example, count 3 gives 60,
			// and count 7 gives 25 because of integer division.
			int angle = 360/(count*2);
			
			for(int i = 0 ; i < count ; i++){
				// Fairy i is built with the angle pair 2i*angle and (2i+1)*angle. With count 3
				// that gives (0, 60), (120, 180) and (240, 300), spreading the fairies around the
				// circle.
				SunFairiesCaptureObject captureObject = new SunFairiesCaptureObject(screenX, screenY, ((angle*(i*2+1))-angle-0), (angle*(i*2+1)-0));
				// Even-indexed fairies are flagged inversed and odd ones are not, so the flag
				// alternates along the list.
				if(i % 2 == 0)
					 captureObject.isInversed = true;
				else
					captureObject.isInversed = false;
				captureObjectList.add(captureObject);	
				
				// Orb i takes its color string from the extra with the same index, which keeps
				// orbList parallel to captureObjectList.
				SunFairiesOrb orb = new SunFairiesOrb(screenX, screenY, intent.getStringExtra("sunfairies_"+i+"_sunfairie_Color"));
				orbList.add(orb);
			} 
		}
		
		/**
		 * Its null initializer runs before the constructor body, so this later declaration does
		 * not undo the assignment that createFaerie relies on.
		 */
		private Intent intent = null;
		
		/**
		 * The new value is used by the next frame's position and crosshair passes.
		 */
		public void setAzimuth(float azimuth) {
			this.azimuth = azimuth;
		}
		
		public void setVertical(float vertical) {
			this.vertical = vertical;
		}
		
		public void setOrientation(double orientationDegreeX, double orientationDegreeY) {
			this.orientationDegreeX = orientationDegreeX;
			this.orientationDegreeY = orientationDegreeY;
		}

		/**
		 * Reflects the crosshair test from the most recent frame.
		 */
		public boolean isTargeted() {
			return isTargeted;
		}

		public void setDebugString(String mString) {
			temp = mString;
		}

		/**
		 * Meaningful only while isTargeted() is true. Otherwise it holds the last targeted index,
		 * or 0 if nothing has been targeted yet.
		 */
		public int getTargetedFairieID() {
			return targetedFairieID;
		}
	}	
}
