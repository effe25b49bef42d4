package org.brivovo.android.photobar;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

/**
 * Controls TOUCH events
 *
 */
public class PhotoTouchListener implements OnTouchListener {
	public static final String TAG = PhotoTouchListener.class.getSimpleName();

	// defines several modes of drag, strech, etc.
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM_ROTATE = 2;
	
	// Photo touching modes
	int mode = NONE;

	// These matrices will be used to move and zoom image
	private Matrix mMatrix;
	private Matrix savedMatrix;

	// these PointF objects are used to record the point(s) the user is touching/midpoint
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float startDist;
	private float startAngle;
	private ImageView mView;
	// used to rescale the matrix when it is passed on to another listener
	private float mScaleWeight;
	private boolean firstTouch = true;
	// when false, touches are ignored
	private boolean mEnabled = true;

	/**
	 * Photo must be loaded and its initial properties manipulated
	 */
	public PhotoTouchListener(float initialScale, float weight, ImageView view) {
		mView = view;
		mMatrix = new Matrix();
		savedMatrix = new Matrix();
		mScaleWeight = weight;
		// Scales about the top-left corner, not the view centre.
		mMatrix.postScale(initialScale, initialScale);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setImageMatrix(mMatrix);
	}
	
	/**
	 * Shares the original's matrix object, so later changes through either listener move both
	 * views. It is rescaled by the weight ratio: weight 3 after 2 scales by 1.5.
	 */
	public PhotoTouchListener (PhotoTouchListener orig, float initialScale, float weight, ImageView view) {
		mView = view;
		mMatrix = orig.mMatrix;
		mMatrix.postScale(weight/orig.mScaleWeight, weight/orig.mScaleWeight);
		mScaleWeight = weight;
		savedMatrix = new Matrix();
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setImageMatrix(mMatrix);
	}

	public void enable (boolean enabled) {
		mEnabled = enabled;
		Logger.d(TAG, "enable mEnabled=" + mEnabled + " " + Thread.currentThread().getId() + " " + this.hashCode());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.d(TAG, "onTouch() mEnabled=" + mEnabled + " " + Thread.currentThread().getId() + " " + this.hashCode());
		// Returning true still consumes the event, so a disabled listener blocks other handlers
		// too.
		if (!mEnabled) {
			return true;
		}
		Logger.d(TAG, "onTouch()");
		// handle touch events here
		ImageView view = (ImageView) v;
		mView.setScaleType(ImageView.ScaleType.MATRIX);

		// The first event of any kind starts a drag from its position and applies no movement.
		if (firstTouch) {
            view.setImageMatrix(mMatrix);     
            savedMatrix.set(mMatrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            firstTouch = false;
		} else {
	        // The mask strips the pointer index, so a second or later finger still matches
	        // POINTER_DOWN and POINTER_UP.
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            savedMatrix.set(mMatrix);
	            start.set(event.getX(), event.getY());
	            mode = DRAG;
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            startDist = spacing(event);
	            startAngle = angle(event);
	            // Under 5 px the scale ratio is unstable. The mode stays as it was, so a drag in
	            // progress continues.
	            if (startDist > 5f) {
	                savedMatrix.set(mMatrix);
	                midPoint(mid, event);
	                mode = ZOOM_ROTATE;
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        // Lifting any finger ends the gesture. The remaining finger does nothing until a new
	        // ACTION_DOWN.
	        case MotionEvent.ACTION_POINTER_UP:
	            mode = NONE;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (mode == DRAG) {
	                // Each move is rebuilt from the matrix saved at gesture start, so deltas never
	                // accumulate across events.
	                mMatrix.set(savedMatrix);
	                mMatrix.postTranslate(
	                		event.getX() - start.x, 
	                		event.getY() - start.y); // create the transformation in the matrix of points
	            }
	            else if (mode == ZOOM_ROTATE) {
	                // pinch zooming
	                float newDist = spacing(event);
	                float newAngel = angle(event);
	                if (newDist > 5f) {
	                    mMatrix.set(savedMatrix);
	                    // Example: fingers from 100 px to 150 px apart give a scale of 1.5. The
	                    // pivot is the midpoint fixed at gesture start.
	                    float scale = newDist / startDist; // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
	                    mMatrix.postScale(scale, scale, mid.x, mid.y);
	                    mMatrix.postRotate(
	                    		newAngel - startAngle, 
	                    		mid.x, mid.y);
	                }
	            }
	            break;
	        }
	
	        view.setImageMatrix(mMatrix); // display the transformation on screen
		}
        return true;
    }

	public Matrix getMatrix() {
		return mMatrix;
	}
 
    /**
     * Needs two pointers; it is called only after POINTER_DOWN and during ZOOM_ROTATE.
     */
    private float spacing(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return FloatMath.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
    	float x = event.getX(0) + event.getX(1);
    	float y = event.getY(0) + event.getY(1);
    	point.set(x / 2, y / 2);
    }

    private float angle(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        // The range is -180 to 180 degrees. Crossing that edge changes the difference by 360,
        // which is the same rotation.
        double radions = Math.atan2(deltaY, deltaX);
        return (float) (radions * 180.0 / Math.PI); // return the angle in degrees
    }

	public void rotateCW() {
		// Positive degrees turn clockwise on screen because y grows downward. The centre uses
		// integer division.
		mMatrix.postRotate(2, 
				mView.getWidth()/2, mView.getHeight()/2);
		mView.setImageMatrix(mMatrix);
	}

	public void rotateCCW() {
		mMatrix.postRotate(-2, 
				mView.getWidth()/2, mView.getHeight()/2);
		mView.setImageMatrix(mMatrix);
	}

}
