/*
 * Lazy-loading callbacks for the full-screen horizontal strip. Each one recycles decoded bitmaps
 * far from the current position in activity.gallery and decodes those within about ten pages of
 * it. Only slots whose drawable holds no bitmap are decoded. Each decoded slot gets a
 * PageClickListener bound to its index and the pager.
 */
package ca.galdanex.camera;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Callback provided to load images on page scroll events.
 */
class PageImageLoader implements LazyLoadCallback {

	final FullScreenViewActivity activity;
	
	PageImageLoader(FullScreenViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadPrevious() {

		LazyLoadingScrollView parent = (LazyLoadingScrollView) activity
				.findViewById(R.id.HScrollView);
		int currentImg = parent.getPosition();
		int fromBoard = 0;
		int endBoard = 0;

		// Recycle old images
		fromBoard = currentImg + 11;
		// Recycles from current+11 up to but not including current+16, with both ends clamped to
		// the last index. Current 5 with 30 files recycles 16 to 20; current 20 clamps both ends
		// to 29 and recycles nothing.
		if (fromBoard >= activity.filePaths.size())
			fromBoard = activity.filePaths.size() - 1;
		endBoard = currentImg + 16;
		if (endBoard >= activity.filePaths.size()) {
			endBoard = activity.filePaths.size() - 1;
		}
		for (int i = fromBoard; i < endBoard; i++) {
			ImageView tmp = (ImageView) ((LinearLayout) activity.gallery
					.getChildAt(i)).getChildAt(0);
			if (tmp != null) {
				Bitmap bm = ((BitmapDrawable) tmp.getDrawable()).getBitmap();
				if (bm != null) {
					// The view drops the bitmap before recycle so that it never draws a recycled
					// bitmap.
					tmp.setImageBitmap(null);
					bm.recycle();
				}
			}

		}

		fromBoard = 0;
		// Loads the ten slots behind the current one plus the current slot, starting at 0 near the
		// front.
		if (currentImg - 10 > 0) {
			fromBoard = currentImg - 10;
		}
		// load new images
		for (int i = fromBoard; i <= currentImg; i++) {

			ImageView tmp = (ImageView) ((LinearLayout) activity.gallery
					.getChildAt(i)).getChildAt(0);
			if (((BitmapDrawable) tmp.getDrawable()).getBitmap() == null) {

				String filePath = activity.filePaths.get(i);
				Bitmap bm = activity.loadBitmap(filePath);
				ViewPager pagerL = (ViewPager) activity.findViewById(R.id.Pager);
				tmp.setOnClickListener(new PageClickListener(activity,
						pagerL, i));
				tmp.setImageBitmap(bm);
			}
		}

	}

	@Override
	public void onLoadNext() {
		LazyLoadingScrollView parent = (LazyLoadingScrollView) activity
				.findViewById(R.id.HScrollView);

		// recycle old images
		int currentImg = parent.getPosition();
		int fromBoard = 0;
		int endBoard = 0;

		// Recycles from current-15 up to but not including current-10, both floored at 0. Current
		// 25 recycles 10 to 14, then loads 25 to 35 when at least 36 files exist.
		endBoard = currentImg - 10;
		if (endBoard < 0)
			endBoard = 0;

		fromBoard = currentImg - 15;
		if (fromBoard < 0)
			fromBoard = 0;

		for (int i = fromBoard; i < endBoard; i++) {
			ImageView tmp = (ImageView) ((LinearLayout) activity.gallery
					.getChildAt(i)).getChildAt(0);
			if (tmp != null) {
				Bitmap bm = ((BitmapDrawable) tmp.getDrawable()).getBitmap();
				if (bm != null) {
					tmp.setImageBitmap(null);
					bm.recycle();
				}
			}

		}

		fromBoard = currentImg;
		endBoard = currentImg + 10;
		if (endBoard >= activity.filePaths.size()) {
			endBoard = activity.filePaths.size() - 1;
		}

		for (int i = fromBoard; i <= endBoard; i++) {
			ImageView tmp = (ImageView) ((LinearLayout) activity.gallery
					.getChildAt(i)).getChildAt(0);

			if (((BitmapDrawable) tmp.getDrawable()).getBitmap() == null) {
				String filePath = activity.filePaths.get(i);
				Bitmap bm = activity.loadBitmap(filePath);
				ViewPager pagerR = (ViewPager) activity.findViewById(R.id.Pager);
				tmp.setOnClickListener(new PageClickListener(activity,
						pagerR, i));
				tmp.setImageBitmap(bm);
			}
		}
	}

	@Override
	public void onLoadFinished() {

		LazyLoadingScrollView parent = (LazyLoadingScrollView) activity
				.findViewById(R.id.HScrollView);
		// The page before the scroll decides what to free, and the page after it decides what to
		// load.
		int oldImg = parent.getPrePageNum();
		int currentImg = parent.getPosition();
		int fromBoard = 0;
		int endBoard = 0;
		// recycle images around the previous page
		if ((oldImg - 10) > 0) {
			fromBoard = (oldImg - 10);
		}
		if ((oldImg + 10) >= activity.filePaths.size()) {
			endBoard = activity.filePaths.size() - 1;
		} else {
			endBoard = oldImg + 10;
		}
		// Recycling runs before loading, so slots shared by both windows are freed and then
		// decoded again. Old 12 and current 14 with 40 files recycle 2 to 21, then load 4 to 24.
		for (int i = fromBoard; i < endBoard; i++) {
			ImageView tmp = (ImageView) ((LinearLayout) activity.gallery
					.getChildAt(i)).getChildAt(0);
			if (tmp != null) {
				Bitmap bm = ((BitmapDrawable) tmp.getDrawable()).getBitmap();

				if (bm != null) {
					tmp.setImageBitmap(null);
					bm.recycle();
				}
			}

		}

		// load bitmaps around the current page
		fromBoard = (currentImg - 10);
		if ((currentImg + 10) >= activity.filePaths.size()) {
			endBoard = activity.filePaths.size() - 1;
		} else {
			endBoard = currentImg + 10;
		}

		if (fromBoard < 0)
			fromBoard = 0;

		for (int i = fromBoard; i <= endBoard; i++) {
			ImageView tmp = (ImageView) ((LinearLayout) activity.gallery
					.getChildAt(i)).getChildAt(0);
			if (((BitmapDrawable) tmp.getDrawable()).getBitmap() == null) {

				String filePath = activity.filePaths.get(i);
				Bitmap bm = activity.loadBitmap(filePath);
				ViewPager pager = (ViewPager) activity.findViewById(R.id.Pager);
				tmp.setOnClickListener(new PageClickListener(activity,
						pager, i));
				tmp.setImageBitmap(bm);
			}
		}
	}

}
