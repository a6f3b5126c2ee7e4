/*
 * Draws one main-screen tile from its MainScreenItem icon and reports finished taps to the owning
 * MainScreenView. The icon bitmap exists only while the view is attached: onAttachedToWindow
 * decodes it and onDetachedFromWindow recycles it. In between, onDraw stretches it over the bounds
 * recorded by onSizeChanged.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

public class ScreenItemView extends View  implements View.OnTouchListener{
	final MainScreenView screen;

	public ScreenItemView( MainScreenView screen,Context context,MainScreenItem item) {
		super(context);
		this.screen = screen;
		this.item = item;
		this.context = context;
        setOnTouchListener(this);
	}
	Context context;
	BitmapDrawable drawable;
	/**
	 * Builds a fresh intent for the tile's target activity on every call.
	 */
	public Intent getIntent()
	{
		return new Intent(this.getContext(),item.targetClass);
	}
	MainScreenItem item;
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

        Resources mResources = this.getResources();

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mResources, item.iconResId, options);

        int w = options.outWidth;
        int h = options.outHeight;

        // Decode the full bitmap
        options.inJustDecodeBounds = false;
        // With bounds-only decoding turned off, the same options now return the full bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(mResources, item.iconResId, options);
        
		
		drawable = new BitmapDrawable(getResources(),bitmap);
		int width =  drawable.getBitmap().getWidth();
		int height =  drawable.getBitmap().getHeight();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();	

		// Recycling frees the pixels at once, so reattaching the view decodes the icon again.
		drawable.getBitmap().recycle();
		drawable=null;
	}
	
	/**
	 * This Rect is reused on every draw, so no new Rect is allocated per frame.
	 */
	Rect rect= new Rect();

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// roundOut rounds the float bounds outward to whole pixels for setBounds.
		bounds.roundOut(rect);
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}	
	RectF bounds;
	@Override
	protected void onSizeChanged(int w,int h,int old_w,int old_h)
	{
		bounds=new RectF(0,0,w,h);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		final int action = event.getAction();	
		if(action == MotionEvent.ACTION_DOWN) {
			this.invalidate();
        } else if(action == MotionEvent.ACTION_UP) {
        	if(screen.itemSelectedListener!=null)
        	{
        		screen.itemSelectedListener.onItemTouched(this);
        	}
			this.invalidate();
        }

		// Returning true claims the gesture, so this view keeps receiving events and sees the
		// ACTION_UP that follows its ACTION_DOWN.
		return true;
	}
}
