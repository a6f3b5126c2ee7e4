/*
 * Draws an image through its own Matrix so the picture can be fitted, zoomed and panned. On each
 * new measured size, while the scale is still 1, it fits the drawable inside the view, centres it
 * and records the displayed content size. fixTrans then clamps the matrix translation against that
 * size times currentScale and stores the translation and scale in AppState. Touch and pinch
 * gestures are handled by ImageTouchListener and ImageScaleListener, both of which are given this
 * view.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    Context context;

    // SCALING
    int mode = 0;

    // Scale
    Matrix imageMatrix;
    /**
     * Reused buffer for Matrix.getValues, which fills nine slots.
     */
    float[] matrixValues;
    ScaleGestureDetector scaleDetector;

    
	/**
	 * Width and height of the fitted image at scale 1, set in onMeasure; fixTrans multiplies them
	 * by currentScale to get the content size.
	 */
	protected float displayWidth;
	protected float displayHeight;
	int viewWidth, viewHeight, prevWidth, prevHeight;

    float minScale = 1f;
    float maxScale = 3f;
    /**
     * onMeasure refits the image only while this value is exactly 1.
     */
    float currentScale = 1f;

    int position;
    
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
    	super.setClickable(true);
    	this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener(this));
        imageMatrix = new Matrix();
        matrixValues = new float[9];        
        setImageMatrix(imageMatrix);
        // With the MATRIX scale type the view draws using imageMatrix instead of applying its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        
        setOnTouchListener(new ImageTouchListener(this));
    }    
    
    /**
     * Asks the parent not to intercept further touch events until allowParentIntercept lets it do
     * so again.
     */
    final void disallowParentIntercept() {
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    final void allowParentIntercept() {
        getParent().requestDisallowInterceptTouchEvent(false);
    }    
    
    /**
     * Returns the shift that brings a translation back into its allowed range. Content larger than
     * the view may sit from viewSize minus contentSize up to 0, and smaller content from 0 up to
     * the spare space. For a view of 1000 and content of 1500 the range is -500..0, so a delta of
     * -600 returns 100, a delta of 50 returns -50, and any delta inside the range returns 0.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (delta < minTrans)
            return -delta + minTrans;
        if (delta > maxTrans)
            return -delta + maxTrans;
        return 0;
    }

    /**
     * AppState receives the translation before the correction is applied.
     */
    void fixTrans() {
        imageMatrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        
        float fixTransX, fixTransY;
        fixTransX = getFixDragTrans(transX, viewWidth, displayWidth * currentScale);
        fixTransY = getFixDragTrans(transY, viewHeight, displayHeight * currentScale);
        AppState appSession = AppState.getInstance();
        appSession.setImageTranslation(transX, transY);
        appSession.setImageScale(currentScale);
        if (fixTransX != 0 || fixTransY != 0) {
            imageMatrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * Gives 0 when the content fits inside the view and otherwise passes trans through unchanged.
     */
    float getFixScaleTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return trans;
    }    

    public int getPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image on rotation
        //
        if ((prevHeight == viewWidth && prevHeight == viewHeight) ||
                viewWidth == 0 || viewHeight == 0)
            return;
        prevHeight = viewHeight;
        prevWidth = viewWidth;

        // Size of view vs. size of image
        if(currentScale == 1f) {
            Drawable drawable = getDrawable();
            // A drawable with no intrinsic size cannot be fitted, so the method returns before
            // fixTrans and the matrix is left unchanged.
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            // Image content display size
            float w = viewWidth / (float) intrinsicWidth;
            float h = viewHeight / (float) intrinsicHeight;
            // Fits by the smaller ratio so that the whole image shows. A 540x720 image in a
            // 1080x1920 view gives ratios of 2 and about 2.67, so the scale is 2, which leaves 480
            // spare pixels vertically. The image is therefore shifted down by 240, displayHeight
            // becomes 1440 and displayWidth stays 1080.
            float scaleX = Math.min(w, h);
            imageMatrix.setScale(scaleX, scaleX);

            // Finds starting translation to place image in
            // center
            float redundantYSpace = (viewHeight - (scaleX * (float) intrinsicHeight));
            float redundantXSpace = (viewWidth - (scaleX * (float) intrinsicWidth));
            float transY = redundantYSpace / (float) 2;
            float transX = redundantXSpace / (float) 2;
            imageMatrix.postTranslate(transX, transY);
            // Scale of displayed content
            displayWidth = viewWidth - 2 * transX;
            displayHeight = viewHeight - 2 * transY;            
            setImageMatrix(imageMatrix);
        }
        // Runs for each size that gets past the early return, also when zoomed, so the current pan
        // is clamped to the new view bounds.
        fixTrans();
    }
    

    /**
     * Sets maxScale only and leaves the current scale and the matrix unchanged.
     */
    public void setMaxZoom(float x) {
        this.maxScale = x;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
