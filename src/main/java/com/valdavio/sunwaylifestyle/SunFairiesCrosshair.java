/*
 * Loads one crosshair bitmap, fixes its top-left so the image sits centred on screen, and keeps a
 * Paint whose colour filter marks whether the crosshair is on a target.
 */
package com.valdavio.sunwaylifestyle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Cross hair
 */
public class SunFairiesCrosshair {
    private Bitmap crosshairImage;
    private int positionX;
    private int positionY;
    private Paint paint;

    public SunFairiesCrosshair(int imageId, Resources resFile, int screenX, int screenY) {
        crosshairImage = BitmapFactory.decodeResource(resFile, imageId);
        // Half the screen minus half the image: screen width 1080 and image width 100 give 490.
        positionX = Math.abs((int)(screenX * 0.5) - (int)(crosshairImage.getWidth() * 0.5));
        positionY = Math.abs((int)(screenY * 0.5) - (int)(crosshairImage.getHeight() * 0.5));
        paint = new Paint();
    }

    /**
     * Get position x
     * @return
     */
    public int getPositionX() {
        return positionX;
    }

    /**
     * Get position y
     * @return
     */
    public int getPositionY() {
        return positionY;
    }

    /**
     * Get image
     * @return
     */
    public Bitmap getImage() {
        return crosshairImage;
    }

    /**
     * Set is on target
     * @param isOnTarget
     */
    public void setIsOnTarget(boolean isOnTarget) {
        if(isOnTarget) {
            // SRC_ATOP paints red only over the image's opaque pixels, so the outline keeps its
            // shape.
            this.paint.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
        }else {
            // Clearing the filter draws the bitmap in its own colours again.
            this.paint.setColorFilter(null);
        }
    }

    /**
     * Get paint
     * @return
     */
    public Paint getPaint() { return paint; }
}
