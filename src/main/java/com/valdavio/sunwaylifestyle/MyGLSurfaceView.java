/*
 * Hosts the map renderer and turns touch input into pan and zoom. A one-finger drag follows a
 * tracked pointer and adds up a pixel offset. That offset is clamped so it never exceeds the
 * current zoom coefficient in GL units, then handed to the renderer. Pinch gestures go through a
 * ScaleGestureDetector, whose listener multiplies and clamps the zoom coefficient and passes it on
 * with setCoef. Both paths share sizeCoef, so the pan limit widens as the user zooms in.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MyGLSurfaceView extends GLSurfaceView {

    private final MyGLRenderer mRenderer;

    private static final int INVALID_POINTER_ID=-1;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId=INVALID_POINTER_ID;
    /**
     * Accumulated drag offset in screen pixels; y grows downward, as in MotionEvent coordinates.
     */
    private float mPosX;
    private float mPosY;
    /**
     * Current zoom, kept between MIN_ZOOM and MAX_ZOOM by ScaleListener and also used to scale the
     * pan clamp.
     */
    private float sizeCoef=1;
    private static float MAX_ZOOM=9;
    private static float MIN_ZOOM=1;
    private static float MAX_POSITIVE_PAN=1;
    private static float MAX_NEGATIVE_PAN=-1;

    /**
     * Screen pixels per GL unit of translation, recomputed from the view height on every touch
     * event.
     */
    private float panScale=1;

    private ScaleGestureDetector mScaleDetector;

    public MyGLSurfaceView(Context context) {
        super(context);

        // Set the Renderer for drawing on the GLSurfaceView
        mRenderer = new MyGLRenderer(context,true);
        setRenderer(mRenderer);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Scales 270 pixels per unit in step with the view height, e.g. a 1920-pixel-high view
        // gives 405 and a 640-pixel one gives 135.
        panScale=((float)getHeight()/1280)*270;

        // The scale detector sees every event, including drag moves, so a pinch and a pan can both
        // change the view within one gesture.
        mScaleDetector.onTouchEvent(event);

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x=event.getX();
                final float y=event.getY();

                mLastTouchX=x;
                mLastTouchY=y;
                // The pointer id is kept rather than the index, because indices shift as other
                // fingers touch down and lift.
                mActivePointerId=event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex=event.findPointerIndex(mActivePointerId);
                final float x=event.getX(pointerIndex);
                final float y=event.getY(pointerIndex);

                // Calculate the distance moved
                final float dx=x-mLastTouchX;
                final float dy=y-mLastTouchY;

                mPosX+=dx;
                mPosY+=dy;

                // The clamp keeps mPosX/panScale within ±sizeCoef; with sizeCoef 2 and panScale
                // 270, mPosX stays between -540 and 540 pixels, so the translation never exceeds 2
                // units.
                if (mPosX/panScale/sizeCoef>MAX_POSITIVE_PAN){
                    mPosX=MAX_POSITIVE_PAN*sizeCoef*panScale;
                }else if (mPosX/panScale/sizeCoef<MAX_NEGATIVE_PAN){
                    mPosX=MAX_NEGATIVE_PAN*sizeCoef*panScale;
                }

                // Y is compared after negation because screen y grows downward while GL y grows
                // upward; the same ±sizeCoef limit applies after the sign flip.
                if (-mPosY/panScale/sizeCoef>MAX_POSITIVE_PAN){
                    mPosY=-MAX_POSITIVE_PAN*sizeCoef*panScale;
                }else if (-mPosY/panScale/sizeCoef<MAX_NEGATIVE_PAN){
                    mPosY=-MAX_NEGATIVE_PAN*sizeCoef*panScale;
                }

                // Dividing by panScale turns pixels into GL units, and negating y matches the GL
                // axis direction.
                mRenderer.setTranslation(mPosX/panScale,-mPosY/panScale);

                requestRender();
                // Storing the new position makes the next move produce only the change since this
                // event.
                mLastTouchX=x;
                mLastTouchY=y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId=INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId=INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Pulls the index of the lifted pointer out of the packed action value.
                final int pointerIndex= (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                final int pointerId=event.getPointerId(pointerIndex);

                if(pointerId==mActivePointerId){
                    // When the tracked finger lifts, tracking moves to the other pointer and its
                    // position becomes the new reference, so the next move does not jump.
                    final int newPointerIndex=pointerIndex==0?1:0;
                    mLastTouchX=event.getX(newPointerIndex);
                    mLastTouchY=event.getY(newPointerIndex);
                    mActivePointerId=event.getPointerId(newPointerIndex);
                }
                break;
            }
        }



        return true;
    }

    private class ScaleListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        float scaleFocusX = 0;
        float scaleFocusY = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Scale factors compound by multiplication, e.g. 1.5 then 0.8 gives 1.2 before
            // clamping.
            sizeCoef = sizeCoef * detector.getScaleFactor();

            // Don't let the object get too small or too large
            if(sizeCoef>MAX_ZOOM) {
                sizeCoef = MAX_ZOOM;
            }else if(sizeCoef<MIN_ZOOM){
                sizeCoef = MIN_ZOOM;
            }

            // The renderer also decides pin visibility from this value.
            mRenderer.setCoef(sizeCoef);
            requestRender();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            invalidate();
            scaleFocusX = detector.getFocusX();
            scaleFocusY = detector.getFocusY();
            // Returning true lets the detector carry on with the gesture and deliver onScale
            // calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaleFocusX = 0;
            scaleFocusY = 0;
        }
    }

}
