/*
 * Pages full screen through the photo paths held in AppState, with a horizontal thumbnail strip.
 * loadState recycles old bitmaps and reads the paths and start index. onCreate then connects a
 * ViewPager through FullScreenPagerAdapter, builds the strip and attaches the scroll and page
 * listeners. loadImage decodes the photo at a position into currentBitmap, choosing by suffix.
 * "bdq" files use a key from the file header, and "pdp" files use the native photoencryption
 * library with a session key. Any other path is read as a plain ".jpg", with a placeholder and a
 * download prompt when it is missing.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.ByteBuffer;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class FullScreenViewActivity extends KeyAwareActivity implements ComponentCallbacks2 {
	/**
	 * Static, so it keeps the strip of the last activity that ran buildGallery until another one
	 * replaces it.
	 */
	static LinearLayout gallery;
	static TouchImageView currentView;
	static int pendingIndex;
	static int lastIndex;
	Bitmap currentBitmap=null;
	Bitmap cachedBitmap=null;
	int imageHeight;
	int imageWidth;
	static {
		System.loadLibrary("photoencryption");
	}

	private boolean resultOk;
	boolean pendingFlag;
	static private int bitmapByteCount;
	private boolean loaded;

	AccountStore storage;
	String[] array;
	String rootPath;
	long startTime = new Time(System.currentTimeMillis()).getTime();
	int lastPage = -1;
	int startIndex=-1;
	PhotoDatabase db;	
	AppState settings = AppState.getInstance(); 
	ArrayList<Integer> photoIds;
	ArrayList<String> filePaths;
	/**
	 * Decrypts the file named by the path without its extension into the given direct buffer,
	 * using a 16-character key.
	 */
	private static native int NativePhotoDecryptToBytebuffer(String inputPrefix, String key, ByteBuffer decrypted);

	/**
	 * Logs the fields of a photo's face location record.
	 */
	static void print(List<String> list) {
		for (String field : list)
			Log.d("FullScreenViewActivity", field);
	}

	/**
	 * Builds a strip thumbnail. "bdq" files are sampled toward 160x120, and "pdp" files are
	 * decrypted natively and decoded at half size. Any other suffix returns null, so that
	 * thumbnail stays blank.
	 */
	Bitmap loadBitmap(String fullPath) {
		// Suffix is the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
		// path is the suffix.
		String file_type_suffix = fullPath.substring(fullPath.lastIndexOf(".") + 1, fullPath.length());
		Bitmap bitmap = null;
		if (file_type_suffix.equals("bdq")) {//encrypt photo
			bitmap = ThumbnailLoadTask2.loadSampledBitmap(this.getApplicationContext(), fullPath,160, 120);
		} else if (file_type_suffix.equals("pdp")) {
			String remoteName = AppState.stripExtension(fullPath.substring(fullPath.lastIndexOf("/")+1));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;

			String prefix = fullPath.substring(0, fullPath.lastIndexOf("."));
			String key = settings.buildKey().substring(0, 16);
			File file = new File(fullPath);

			// The buffer is sized to the encrypted file's length.
			ByteBuffer buffer = ByteBuffer.allocateDirect((int)file.length());
			NativePhotoDecryptToBytebuffer(prefix,key,buffer);
			byte[] array = buffer.array();
			bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
		}

		return bitmap;
	}


	//=============================process EXIF==start===================================================	
	private void rotateBitmap(List filelines){

		// Applies an EXIF orientation code taken from the first list element. Codes 2–8 mirror
		// and/or rotate, and any other value leaves the bitmap unchanged. A non-numeric element
		// makes parseInt throw.
		if (currentBitmap  != null) {
			int ori_int = Integer.parseInt((String)filelines.get(0));

			Matrix mat = new Matrix();
			switch(ori_int){
			case 2:
				//flip horizontal	
				mat.preScale(-1.0f, 1.0f);
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);
				break;
			case 3:
				//rotate 180
				mat.postRotate(180);	
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);
				break;

			case 4:
				// flip vertical
				mat.preScale(-1.0f, 1.0f);
				mat.postRotate(180);
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);
				break;
			case 5:
				// A mirror followed by a 270° turn gives the transpose.
				mat.preScale(-1.0f, 1.0f);
				mat.postRotate(270);
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);
				break;

			case 6:
				//rotate90			
				mat.postRotate(90);	
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);

				break;
			case 7:
				// A mirror followed by a 90° turn gives the transverse.
				mat.preScale(-1.0f, 1.0f);
				mat.postRotate(90);
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);

				break;
			case 8:
				//rotate 270	           	
				mat.postRotate(270);
				currentBitmap  = Bitmap.createBitmap(currentBitmap , 0, 0, currentBitmap.getWidth (), currentBitmap.getHeight (), mat, true);
				break;

			}

		}

	}

	@SuppressLint("DefaultLocale")
	final void loadImage(int position){

		// Reads the display size so each branch can pick a sample size that brings the longer
		// overflow near screen size.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		int dWidth = size.x;//display width
		int dHeight = size.y;//display height

		String _path=(String) filePaths.get(position);

		AppState settings = AppState.getInstance();


		String file_type_suffix = _path.substring(_path.lastIndexOf(".") + 1,
				_path.length());
		// Lower-cases the suffix, so "BDQ" matches here, while loadBitmap compares
		// case-sensitively.
		if (file_type_suffix.toLowerCase().equals("bdq")) {
			File file = new File(_path);

			// A missing file or a null key leaves currentBitmap as it was.
			if (file.exists()) {
				ArrayList ar = FileHelper.parseHeaderFields(_path);


				byte[] key = QSystem.decryptSecondaryKeyFromStore(getApplicationContext(),(String)ar.get(0), (String)ar.get(1), Long.valueOf((String)ar.get(3)).longValue());
				if (key != null) {
					byte[] bytes = FileHelper.decryptFile(key, _path);
					BitmapFactory.Options bounds = new BitmapFactory.Options();


					bounds.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
					imageHeight = bounds.outHeight;
					imageWidth = bounds.outWidth;

					int widthRatio = 1;
					int heightRatio = 1;
					if (dHeight < imageHeight) {
						heightRatio = (int) Math.floor(((double) imageHeight) / ((double) dHeight));
					}
					if (dWidth < imageWidth) {
						widthRatio = (int) Math.floor(((double) imageWidth) / ((double) dWidth));
					}

					bounds.inJustDecodeBounds = false;
					bounds.inPreferredConfig = Bitmap.Config.RGB_565;
					// Same power-of-two rounding as the other branches. For example, ratios 2 and
					// 3 give 3, rounded up to 4.
					int inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
					// round the sample size up to a power of two
					bounds.inSampleSize = (int) Math.pow(2.0D, Math.ceil(Math.log(inSampleSize) / Math.log(2.0D)));
					bounds.inMutable = true;
					currentBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
				}
			}
		}
		else if (file_type_suffix.toLowerCase().equals("pdp")){
			String prefix = _path.substring(0, _path.lastIndexOf("."));
			String key = settings.buildKey().substring(0, 16);
			File file = new File(_path);

			ByteBuffer buffer = ByteBuffer.allocateDirect((int)file.length());
			NativePhotoDecryptToBytebuffer(prefix,key,buffer);
			BitmapFactory.Options bounds = new BitmapFactory.Options();




			bounds.inJustDecodeBounds = true;

			byte[] array = buffer.array();
			BitmapFactory.decodeByteArray(array, 0, array.length, bounds);
			imageHeight = bounds.outHeight;
			imageWidth = bounds.outWidth;

			int widthRatio = 1;
			int heightRatio = 1;
			if (dHeight < imageHeight) {
				heightRatio = (int) Math.floor(((double) imageHeight) / ((double) dHeight));
			}
			if (dWidth < imageWidth) {
				widthRatio = (int) Math.floor(((double) imageWidth) / ((double) dWidth));
			}

			bounds.inJustDecodeBounds = false;
			bounds.inPreferredConfig = Bitmap.Config.RGB_565;
			int inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
			bounds.inSampleSize = (int) Math.pow(2.0D, Math.ceil(Math.log(inSampleSize) / Math.log(2.0D)));
			bounds.inMutable = true;
			currentBitmap = BitmapFactory.decodeByteArray(array, 0, array.length, bounds);
		}

		else{
			// Removes the final extension with a regex, so "x/y.abc" reads "x/y.jpg".
			String photo20Path = _path.replaceFirst("[.][^.]+$", "");

			String s = photo20Path+".jpg";
			BitmapFactory.Options bounds = new BitmapFactory.Options();


			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(s, bounds);
			imageHeight = bounds.outHeight;
			imageWidth = bounds.outWidth;

			int widthRatio = 1;
			int heightRatio = 1;
			if (dHeight < imageHeight) {
				heightRatio = (int) Math.floor(((double) imageHeight) / ((double) dHeight));
			}
			if (dWidth < imageWidth) {
				widthRatio = (int) Math.floor(((double) imageWidth) / ((double) dWidth));
			}



			bounds.inJustDecodeBounds = false;
			bounds.inPreferredConfig = Bitmap.Config.RGB_565;
			int inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
			bounds.inSampleSize = (int) Math.pow(2.0D, Math.ceil(Math.log(inSampleSize) / Math.log(2.0D)));
			bounds.inMutable = true;
			// If decoding throws an Exception, it retries once at double the sample size, which is
			// half the resolution.
			try
			{
				currentBitmap = BitmapFactory.decodeFile(s, bounds);
			}
			catch (Exception e)
			{
				bounds.inSampleSize *= 2;
				currentBitmap = BitmapFactory.decodeFile(s, bounds);
			}
			if (currentBitmap != null) {
				// Records the decoded size in the static field.
				bitmapByteCount=currentBitmap.getByteCount();
			} else {
				// the local photo is missing: show a placeholder and offer to download it
				currentBitmap=Bitmap.createBitmap(160, 120,Bitmap.Config.ARGB_8888);
				currentBitmap=PhotoGridView.tintRandomly(currentBitmap);

				int foundPhotos = 0;


				// Sets sync status 1 for this path. When a row was updated, any remaining ".jpg"
				// is renamed to ".bak".
				synchronized (db) {
					foundPhotos = db.updateSyncStatus(rootPath, (String)filePaths.get(position), 1);
				}
				if (foundPhotos > 0)
				{
					File n = new File(s);
					File n1 = new File(s + ".bak");
					n.renameTo(n1);

				}

				DownloadPromptDialog dialog = new DownloadPromptDialog();
				// Takes the id at the same position, which assumes AppState keeps the id and path
				// lists in the same order.
				photoIds = settings.getPhotoIds();
				dialog.setPhotoId((Integer)photoIds.get(position));
				dialog.setPhotoPath(rootPath);


				dialog.show(getFragmentManager(), "warning");
			}

		}

	}
	//=============================process EXIF==END=================



	
	private void buildGallery(int currentIdx,ViewPager viewPager) {
		// Adds one 252x202 black frame holding a 250x200 image for every photo. Only photos within
		// 10 of currentIdx get a thumbnail and a click listener, and the current frame is yellow.
		// For example, index 3 of 30 loads 0 to 13. The strip ends hidden.
		gallery = (LinearLayout)findViewById(R.id.mygallery);
	
		int pageSize=10;
		int left = currentIdx - pageSize >= 0 ? currentIdx - pageSize : 0;
		// Clamps to the last index. For example, index 25 of 30 gives 35, which becomes 29.
		int right = currentIdx + pageSize >= filePaths.size() ? filePaths.size()-1 : currentIdx + pageSize;
		for (int i = 0; i < filePaths.size(); i++) {

			LinearLayout layout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams thumbparams = new LinearLayout.LayoutParams(252,202);
			thumbparams.setMargins(1, 1, 1, 1);
			layout.setLayoutParams(thumbparams);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(Color.BLACK);
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(250,200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(1,1,1,1);
			if(i>=left&&i<=right){


				Bitmap bitmap= loadBitmap((String)filePaths.get(i));
				imageView.setImageBitmap(bitmap);	
				imageView.setOnClickListener(new PageClickListener(this,viewPager,i));
				if (i == currentIdx) {
					layout.setBackgroundColor(Color.YELLOW);
				}
			}
			else{
				imageView.setImageBitmap(null);	
			}
			layout.addView(imageView);
			gallery.addView(layout);
		}
		gallery.setVisibility(View.GONE);
	}



	/**
	 * Recycles both bitmaps before reloading, so repeated calls don't hold earlier pixel memory.
	 */
	private void loadState() {
		loaded = true;
		if (this.currentBitmap != null) {
			this.currentBitmap.recycle();
			this.currentBitmap = null;
		}
		if (this.cachedBitmap != null) {
			this.cachedBitmap.recycle();
			this.cachedBitmap=null;
		}

		this.db = PhotoDatabase.getInstance(this.getApplicationContext());

		storage = AccountStore.getInstance(this.getApplicationContext());
		array = storage.getLoggedInUsers();
		// The logged-in user, as held in the session.
		rootPath=settings.getUserName();

		startIndex=settings.getPhotoStartIndex();
		filePaths=settings.getPhotoPaths();

	}
	@Override
	public void onTrimMemory(int level){
		super.onTrimMemory(level);
		System.gc(); 
		System.runFinalization(); 
	}   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		loadState();

		// Reads the same start index as loadState, for the pager, the strip and the scroll view.
		int position = settings.getPhotoStartIndex();
		ViewPager pager = (ViewPager) findViewById(R.id.Pager);
		FullScreenPagerAdapter adapter = new FullScreenPagerAdapter(this,this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);

		LazyLoadingScrollView sv = (LazyLoadingScrollView)findViewById(R.id.HScrollView);

		buildGallery(position,pager);
		sv.getView();
		sv.setPosition(position);
		sv.setOnScrollListener(new PageImageLoader(this));

		pager.setOnPageChangeListener(new PageChangeListener(this));






	}
	@Override
	public void onDestroy() {
		super.onDestroy();


		// Recycles the bitmaps and empties both the static strip and the scroll view, so they hold
		// no thumbnails after destruction.
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap=null;
		}
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap=null;
		}
		gallery.removeAllViews();
		
		LazyLoadingScrollView sv = (LazyLoadingScrollView)findViewById(R.id.HScrollView);

		sv.removeAllViews();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 5: RESULT_OK sets resultOk. Any other result sets RESULT_OK with a placeholder
		// extra on this activity, or on its parent, and finishes.
		if (requestCode == 5) {
			AppState session = AppState.getInstance();
			if (resultCode == RESULT_OK){
				resultOk = true;
				AppState.flagFour = true;
			}
			else{
				resultOk=false;
				AppState.flagFour = false;


				Intent returnIntent = new Intent();
				returnIntent.putExtra("param","value");
				if(this.getParent() == null) 
				{ 
					setResult(RESULT_OK,returnIntent); 
				} 
				else
				{ 
					this.getParent().setResult(RESULT_OK, returnIntent); 
				} 
				finish(); 
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		AppState.getInstance();

		
	}	
}
