/*
 * Models a drifting, animated target sprite whose frame bitmaps sit in two static lists, a normal
 * set and an inversed set, shared by every instance. createObjectImage and
 * createObjectImageInversed must run before the matching add methods and before any instance is
 * built, because the constructor and position updaters read frame 0. setOrientation recomputes
 * degreeX and degreeY from live angles measured against a random start pair. addDeltaTime swaps
 * frames, moves the drift offset that getPositionX adds, and periodically switches frame lists.
 */
package com.valdavio.sunwaylifestyle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Orb to catch
 */
public class SunFairiesCaptureObject {
    private int positionX;
    private int positionY;

    private int degreeX;
    private int degreeY;

    /**
     * Start angles chosen once in the constructor; setOrientation measures every new reading
     * against them.
     */
    private int initDegreeX;
    private int initDegreeY;

    /**
     * Time gathered from addDeltaTime since the last frame change, cleared once it passes 50.
     */
    private int delta = 0;
    private int currentDisplayedObject = 0;
    /**
     * Horizontal drift, raised by 2 on each frame change while not inversed and lowered by 2 while
     * inversed.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * Grows by the running delta, not the raw step: with steps of 20 it gains 20, 60 and 120
     * before delta resets, so 120 per 60 of elapsed time.
     */
    public int inverseMeter = 0;
    boolean isInversed = false;
    private Paint paint;

    /**
     * Static, so all instances draw from the same frames; calling an add method before its create
     * method throws NullPointerException because the list is still null.
     */
    private static List<Bitmap> captureObjectImageList;
    private static List<Bitmap> captureObjectImageListInversed;

    /**
     * Create object image
     * @param imageId
     * @param resFile
     */
    public static void createObjectImage(int imageId, Resources resFile) {
        // A fresh list replaces any earlier one, so a second call drops previously loaded frames.
        captureObjectImageList = new ArrayList<Bitmap>();
        captureObjectImageList.add(BitmapFactory.decodeResource(resFile, imageId));
    }

    public static void createObjectImageInversed(int imageId, Resources resFile) {
        captureObjectImageListInversed = new ArrayList<Bitmap>();
        captureObjectImageListInversed.add(BitmapFactory.decodeResource(resFile, imageId));
    }
    /**
     * Add object image
     * @param imageId
     * @param resFile
     */
    public static void addObjectImage(int imageId, Resources resFile) {
        captureObjectImageList.add(BitmapFactory.decodeResource(resFile, imageId));
    }
    public static void addObjectImageInversed(int imageId, Resources resFile) {
        captureObjectImageListInversed.add(BitmapFactory.decodeResource(resFile, imageId));
    }
    public SunFairiesCaptureObject(int screenX, int screenY, int xMin, int xMax) {
        positionX = Math.abs((int)(screenX * 2.0) - (int)(captureObjectImageList.get(0).getWidth() * 0.5));
        positionY = Math.abs((int)(screenY * 0.5) - (int)(captureObjectImageList.get(0).getHeight() * 0.5));
        initDegreeX = Math.abs(randomWithRange(xMin, xMax));
        // (int)(Math.random() * 45) yields 0 to 44, so the start y angle lies between 90 and 134.
        initDegreeY = Math.abs((int)(Math.random() * 45) + 90);
        degreeX = this.initDegreeX;
        degreeY = this.initDegreeY;
        delta = 0;
        currentDisplayedObject = 0;
    }

    /**
     * Get position x
     * @return
     */
    public int getPositionX() {
        return positionX + xOffset;
    }

    /**
     * Set position x
     * @param positionX
     */
    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    /**
     * Get position y
     * @return
     */
    public int getPositionY() {
        return positionY;
    }

    /**
     * Set position y
     * @param positionY
     */
    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    /**
     * Get degree x
     * @return
     */
    public int getDegreeX() { return this.degreeX; }

    /**
     * Get degree y
     * @return
     */
    public int getDegreeY() { return this.degreeY; }

    /**
     * Set orientation
     * @param degreeX
     * @param degreeY
     */
    public void setOrientation(float degreeX, float degreeY, double percentX, double percentY) {
        // x is the absolute gap to the start angle; a gap over 90 is treated as wrapping past 360,
        // e.g. start 10 and reading 350 give 360 - 350 + 10 = 20, and start 350 with reading 5
        // give 360 - 350 + 5 = 15.
        float x = degreeX - this.initDegreeX;
        if (x < 0)
            x = x * -1;
        if (x > 90) {
            if (degreeX > 270)
                x = 360 - degreeX + this.initDegreeX;
            else {
                if (this.initDegreeX > 270)
                    x = 360 - this.initDegreeX + degreeX;
            }
        }
        float y = degreeY - this.initDegreeY;
        if (y < 0)
            y = y * -1;
        if (y > 90) {
            if (degreeY > 270)
                y = 360 - degreeY + this.initDegreeY;
            else {
                if (this.initDegreeY > 270)
                    y = 360 - this.initDegreeY + degreeY;
            }
        }
        // Combined distance of both gaps, e.g. gaps 3 and 4 give 5.
        float totalDegree = (float)Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        // Only percentY changes the angle used: below 90 it is 90 - percentY, otherwise percentY -
        // 90, both the distance from 90; that angle splits totalDegree into cosine and sine parts.
        if(percentY < 90) {
            if (percentX < 90) {
                double oldPercent = 90 - percentY;
                float newX = (float) (totalDegree * Math.cos(Math.toRadians(oldPercent)));
                float diffDegreeX = this.initDegreeX - degreeX ;
                float newDiffDegreeX = diffDegreeX + newX;
                // Equals 2 * initDegreeX - degreeX + newX, truncated toward zero: start 100,
                // reading 110 and newX 5 give 95.
                this.degreeX = (int) (this.initDegreeX + newDiffDegreeX);

                float newY = (float) (totalDegree * Math.sin(Math.toRadians(oldPercent)));
                float diffDegreeY = this.initDegreeY - degreeY;
                float newDiffDegreeY = diffDegreeY - newY;
                // Same mirroring for y, but newY is subtracted: start 100, reading 90 and newY 4
                // give 106.
                this.degreeY = (int) (this.initDegreeY + newDiffDegreeY);
            } else {
                double oldPercent = 90 - percentY;
                float newX = (float) (totalDegree * Math.cos(Math.toRadians(oldPercent)));
                float diffDegreeX = this.initDegreeX - degreeX ;
                float newDiffDegreeX = diffDegreeX + newX;
                this.degreeX = (int) (this.initDegreeX + newDiffDegreeX);

                float newY = (float) (totalDegree * Math.sin(Math.toRadians(oldPercent)));
                float diffDegreeY = this.initDegreeY - degreeY;
                float newDiffDegreeY = diffDegreeY - newY;
                this.degreeY = (int) (this.initDegreeY + newDiffDegreeY);
            }
        } else {
            if (percentX < 90) {
                double oldPercent = percentY - 90;
                float newX = (float) (totalDegree * Math.cos(Math.toRadians(oldPercent)));
                float diffDegreeX = this.initDegreeX - degreeX ;
                float newDiffDegreeX = diffDegreeX + newX;
                this.degreeX = (int) (this.initDegreeX + newDiffDegreeX);

                float newY = (float) (totalDegree * Math.sin(Math.toRadians(oldPercent)));
                float diffDegreeY = this.initDegreeY - degreeY;
                float newDiffDegreeY = diffDegreeY - newY;
                this.degreeY = (int) (this.initDegreeY + newDiffDegreeY);

            } else {
                double oldPercent = percentY - 90;
                float newX = (float) (totalDegree * Math.cos(Math.toRadians(oldPercent)));
                float diffDegreeX = this.initDegreeX - degreeX ;
                float newDiffDegreeX = diffDegreeX + newX;
                this.degreeX = (int) (this.initDegreeX + newDiffDegreeX);

                float newY = (float) (totalDegree * Math.sin(Math.toRadians(oldPercent)));
                float diffDegreeY = this.initDegreeY - degreeY;
                float newDiffDegreeY = diffDegreeY - newY;
                this.degreeY = (int) (this.initDegreeY + newDiffDegreeY);
            }
        }
    }

    /**
     * Update Y position
     * @param positionY
     */
    public void updatePositionY(int positionY) {
        // Stores the top-left so the first frame is centred vertically on the given point; frame 0
        // must exist.
        this.positionY = positionY - (int)(0.5 * captureObjectImageList.get(0).getHeight());
    }

    /**
     * Update X position
     * @param positionX
     */
    public void updatePositionX(int positionX) {
        this.positionX = positionX - (int)(0.5 * captureObjectImageList.get(0).getWidth());
    }

    /**
     * Add delta time
     * @param mDelta
     */
    public void addDeltaTime(int mDelta) {
        // Negative steps are ignored entirely, leaving frame, drift and meter unchanged.
        if (mDelta >= 0) {
            this.delta += mDelta;
            this.inverseMeter += this.delta;
            // A frame change happens only once more than 50 has gathered; each change also moves
            // the drift one step in the current direction.
            if (this.delta > 50) {
                // Math.random() * size truncates to 0..size-1, so any frame may be shown.
                this.currentDisplayedObject = Math.abs((int)(Math.random() * (isInversed ? captureObjectImageListInversed.size() : captureObjectImageList.size())));
                this.delta = 0;
                if(!isInversed) {
                    this.xOffset += 2.0F;
                }else {
                    this.xOffset -= 2.0F;
                }
            }
            // Once the meter passes 5000 the direction and frame list may switch, and the meter
            // restarts from 0 either way.
            if(this.inverseMeter > 5000) {
                if (randomWithRange(1, 4) >= 1) {
                    isInversed = !isInversed;
                }
                this.inverseMeter = 0;
            }
        }
    }
    /**
     * Random integer between from and to, both inclusive
     */
    int randomWithRange(int from, int to) {
        // Adding 1 makes the upper bound reachable: 1 to 4 gives range 4, Math.random() * 4
        // truncates to 0..3, plus 1 gives 1..4.
        int range = (to - from) + 1;
        return (int)(Math.random() * range) + from;
    }

    /**
     * Get image
     * @return
     */
    public Bitmap getImage() {
        return (isInversed ? captureObjectImageListInversed.get(currentDisplayedObject) : captureObjectImageList.get(currentDisplayedObject));
    }

    /**
     * Get paint
     * @return
     */
    public Paint getPaint() { return paint; }
}
