package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text so the wrapped text fits inside the padded view area. It never
 * grows past the size it had when it was created.
 */
public class AutoFitTextView extends TextView {

	public AutoFitTextView(Context context) {
		super(context);
		captureTextSize();
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	captureTextSize();
	}
    
	/**
	 * Records the initial text size as the upper bound for every later fit. This keeps the
	 * setTextSize calls in fitText from lowering the maximum each time.
	 */
	private void captureTextSize() {
		defaultTextSize = getTextSize();
	}
	    
	private float defaultTextSize;
	    
	private void fitText(String text, int viewWidth, int viewHeight) {
    		
		// Sizes are zero before the first layout, and there is nothing to fit for empty text.
		if (viewWidth <= 0 || text.isEmpty() || viewHeight <= 0) return;
		int targetWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
	    int targetHeight = viewHeight - this.getPaddingTop() - this.getPaddingBottom();
	    if (targetWidth <= 2 || targetHeight <= 2)
	    	return;

	    // Measures with a copy so that trial sizes do not change the view's own paint.
	    Paint paint = new Paint();
	    paint.set(this.getPaint());
	    // max size defaults to the initially specified text size unless it is too big
	    paint.setTextSize(defaultTextSize);
	    float hi = defaultTextSize;
	    float lo = 10;
	    final float threshold = .5f; // how close we have to be
    		
	    // Binary search between 10 px and the default size until the range is within half a pixel.
	    // For example, with a default of 40 the first try is 25.
	    while((hi - lo) > threshold) {
	    	float size = (hi+lo)/2f;
	    	if (measureTextHeight(text, size, targetWidth, paint) >= targetHeight)
	    		hi = size; // too big
	    	else
	    		lo = size; // too small
	    }
	    // Use lo so that we undershoot rather than overshoot
    	this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo - 1);
	}
    
    /**
     * Estimates the height of the text wrapped to targetWidth: one "Yy" height per line plus a
     * quarter of that between lines. For example, 3 lines at height 20 gives 2*5 + 60 = 70. It
     * leaves the paint set to the given size.
     */
    public int measureTextHeight(String text, float pixels, int targetWidth, Paint paint) {
   
    	// how much actual space does the text take up (Not Tight)
    	paint.setTextSize(pixels);
    	int start = 0;
    	int length = 0;
    	while(start < text.length()) {
    		start += Math.max(1, paint.breakText(text, start, text.length(),  true, targetWidth, null));
    		length += 1;
    	}
    	Rect bounds = new Rect();
    	paint.getTextBounds("Yy", 0, 2, bounds);
    	return (int) Math.floor(Math.max(0, (length-1) * (bounds.height()*0.25)) + bounds.height() * length);
	}
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// when determining how big to make the text, we want to see how
		// much room we have if we are allowed to fill the parental container.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		// save measured height before messing it up
		int tempHeight = getMeasuredHeight();
		fitText(this.getText().toString(), parentWidth, parentHeight);
		// replace the height component with the measured height
		this.setMeasuredDimension(parentWidth, tempHeight);
	}
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refit only when the dimensions actually change.
        if (w != oldw || h != oldh) {
        	fitText(this.getText().toString(), w, h);
        }
    }
    
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    	// when the text changes, we need to update the scaled size
        fitText(text.toString(), this.getWidth(), this.getHeight());
    }
}
