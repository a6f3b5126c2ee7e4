/*
 * Holds a PopupWindow and applies a fixed display setup to it: wrap-content size, a transparent
 * background unless one is set, and no focus.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {

	protected Context context;
	protected PopupWindow popup;
	protected WindowManager windowManager;
	protected View contentView;
	protected Drawable background = null;

	public PopupHelper(Context ctx) {
		context = ctx;
		popup = new PopupWindow(context);
		// Every touch sent to the popup is consumed by this interceptor.
		popup.setTouchInterceptor(new PopupTouchBlocker(this));
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Uses whatever background and contentView are set when called, so set them first; setView
	 * alone swaps the content without reapplying the rest.
	 */
	protected void configure() {
		if (background == null) {
			popup.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
		} else {
			popup.setBackgroundDrawable(background);
		}
		popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setTouchable(false);
		popup.setFocusable(false);
		popup.setOutsideTouchable(true);
		popup.setContentView(contentView);
	}
	
	public void setView (View v) {
		contentView = v;
		popup.setContentView(contentView);
	}

	public void dismiss() {
		popup.dismiss();
	}
	
}
