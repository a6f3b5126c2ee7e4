package ca.galdanex.camera;

/**
 * Edges are inclusive pixel indices, hence the +1 in getWidth and getHeight.
 */
public class BoundingBox{
	int left;
	int top;
	int right;
	int bottom;
	/**
	 * Adding 0.5 before floor rounds to nearest; e.g. eye 10 and s 1.8 give floor(6.9) = 6. The
	 * box reaches 2s sideways, 2s up and 4s down.
	 */
	public BoundingBox(float eye, float mouth, float s, 
			int wideBounding, int highBounding){
		//left edge
		left = (int) Math.floor(eye - 2*s + 0.5F);
		left = left>=0 
				? left
				: 0;
		//top edge
		top = (int) Math.floor(mouth - 2*s + 0.5F);
		top = top>=0 
				? top
				: 0;
		//right edge
		right = (int) Math.floor(eye + 2*s + 0.5F);
		// Right and bottom are clamped to the last pixel, wideBounding-1 and highBounding-1.
		right = right >= wideBounding
				? wideBounding - 1
				: right;
		//bottom edge
		bottom = (int) Math.floor(mouth + 4*s + 0.5F);
		bottom = bottom >= highBounding
				? highBounding - 1
				: bottom;
	}
	public int getWidth(){
		return right - left + 1;
	}
	public int getHeight(){
		return bottom - top + 1;
	}
	//shift a bounding box a little bit
	//left and right
	public BoundingBox shift(float horizontalRatio, float 
			verticalRatio, int wideBounding, int highBounding){
		//the horizontal ratio is the percentage of width, 
		//to be able to obtain the actual shift we multiply
		//the ratio times width (or height for vertical shift)
		left += (int)(getWidth()*horizontalRatio);
		// Each cast truncates toward zero; e.g. a width of 20 at ratio 0.15 gives a shift of 3.
		right += (int)(getWidth()*horizontalRatio);
		//shift up and down
		top += (int)(getHeight()*verticalRatio);
		bottom += (int)(getHeight()*verticalRatio);
		//to avoid shift off the borders
		left = left < 0
				? 0
				: left;
		top = top >= 0
				? top
				: 0;
		right = right >= wideBounding
				? wideBounding - 1
				: right;
		bottom = bottom >= highBounding
				? highBounding - 1 
				: bottom;
		return this;
	}
	//rescale a bounding box
	public BoundingBox rescale(int wideOld, int highOld, int wideNew, int highNew){
		// Integer math truncates; e.g. left 101 going from width 640 to 320 gives 50. An old size
		// of zero throws ArithmeticException.
		left = left * wideNew / wideOld;
		right = right * wideNew / wideOld;
		top = top * highNew / highOld;
		bottom = bottom * highNew / highOld;
		return this;
	}
}
