/*
 * Draws a see-through overlay in which three fairies, fixed at angle positions, are projected onto
 * the screen from the current azimuth and vertical angles, with an orb under each fairy, a
 * crosshair and a one-line prompt banner. The view owns a drawing thread: it builds the thread in
 * its constructor, starts it when the surface is created, and stops and joins it when the surface
 * is destroyed. Each frame, the thread locks the canvas and, under the holder's lock, recomputes
 * fairy positions and the in-view and targeted flags. It then clears the canvas and redraws orbs,
 * fairies, crosshair and banner in that order. Angles come in through setAzimuth and setVertical,
 * and callers read the result through isTargeted and getTargetedFairieID.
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
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SurfaceHolder callback, so the thread's life follows the surface: nothing runs
 * before surfaceCreated, and drawing stops before surfaceDestroyed returns.
 */
public class SunFairiesAnimationView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Holds one thread at a time. The field is replaced when a surface is created again, so
     * getThread() can return a different object after a destroy and create cycle.
     */
    private SunFairiesAnimationThread animationThread = null;

    /**
     * The context must be an Activity, because it is cast to one to read the display size. The
     * intent is only handed on to the thread.
     */
    public SunFairiesAnimationView(Context context, Intent _intent) {
        super(context);

        // Register our interest in hearing about changes to our surface.
        SurfaceHolder holder = getHolder();
        // added this to support the creation of a transparent surfaceview
		holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);

        // These sizes are only starting values; the thread overwrites them with the canvas size
        // after each posted frame.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        // create thread only; it's started in surfaceCreated()
        animationThread = new SunFairiesAnimationThread(holder, context, new Handler(), width, height, _intent);

        setFocusable(true); // make sure we get key events
    }

    /**
     * Fetches the animation thread corresponding to this view.
     *
     * @return the animation thread
     */
    public SunFairiesAnimationThread getThread() {
        // Callers should fetch the thread again after the surface is recreated rather than keep
        // this reference, since surfaceCreated may swap it for a new one.
        return animationThread;
    }

    /**
     * Size changes need no handling here, because run() reads the canvas width and height after
     * every frame.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        Log.e("SunFairiesAnimationView", "surfaceCreated");
        // A Thread can be started only once, so a surface created again gets a new thread.
        if (animationThread.getState() != Thread.State.NEW) {
            // The replacement reuses the old thread's last canvas size and its intent. Its
            // constructor reloads the images and builds fresh fairy and orb lists, so positions
            // and targeting start over.
            animationThread = new SunFairiesAnimationThread(holder, getContext(), new Handler(),
                    animationThread.screenX, animationThread.screenY, animationThread.intent);
        }
        // The loop flag is set just before start(), so run() enters its loop whether the thread is
        // the first one or a replacement.
        animationThread.setRunning(true);
        animationThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // tell the thread to stop drawing
        Log.e("SunFairiesAnimationView", "surfaceDestroyed");

        // This clears the loop flag and waits for the thread to finish its current frame and leave
        // run(), so it no longer touches the surface once this returns.
        animationThread.setRunning(false);
        try {
            // Blocks the calling thread until run() returns. If the wait is interrupted, the
            // interrupt status is restored and the method returns without waiting further.
            animationThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //------------------------------------------------------------------------------------------
    // Animation Thread
    //------------------------------------------------------------------------------------------
    public class SunFairiesAnimationThread extends Thread {
        private Paint textPaint = new Paint();
        private Paint backgroundPaint = new Paint();
        /**
         * Loop condition for run(). The view's callbacks write it through setRunning, and run()
         * reads it once per frame.
         */
        private boolean threadRunning = true;

        //Screen dimensions
        private int screenX;
        /**
         * Start as the display size and are overwritten with the canvas size after each frame. All
         * projection maths and the banner layout use them.
         */
        private int screenY;

        /**
         * Index into captureObjectList of the fairy last matched by updateCrosshairStatus. It
         * keeps its old value when nothing is targeted.
         */
        private int targetedFairieID;

        /**
         * Parallel to orbList: drawOrb pairs entries by index, so both lists must keep the same
         * length, as createFairie ensures by adding one orb per fairy.
         */
        private List<SunFairiesCaptureObject> captureObjectList;
        private List<SunFairiesOrb> orbList; //special effect below fairies
        private SunFairiesCrosshair crosshair;

        /**
         * Current view direction in degrees. The window checks treat both values as points on a 0
         * to 360 circle and wrap their bounds to match.
         */
        private float azimuth;
        private float vertical;
        public double orientationDegreeX = 90;
        public double orientationDegreeY = 0;

        private SurfaceHolder surfaceHolder;
        private Context context;
        /**
         * Set by the second pass in updateFairieLocations and read by drawInstructions to choose
         * the prompt.
         */
        private boolean isInScreen = false;
        private boolean isTargeted = false;

        /**
         * Millisecond timestamps that give each update the time elapsed since the previous one.
         */
        private long previousTime;
        private long currentTime;

        private String temp = "";
        private Intent intent = null;

        /**
         * Runs on the caller's thread, so font and image loading in createFairie finish before
         * start() is called.
         */
        public SunFairiesAnimationThread(SurfaceHolder holder, Context context,
                                         Handler handler,
                                         int screenX, int screenY,
                                         Intent _intent) {
            this.surfaceHolder = holder;
            this.context = context;
            this.intent = _intent;

            backgroundPaint.setStrokeWidth(0);
            backgroundPaint.setColor(Color.rgb(211,38,38));

            // New text paint (using customized font)
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Snippet.ttf");
            textPaint.setColor(Color.WHITE);
            // Text size is in raw pixels, so the banner text does not scale with screen density.
            textPaint.setTextSize(50);
            textPaint.setTypeface(tf);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);

            initializeScreenDimensions(screenX, screenY);

            captureObjectList = new ArrayList<SunFairiesCaptureObject>();
            orbList = new ArrayList<SunFairiesOrb>();
            // The crosshair gets the starting display size. It is not told when run() later
            // changes screenX and screenY.
            crosshair = new SunFairiesCrosshair(R.drawable.sunfairies_crosshair, context.getResources(), screenX, screenY);

            // Must come after the two lists are created, since it fills them.
            createFairie();
        }

        private void initializeScreenDimensions(int width, int height) {
            screenX = width;
            screenY = height;
        }

        @Override
        public void run() {
            //Core of animation
            while (threadRunning) {
                // The new Canvas is only a placeholder that lockCanvas replaces. When lockCanvas
                // returns null, positions are still updated but nothing is drawn.
                Canvas canvas = new Canvas();
                try {
                    canvas = surfaceHolder.lockCanvas(null);
                    // Updating and drawing under the holder's lock keeps fairy state and the drawn
                    // frame consistent for any code that synchronizes on the same holder.
                    synchronized (surfaceHolder) {
                        updateLocations();
                        if (canvas != null) doDraw(canvas);
                    }
                } finally {
                    // Unlocking in finally posts the frame even if an update or draw throws, so
                    // the surface is not left locked. The canvas size read here feeds the next
                    // frame's projection.
                    if (canvas != null) {
                        screenX = canvas.getWidth();
                        screenY = canvas.getHeight();
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        /**
         * Clearing the flag ends the loop after the frame in progress, which is what
         * surfaceDestroyed waits for with join().
         */
        public void setRunning(boolean running) {
            threadRunning = running;
        }

        //Update fairie current position based on step values and time passed
        private void updateLocations() {
            // Elapsed time runs from the previous update, so at 60 frames a second timeDiff is
            // about 16 ms.
            currentTime = System.currentTimeMillis();
            int timeDiff = (int) (currentTime - previousTime);
            // Positions are updated before targeting. Both read only the angles and degree values,
            // so neither depends on the other's results.
            updateFairieLocations(timeDiff);
            updateCrosshairStatus();
            previousTime = currentTime;
        }

        /**
         * Maps each fairy's degrees to pixels around screen centre, at screen size divided by 80
         * pixels per degree, within 50 degrees either side of the view direction. Fairies outside
         * that window are parked at three times the screen size. A second pass then sets
         * isInScreen.
         */
        private void updateFairieLocations(int timeDiff) {
            //Update orb animation time
            for (SunFairiesOrb orb: orbList) {
                orb.addDeltaTime(timeDiff);
            }

            // Handle stationary sunfairies movements
            for (SunFairiesCaptureObject captureObj: captureObjectList) {
                captureObj.addDeltaTime(timeDiff);

                boolean inRangeX = false;
                boolean inRangeY = false;
                boolean rangeAlternateX = false;
                boolean alternateX = false;
                boolean alternateY = false;
                boolean rangeAlternateY = false;
                // Integer division: a 1080-wide screen gives 13 pixels per degree, so 50 degrees
                // off centre is 650 pixels, past either edge. A screen narrower than 80 pixels
                // gives 0 and stacks every fairy at the centre.
                int multiplierX = screenX/80;
                int multiplierY = screenY/80;
                int deltaX = 50;
                int deltaY = 50;

                //Initial check if in range X
                int min1X = (int) (azimuth - deltaX);
                // When the window crosses 0 or 360, the bound is wrapped back onto the circle and
                // rangeAlternateX switches the test from "between" to "outside the gap". Azimuth
                // 20 gives min1X 330 and max1X 70.
                if (min1X < 0) {
                    min1X += 360;
                    rangeAlternateX = true;
                }
                int max1X = (int) (azimuth + deltaX);
                if (max1X > 360) {
                    max1X -= 360;
                    rangeAlternateX = true;
                }

                if (rangeAlternateX) {
                    // With a wrapped window, a degree counts if it is below max1X or above min1X.
                    // With bounds 330 and 70, degrees 350 and 40 pass, while 200 fails.
                    if (captureObj.getDegreeX() < max1X || captureObj.getDegreeX() > min1X || captureObj.getDegreeX() > min1X || captureObj.getDegreeX() < max1X)
                        inRangeX = true;
                } else {
                    // Bounds are exclusive: with azimuth 100, degrees 50 and 150 both fall
                    // outside.
                    if (captureObj.getDegreeX() > min1X && captureObj.getDegreeX() < max1X) {
                        inRangeX = true;
                    }
                }

                int differenceX;
                int newPositionX;

                // A fairy in range is placed by one of the seam branches, or through alternateX by
                // the plain difference, always as an offset from screen centre.
                if (inRangeX) {
                    // Near 0 degrees, a fairy above 310 is just across the seam, so its offset is
                    // counted through 0. Azimuth 10 and degree 350 give differenceX 20; at screenX 1080
                    // that is 540 - 20*13 = 280, left of centre.
                    if (azimuth < deltaX) {
                        if (captureObj.getDegreeX() > 310) {
                            differenceX = (int) (360 - captureObj.getDegreeX() + azimuth);
                            newPositionX = (int) ((0.5 * screenX) - (differenceX * multiplierX));
                            captureObj.updatePositionX(newPositionX);
                        } else {
                            // Azimuth is near 0, but the fairy lies on the same side of the seam,
                            // so the plain difference below gives the right offset.
                            alternateX = true;
                        }
                    } else if (azimuth > 310) {
                        // Near 360 degrees, a fairy below deltaX is just across the seam on the
                        // right. Azimuth 350 and degree 10 give differenceX 20, so x = 540 + 260 = 800.
                        if (captureObj.getDegreeX() < deltaX) {
                            differenceX = (int) (captureObj.getDegreeX() + (360 - azimuth));
                            newPositionX = (int) ((0.5 * screenX) + (differenceX * multiplierX));
                            captureObj.updatePositionX(newPositionX);
                        } else {
                            alternateX = true;
                        }
                    } else {
                        alternateX = true;
                    }

                } else {
                    //Not in range render to out of screen
                    newPositionX = screenX * 3;
                    // Three screen widths to the right puts the bitmap's left edge past the
                    // canvas, so nothing of it is drawn.
                    captureObj.updatePositionX(newPositionX);
                }

                // alternateX is set when no seam crossing applies. The plain degree difference is
                // used, and a fairy with a larger degree than the azimuth is drawn right of
                // centre.
                if (alternateX) {
                    // Azimuth 100 and degree 120 give differenceX 20, so at screenX 1080 x = 540 +
                    // 260 = 800.
                    if (captureObj.getDegreeX() > azimuth) {
                        differenceX = (int) (captureObj.getDegreeX() - azimuth);
                        newPositionX = (int) ((0.5 * screenX) + (differenceX * multiplierX));
                        captureObj.updatePositionX(newPositionX);
                    } else {
                        differenceX = (int) (azimuth - captureObj.getDegreeX());
                        newPositionX = (int) ((0.5 * screenX) - (differenceX * multiplierX));
                        captureObj.updatePositionX(newPositionX);
                    }
                }

                //Initial check if in range Y
                int min1Y = (int) (vertical - deltaY);
                // Same wrapping and range rule as the horizontal check, applied to the vertical
                // angle.
                if (min1Y < 0) {
                    min1Y += 360;
                    rangeAlternateY = true;
                }
                int max1Y = (int) (vertical + deltaY);
                if (max1Y > 360) {
                    max1Y -= 360;
                    rangeAlternateY = true;
                }

                if (rangeAlternateY) {
                    if (captureObj.getDegreeY() < max1Y || captureObj.getDegreeY() > min1Y || captureObj.getDegreeY() > min1Y || captureObj.getDegreeY() < max1Y)
                        inRangeY = true;
                } else {

                    if (captureObj.getDegreeY() > min1Y && captureObj.getDegreeY() < max1Y) {
                        inRangeY = true;
                    }
                }

                int differenceY;
                int newPositionY;

                // Screen y grows downward, so the signs are the reverse of the horizontal case.
                // Vertical 10 and degree 350 give differenceY 20, and at screenY 1920 (multiplier
                // 24) y = 960 + 480 = 1440, below centre.
                if (inRangeY) {
                    if (vertical < deltaY) {
                        if (captureObj.getDegreeY() > 310) {
                            differenceY = (int) (360 - captureObj.getDegreeY() + vertical);
                            newPositionY = (int) ((0.5 * screenY) + (differenceY * multiplierY));
                            captureObj.updatePositionY(newPositionY);
                        } else {
                            alternateY = true;
                        }
                    } else if (vertical > 310) {
                        // Vertical 350 and degree 10 give differenceY 20, so at screenY 1920 y =
                        // 960 - 480 = 480, above centre.
                        if (captureObj.getDegreeY() < deltaY) {
                            differenceY = (int) (captureObj.getDegreeY() + (360 - vertical));
                            newPositionY = (int) ((0.5 * screenY) - (differenceY * multiplierY));
                            captureObj.updatePositionY(newPositionY);
                        } else {
                            alternateY = true;
                        }
                    } else
                        alternateY = true;

                } else {
                    //Not in range
                    newPositionY = screenY * 3;
                    // Three screen heights down puts the bitmap wholly below the canvas.
                    captureObj.updatePositionY(newPositionY);
                }

                // alternateY is set when no seam crossing applies. The plain difference from
                // vertical is used: above vertical goes up, below goes down.
                if (alternateY) {
                    // Vertical 30 and degree 40 give differenceY 10, so at screenY 1920 y = 960 -
                    // 240 = 720.
                    if (captureObj.getDegreeY() > vertical) {
                        differenceY = (int) (captureObj.getDegreeY() - vertical);
                        newPositionY = (int) ((0.5 * screenY) - (differenceY * multiplierY));
                        captureObj.updatePositionY(newPositionY);
                    } else {
                        differenceY = (int) (vertical - captureObj.getDegreeY());
                        newPositionY = (int) ((0.5 * screenY) + (differenceY * multiplierY));
                        captureObj.updatePositionY(newPositionY);
                    }
                }
            }

            // Check whether any fairie is on screen
            for(SunFairiesCaptureObject captureObj: captureObjectList) {
                // Repeats the same 50-degree window tests as the pass above, but only to decide
                // isInScreen, not to move anything.
                captureObj.addDeltaTime(timeDiff);

                boolean inRangeX = false;
                boolean inRangeY = false;
                boolean rangeAlternateX = false;
                boolean rangeAlternateY = false;
                int deltaX = 50;
                int deltaY = 50;

                //Initial check if in range X
                int min1X = (int)(azimuth - deltaX);
                if(min1X < 0) {
                    min1X += 360;
                    rangeAlternateX = true;
                }
                int max1X = (int)(azimuth + deltaX);
                if(max1X > 360) {
                    max1X -= 360;
                    rangeAlternateX = true;
                }

                if(rangeAlternateX) {
                    if(captureObj.getDegreeX() < max1X || captureObj.getDegreeX() > min1X || captureObj.getDegreeX() > min1X || captureObj.getDegreeX() < max1X)
                        inRangeX = true;
                }
                else {
                    if(captureObj.getDegreeX() > min1X && captureObj.getDegreeX() < max1X) {
                        inRangeX = true;
                    }
                }

                //Initial check if in range Y
                int min1Y = (int)(vertical - deltaY);
                if(min1Y < 0) {
                    min1Y += 360;
                    rangeAlternateY = true;
                }
                int max1Y = (int)(vertical + deltaY);
                if(max1Y > 360) {
                    max1Y -= 360;
                    rangeAlternateY = true;
                }

                if(rangeAlternateY) {
                    if(captureObj.getDegreeY() < max1Y || captureObj.getDegreeY() > min1Y || captureObj.getDegreeY() > min1Y || captureObj.getDegreeY() < max1Y)
                        inRangeY = true;
                }
                else {
                    if(captureObj.getDegreeY() > min1Y && captureObj.getDegreeY() < max1Y) {
                        inRangeY = true;
                    }
                }

                // Breaking on the first fairy inside both windows leaves isInScreen true, and each
                // miss sets it false. After the loop it is therefore true only when some fairy is
                // in view. An empty list leaves the previous value untouched.
                if(inRangeX && inRangeY) {
                    isInScreen = true;
                    break;
                }
                else
                    isInScreen = false;
            }
        }

        /**
         * Uses a narrower window, 20 degrees horizontally and 12 vertically, with the same wrap
         * rule, so a fairy counts as targeted only near the middle of the view. At 13 pixels per
         * degree that is about 260 pixels either side of centre.
         */
        private void updateCrosshairStatus() {
            for(int i=0; i < captureObjectList.size(); i++) {
                boolean inRangeX = false;
                boolean inRangeY = false;
                boolean rangeAlternateX = false;
                boolean rangeAlternateY = false;
                int deltaX = 20;
                int deltaY = 12;

                //Initial check if in range X
                int min1X = (int)(azimuth - deltaX);
                if(min1X < 0) {
                    min1X += 360;
                    rangeAlternateX = true;
                }
                int max1X = (int)(azimuth + deltaX);
                if(max1X > 360) {
                    max1X -= 360;
                    rangeAlternateX = true;
                }

                if(rangeAlternateX) {
                    if(captureObjectList.get(i).getDegreeX() < max1X || captureObjectList.get(i).getDegreeX() > min1X || captureObjectList.get(i).getDegreeX() > min1X || captureObjectList.get(i).getDegreeX() < max1X)
                        inRangeX = true;
                }
                else {
                    if(captureObjectList.get(i).getDegreeX() > min1X && captureObjectList.get(i).getDegreeX() < max1X) {
                        inRangeX = true;
                    }
                }

                //Initial check if in range Y
                int min1Y = (int)(vertical - deltaY);
                if(min1Y < 0) {
                    min1Y += 360;
                    rangeAlternateY = true;
                }
                int max1Y = (int)(vertical + deltaY);
                if(max1Y > 360) {
                    max1Y -= 360;
                    rangeAlternateY = true;
                }

                if(rangeAlternateY) {
                    if(captureObjectList.get(i).getDegreeY() < max1Y || captureObjectList.get(i).getDegreeY() > min1Y || captureObjectList.get(i).getDegreeY() > min1Y || captureObjectList.get(i).getDegreeY() < max1Y)
                        inRangeY = true;
                }
                else {
                    if(captureObjectList.get(i).getDegreeY() > min1Y && captureObjectList.get(i).getDegreeY() < max1Y) {
                        inRangeY = true;
                    }
                }

                // The first fairy in list order inside both windows wins: its index is recorded
                // and the crosshair is told it is on target. With no match, both flags end false,
                // but targetedFairieID keeps its last value.
                if(inRangeX && inRangeY) {
                    isTargeted  = true;
                    targetedFairieID = i;
                    crosshair.setIsOnTarget(true);
                    break;
                }
                else {
                    isTargeted = false;
                    crosshair.setIsOnTarget(false);
                }
            }
        }

        /**
         * The CLEAR mode wipes every pixel to transparent rather than blending, so the previous
         * frame vanishes and the surface shows through wherever nothing is drawn.
         */
        private void doDraw(Canvas canvas) {
            // Clear canvas
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawObjects(canvas);
            previousTime = currentTime;
        }

        /**
         * Draw order sets layering: orbs lie under the fairies, then the crosshair, with the
         * banner on top of all.
         */
        private void drawObjects(Canvas canvas) {
            drawOrb(canvas);
            drawFairies(canvas);
            drawCrosshair(canvas);
            drawInstructions(canvas);
            previousTime = currentTime;
        }

        private void drawFairies(Canvas canvas) {
            for(SunFairiesCaptureObject captureObj: captureObjectList) {
                // drawBitmap takes the top-left corner, so the computed positions place each
                // fairy's corner, not its centre, relative to screen centre.
                canvas.drawBitmap(captureObj.getImage(), captureObj.getPositionX(), captureObj.getPositionY(), captureObj.getPaint());
            }
        }

        private void drawCrosshair(Canvas canvas) {
            canvas.drawBitmap(crosshair.getImage(), crosshair.getPositionX(), crosshair.getPositionY(), crosshair.getPaint());
        }

        private void drawOrb(Canvas canvas) {
            // Loops over the fairy count and reads orbList at the same index, drawing each orb at
            // its fairy's corner. This relies on the two lists having equal length.
            for(int i=0; i < captureObjectList.size(); i++) {
                canvas.drawBitmap(orbList.get(i).getImage(), captureObjectList.get(i).getPositionX(), captureObjectList.get(i).getPositionY(), orbList.get(i).getPaint());
            }
        }

        private void drawInstructions(Canvas canvas) {
            // The banner covers the top tenth of the screen, for example 192 pixels at screenY
            // 1920.
            canvas.drawRect(0, 0, screenX, screenY/10 , backgroundPaint);
            // The baseline is moved from the banner's middle, screenY/20, by minus half of descent
            // plus ascent. Ascent is negative, so ascent -40 with descent 10 shifts it down by 15
            // and centres the text. Targeted takes priority over merely in view.
            if(isTargeted)
                canvas.drawText("Swing to Catch", (screenX/2), (screenY/20)-((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
            else {
                if(isInScreen)
                    canvas.drawText("Target the Sunfairie", (screenX/2), (screenY/20)-((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                else {
                    canvas.drawText("Look Around", (screenX/2), (screenY/20)-((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                }
            }
        }

        /**
         * Loads animation frames into the sprite classes' image sets, then creates three fairies,
         * each with a matching orb. Frames 0 to 6 go to the plain set, 7 to 13 to the inversed
         * set, and the orb gets sixteen frames.
         */
        private void createFairie() {
            //Disregard previous created fairies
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

            int numberOfFairies = 3;

            //Divider (each direction will have equal of fairies)
            int directions = 360/6;

            // directions is 60, so for i of 0, 1 and 2 the pairs passed are 0 and 60, 120 and 180,
            // and 240 and 300, with 60-degree gaps between them.
            for(int i=0; i<numberOfFairies; i++)
            {
                //Only create one fairie per simulation of screen direction - sequentially.
                SunFairiesCaptureObject captureObj = new SunFairiesCaptureObject(screenX, screenY,((i*2)+1)*(directions)-(directions), ((i*2)+1)*(directions));
                // Fairies 0 and 2 are inversed; fairy 1 is not.
                if(i%2 == 0)
                    captureObj.isInversed = true;
                else
                    captureObj.isInversed = false;

                captureObjectList.add(captureObj);
                // One orb per fairy keeps orbList aligned with captureObjectList, as drawOrb
                // requires.
                SunFairiesOrb orb = new SunFairiesOrb(screenX, screenY, "1,255,0,0");
                orbList.add(orb);
            }
        }

        /**
         * Takes effect on the next updateLocations, where the horizontal windows and positions are
         * computed from it.
         */
        public void setAzimuth(float azimuth) {
            this.azimuth = azimuth;
        }

        /**
         * Takes effect on the next updateLocations, where the vertical windows and positions are
         * computed from it.
         */
        public void setVertical(float vertical) {
            this.vertical = vertical;
        }

        public void setOrientation(double degreeX, double degreeY)
        {
            orientationDegreeX = degreeX;
            orientationDegreeY = degreeY;
        }

        /**
         * Reflects the check made during the most recent frame.
         */
        public boolean isTargeted(){
            return isTargeted;
        }

        public void setDebugString(String mString) {
            this.temp = mString;
        }

        /**
         * Meaningful only while isTargeted() returns true, because the index is not reset when
         * targeting is lost.
         */
        public int getTargetedFairieID() {
            return targetedFairieID;
        }
    }
}
