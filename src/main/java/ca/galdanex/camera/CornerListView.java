/*
 * A ListView subclass that forwards each of its three constructors to ListView and adds no
 * behaviour of its own.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CornerListView extends ListView {
	
	public CornerListView(Context context) {
		super(context);
	}
	
	public CornerListView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}
	
	public CornerListView(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
	}
}
