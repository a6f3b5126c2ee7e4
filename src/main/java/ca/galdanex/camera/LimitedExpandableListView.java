/*
 * An ExpandableListView that replaces the size limits its parent passes when measuring.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.widget.ExpandableListView;

public class LimitedExpandableListView extends ExpandableListView {
	public LimitedExpandableListView(Context context) {
        super(context);
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST);
        // AT_MOST 800000 lets the list measure to the full height of its rows instead of a bounded
        // height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(800000, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
