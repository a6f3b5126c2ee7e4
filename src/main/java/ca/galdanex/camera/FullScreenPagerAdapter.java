/*
 * Supplies the pages of the full-screen ViewPager, one per file path of the owning activity. Each
 * page is inflated from a layout. Its TouchImageView is given its position and filled with
 * activity.currentBitmap after loadImage(position), and tap, close and info handlers are attached.
 * The info button starts hidden, and the tap handler shows it. destroyItem clears and recycles the
 * page's bitmap before removing the view.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

public class FullScreenPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	/**
	 * Activity that the close button finishes; the result is set on activity or its parent, not on
	 * this one.
	 */
	Activity hostActivity;
	final FullScreenViewActivity activity; 

	public FullScreenPagerAdapter(FullScreenViewActivity activity, Activity hostActivity) {
		this.activity = activity;
		this.hostActivity = hostActivity;
	}

	@Override
	public int getCount() {
		return activity.filePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,	false);
		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		imgDisplay.setPosition(position);

		Button btnClose = (Button) viewLayout.findViewById(R.id.btnClose);
		Button iButton = (Button) viewLayout.findViewById(R.id.btnInfo);



		activity.loadImage(position);
		activity.photoIds = activity.settings.getPhotoIds();
		PhotoDatabase mDatabase = PhotoDatabase.getInstance(activity);
		// Any exception here, such as a null location string or a position past the photo ids, is
		// swallowed. The page is still added, but without an image or a tap handler.
		try{
			String temp;
			synchronized(mDatabase){
				temp = mDatabase.getFaceLocation1(activity.rootPath, activity.photoIds.get(position));
			}
			List<String> list = Arrays.asList(temp.split("#"));
			
			FullScreenViewActivity.print(list);
			
			if(activity.currentBitmap != null){
				imgDisplay.setImageBitmap(activity.currentBitmap);
			}	
			else{
				imgDisplay.setImageBitmap(null);
			}
			imgDisplay.setOnClickListener(new ImageTapListener(activity, viewLayout, imgDisplay));
		}
		catch(Exception e){
		}
		// close button click listener
		btnClose.setOnClickListener(new CloseClickListener(this));

		iButton.setOnClickListener(new InfoClickListener(this, imgDisplay));
		// Stays hidden until a first tap on the image makes it visible.
		iButton.setVisibility(View.GONE);

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Assumes the drawable is a BitmapDrawable. The view is cleared before the bitmap is
		// recycled, so it never draws a recycled bitmap.
		TouchImageView imgDisplay = (TouchImageView) ((View) object).findViewById(R.id.imgDisplay);
        Bitmap bitmap;
        Drawable drawable = imgDisplay.getDrawable();
        if (drawable != null) {
        	bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else{
        	bitmap = null;
        }
		if (bitmap != null) {
			imgDisplay.setImageBitmap(null);
			if (!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		((ViewPager) container).removeView((View) object);
	}
}
