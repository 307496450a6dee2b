/*
 * Animates a looping orb sprite from a static frame list shared by all instances, each instance
 * tinting it through its own Paint. createObjectImage must run before addObjectImage and before
 * getImage, since both read the list.
 */
package com.valdavio.sunwaylifestyle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Orb to catch
 */
public class SunFairiesOrb {
    private int delta = 0;
    private int currentDisplayedObject = 0;
    private Paint paint;

    private static List<Bitmap> captureObjectImageList;

    /**
     * Create object image
     * @param imageId
     * @param resFile
     */
    public static void createObjectImage(int imageId, Resources resFile) {
        captureObjectImageList = new ArrayList<Bitmap>();
        captureObjectImageList.add(BitmapFactory.decodeResource(resFile, imageId));
    }

    /**
     * Add object image
     * @param imageId
     * @param resFile
     */
    public static void addObjectImage(int imageId, Resources resFile) {
        captureObjectImageList.add(BitmapFactory.decodeResource(resFile, imageId));
    }

    public SunFairiesOrb(int screenX, int screenY, String color) {
        this.delta = 0;
        this.currentDisplayedObject = 0;

        paint = new Paint();
        // color must hold four comma-separated integers read as alpha, red, green, blue, e.g.
        // "255,0,0,255" is opaque blue; fewer parts throw ArrayIndexOutOfBoundsException, and
        // spaces or non-digits throw NumberFormatException.
        String[] rgb = color.split(",");
        paint.setColorFilter(new PorterDuffColorFilter(Color.argb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), Integer.parseInt(rgb[3])), PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Add delta time
     * @param mDelta
     */
    public void addDeltaTime(int mDelta) {
        if (mDelta >= 0) {
            this.delta += mDelta;
            // Each time more than 20 has gathered the frame advances by one, wrapping after the
            // last: three frames show 0, 1, 2, 0.
            if (this.delta > 20) {
                // Using >= size - 1 also keeps a single-frame list at index 0.
                if(this.currentDisplayedObject >= this.captureObjectImageList.size() - 1) {
                    this.currentDisplayedObject = 0;
                }else {
                    this.currentDisplayedObject += 1;
                }
                this.delta = 0;
            }
        }
    }

    /**
     * Get image
     * @return
     */
    public Bitmap getImage() {
        return this.captureObjectImageList.get(currentDisplayedObject);
    }

    /**
     * Get paint
     * @return
     */
    public Paint getPaint() { return paint; }
}
