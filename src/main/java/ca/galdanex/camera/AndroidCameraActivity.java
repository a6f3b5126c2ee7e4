/*
 * Runs a camera screen that captures a photo, rotates it to match the device orientation,
 * re-encodes it as JPEG and then either stores it at once (actionCode 1) or hands an encrypted
 * temporary copy to ImageEditActivity. For actionCode 0 and 2, a scaled copy also goes to
 * FaceDetectTask. When the editor returns, onActivityResult decrypts the edited image and,
 * depending on actionCode, inserts it as shared content through DatabaseHelper or writes it as a
 * profile JPEG. The lifecycle methods share state: onStart and onStop register and remove location
 * updates, onCreate seeds lastLocation, and onResume closes the screen once onActivityResult has
 * set finished.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.galdanex.sync.BackupUtil;
import ca.galdanex.sync.CacheEntry;
import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.RecordField;
import ca.galdanex.sync.SyncUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the Camera.PictureCallback whose onPictureTaken receives the captured image bytes;
 * takePicture passes the activity itself to cameraPreview.capturePhoto.
 */
public class AndroidCameraActivity extends KeyAwareActivity implements Camera.PictureCallback
{
	/**
	 * Holds a code from 1 to 4 that onPictureTaken turns into an image rotation; the initial -1
	 * falls to the default case there, so the image is not rotated.
	 */
	int orientation = -1;
	private CameraPreview cameraPreview = null;

	Button captureButton = null;
	Button changeCameraButton = null;
	Button flashModeButton = null;
	Button sceneModeButton = null;
	Button settingsButton = null;
	Button qualityButton = null;
	LinearLayout qualitySelector = null;
	LinearLayout sceneSelector = null;

	int counter = 0;

	private String photoDirectory;
	private String fileName = null;
	private String owner = null;
	/**
	 * Holds the raw list of reply ids read from the QREPLYID extra; onCreate replaces a missing
	 * extra with an empty list, so getContentSources never receives null from here.
	 */
	private ArrayList replyIds = new ArrayList();

	/**
	 * Together with vcrPhotoPose, forms the profile name "profile_<id>_<pose>" that is used when
	 * actionCode is 2.
	 */
	private Long vcrPhotoId = -1L;
	private Integer vcrPhotoPose = -1;

	public static ImageEditActivity imageEditActivity = null;
	public static UserCredentialSetAndCheckActivity credentialActivity = null;

	Integer actionCode = 0; // 0 - post content, 1 - save to the photo store, 2 - VCR profile photo

	private OrientationEventListener orientationListener;

	/**
	 * Set once an editor result is handled. Android delivers onActivityResult before onResume, so
	 * onResume sees the flag and finishes the activity.
	 */
	private boolean finished = false;
	private boolean editAccepted = true;

	/**
	 * Compares the os.name system property exactly with "qnx"; the result selects JPEG quality 100
	 * instead of 90 and the downsampled decode in onPictureTaken.
	 */
	public static boolean isQnxOs()
	{
		return System.getProperty("os.name").equals("qnx");
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two sample size found by halving the longest side until it fits. Example: 4000x3000
	 * with target 1024 halves 4000 to 2000 to 1000, so scale is 4 and the result is about
	 * 1000x750.
	 */
	public static Bitmap decodeSampledBitmap(byte[] data, int targetSize)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int scale = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > targetSize || width > targetSize)
		{
			int longestSide = width;

			if (width < height)
				longestSide = height;

			while (longestSide > targetSize)
			{
				longestSide /= 2;
				scale *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Returns "" for null or empty input; otherwise it upper-cases only the first character and
	 * leaves the rest unchanged.
	 */
	private String capitalizeFirst(final String str)
	{
		if (str == null || str.length() == 0){
			return "";
		}

		final char first = str.charAt(0);
		if (Character.isUpperCase(first)){
			return str;
		} else {
			return Character.toUpperCase(first) + str.substring(1);
		}
	}

	/**
	 * Names content "IMAGE_" plus a timestamp to the second, so two calls in the same second give
	 * the same name. QPATH is the sync folder path for (to, subject) with ".bdq" appended;
	 * onPictureTaken reads only QCONTENTNAME.
	 */
	public static HashMap buildContentInfo(String to, String subject)
	{
		HashMap result = new HashMap();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = dateFormat.format(new Date());

        AppState.getInstance();

        String filename = "IMAGE_" + timestamp;
        String folderPath = SyncUtils.getFolderFilePath(to, subject, filename);
        String path = folderPath + "." + "bdq";

        result.put("QCONTENTNAME", filename);
        result.put("QPATH", path);

        return result;
	}

	/**
	 * Rotates every control, and each child of both selectors, by the angle from
	 * orientationToDegrees; it needs the buttons and selectors that onCreate looks up.
	 */
	void applyRotation(int orientation)
	{
		int rotation = orientationToDegrees(orientation);

		changeCameraButton.setRotation(rotation);
		captureButton.setRotation(rotation);
		flashModeButton.setRotation(rotation);
		qualityButton.setRotation(rotation);
		sceneModeButton.setRotation(rotation);
		settingsButton.setRotation(rotation);

		for (int i = 0; i < sceneSelector.getChildCount(); i++ )
		{
			sceneSelector.getChildAt(i).setRotation(rotation);
		}

		for (int i = 0; i < qualitySelector.getChildCount(); i++ )
		{
			qualitySelector.getChildAt(i).setRotation(rotation);
		}
	}

    /**
     * Maps orientation codes to control rotation as 1→270, 2→90, 3→0 and 4→180. This table differs
     * from the one onPictureTaken uses to rotate the image itself.
     */
    private int orientationToDegrees(int orientation)
    {
    	int result = 0;

        switch (orientation)
        {
            case 1:
            	result = 270;
            	break;

            case 2:
            	result = 90;
            	break;

            case 3:
            	result = 0;
            	break;

            case 4:
            	result = 180;
            	break;

            default: // default (including unknown orientation) is to do no rotation
            	break;
        }

        return result;
    }

    /**
     * Null-aware equality: two nulls count as equal, and a null never equals a non-null string.
     */
    private boolean stringsEqual(String str1, String str2)
    {
        if (str1 == null)
            return str2 == null;

        return str1.equals(str2);
    }

    /**
     * Decides by age first, using a two-minute window (120000 ms), and then by accuracy. Example:
     * a reading 60 s newer and 20 m less accurate fails the "not less accurate" test. It is still
     * accepted when the provider is the same, because 20 is within the 200 m tolerance.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        if (currentBestLocation == null)
            return true; // no previous location, there is a new best

        if (location == null)
            return false; // no location, do not change

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
        boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
        boolean isNewer = timeDelta > 0;

        // location significantly newer => newer value
        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            return false; // older location

        // The float difference is truncated to int, so accuracies less than a metre apart count as
        // equal.
        int delta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean lessAccurate = delta > 0;
        boolean moreAccurate = delta < 0;
        boolean significantlyLessAccurate = delta > 200;

        boolean sameProvider = stringsEqual(location.getProvider(), currentBestLocation.getProvider());

        if (moreAccurate)
            return true;  // location more accurate than existing: use the new
        else if (isNewer && !lessAccurate)
            return true; // newer and not less accurate: use the new
        else if (isNewer && !significantlyLessAccurate && sameProvider)
            return true; // same provider, newer and not much less accurate: use new

        return false;
    }

	/**
	 * Decodes at 1/8 size, then scales to a width of 320 and keeps the aspect ratio. Example:
	 * 4000x3000 decodes to 500x375, and 375*320/500 gives a height of 240. Only a compression
	 * failure makes it return null; the caller then substitutes a one-byte array.
	 */
	public static byte[] createScaledThumbnail(byte[] imageData)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inSampleSize = 8;
	    Bitmap theImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bounds); // decode bytes into a bitmap, sampled down by a factor of 8

	    final int width = 320;
	    final int height = theImage.getHeight() * width / theImage.getWidth();

	    theImage = Bitmap.createScaledBitmap(theImage, width, height, false);

	    byte[] result = null;

	    try
	    {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			theImage.compress(Bitmap.CompressFormat.JPEG, isQnxOs() ? 100 : 90, out);
	    	result = out.toByteArray();
	    }
	    catch (Exception e ) {}

	    return result;
	}

	/**
	 * Same decode as createScaledThumbnail, but the output is always forced to 320x240, so images
	 * that are not 4:3 are stretched.
	 */
	public static byte[] createFixedThumbnail(byte[] imageData)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inSampleSize = 8;
	    Bitmap theImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bounds); // decode bytes into a bitmap, sampled down by a factor of 8

	    final int width = 320;
	    final int height = 240;

	    theImage = Bitmap.createScaledBitmap(theImage, width, height, false);

	    byte[] result = null;

	    try
	    {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			theImage.compress(Bitmap.CompressFormat.JPEG, isQnxOs() ? 100 : 90, out);
	    	result = out.toByteArray();
	    }
	    catch (Exception e) {}

	    return result;
	}

	/**
	 * Draws b through an RGB-to-YUV color matrix onto a 4-byte-per-pixel bitmap, then copies the
	 * first three bytes of each pixel into three planes. Those bytes are the channels the matrix
	 * filled. b is drawn unscaled at the origin, so width and height crop or pad it.
	 */
	static byte[][] bitmapToYuvPlanes(Bitmap b, int width, int height)
	{
		Bitmap yuvBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(yuvBitmap);

		ColorMatrix cm = new ColorMatrix();
		cm.setRGB2YUV();

		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(b, 0, 0, p);

		ByteBuffer out = ByteBuffer.allocate(width * height * 4);
		yuvBitmap.copyPixelsToBuffer(out);
		yuvBitmap.recycle();
		byte[] outArray = out.array();

		byte[][] result = new byte[3][width * height];

		for (int i = 0; i < width * height; i++)
		{
			result[0][i] = outArray[i * 4];
			result[1][i] = outArray[i * 4 + 1];
			result[2][i] = outArray[i * 4 + 2];
		}

		return result;
	}

	/**
	 * Falls back to a default-constructed GeoLocation when no location is known.
	 */
	private GeoLocation getCurrentGeoPoint()
	{
		GeoLocation point = new GeoLocation();

		if (lastLocation != null)
		{
			point = new GeoLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
		}

		return point;
	}

	/**
	 * Set in onCreate to the better of the last known network and GPS locations, as judged by
	 * isBetterLocation.
	 */
	Location lastLocation = null;

	@SuppressLint("SimpleDateFormat")
	private File createOutputFile()
	{
		File photoDir = new File(photoDirectory);
		if (!photoDir.exists())
			photoDir.mkdirs();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String timestamp = dateFormat.format(new Date());

		String name = "";
		AppState appSession = AppState.getInstance();
		
		if (appSession.getStorageMode() == 1)
		{
			appSession.addToListBp(photoDirectory + File.separator + "IMAGE_" + timestamp + "." + "pdp");
			
			name = photoDirectory + File.separator + "IMAGE_" + timestamp + "." + "pdp";
		}
		else if (appSession.getStorageMode() == 2)
		{
			String to = QSystem.encodeVersionedKey(appSession.getUserName());
		    String subject = "IMAGE_" + timestamp;
			
			String path = SyncUtils.getFolderFilePath(to, appSession.getUserName(), subject);
	        path += "." + "bdq";
	        
	        name = path;
		}

		return new File(name);
	}

	String networkProvider = LocationManager.NETWORK_PROVIDER;
	String gpsProvider = LocationManager.GPS_PROVIDER;

	/**
	 * Registered in onStart and removed in onStop.
	 */
	private LocationListener locationListener = new LocationUpdateListener(this);

    /**
     * Example: manufacturer "acme" with model "X1" gives "Acme X1", while a model already starting
     * with the manufacturer is returned alone, capitalised.
     */
    final String getDeviceName()
    {
      final String manufacturer = android.os.Build.MANUFACTURER;
      final String model = android.os.Build.MODEL;

      return (model.startsWith(manufacturer)) ? capitalizeFirst(model) : (capitalizeFirst(manufacturer) + " " + model);
    }

    /**
     * Disabling the button blocks a second capture until onResume or the actionCode 1 store path
     * enables it again.
     */
    public void takePicture()
    {
		captureButton.setEnabled(false);

		cameraPreview.capturePhoto(this);
    }

	/**
	 * Request code 1 is the ImageEditActivity launched from onPictureTaken. RESULT_OK saves the
	 * edited image, RESULT_BACK returns RESULT_CANCELED and closes, RESULT_RETAKE keeps the camera
	 * open, and any other result closes without setting a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		switch (requestCode)
		{
			case 1:
			{
				if (resultCode == RESULT_OK)
				{
					AppState appSession = AppState.getInstance();

					// Only the name of this file is used, as the content name without its
					// extension. In storage mode 1 the call also appends the path to the app's
					// list.
					File f = createOutputFile();
			
					if (f != null)
					{
						String path = returnIntent.getStringExtra("QPATH");
						
						byte[] data = null;
						
						if (path != null)
						{
							data = FileHelper.decryptWithSessionKey(path);
							
							File file = new File(path);
							// The temporary copy is deleted whether or not decryption returned
							// data.
							file.delete();
						}
						
						Intent returnedIntent = new Intent();
						
						if (data != null)
				    	{
							if (actionCode == 0)
							{
    							long localId = AppState.generateUniqueId();

    							// Strips only the last extension: "a.b.bdq" becomes "a.b".
    							path = f.getName().replaceFirst("[.][^.]+$", "");
    							byte[] thumbnailData = createScaledThumbnail(data);

    							if (thumbnailData == null)
    							{
    								// A one-byte placeholder keeps the thumbnail argument non-null
    								// when compression failed.
    								thumbnailData = new byte[1];
    							}
    					    	
    							int mediaType = 0;
    					    	
    							// When the target is the secret-hash folder itself, nothing is
    							// stored, and the caller receives an intent with no extras.
    							if (!fileName.equals(SyncUtils.getSecretHash()))
    							{
    								String filePath = SyncUtils.getFolderFilePath(fileName, owner, path);
    								
    								// Encrypts with the folder's own AES key when one exists.
    								// Otherwise it falls back to the current user's secret-hash
    								// key and marks the entry with mediaType 5.
    								if (DatabaseHelper.hasAesKey(getApplicationContext(), fileName, owner))
    								{
        								FileHelper.writeEncryptedFile(QSystem.decryptKeyFromStore(getApplicationContext(), fileName, owner, localId), localId, fileName, SyncUtils.md5(owner), SyncUtils.md5(path), thumbnailData, data, filePath + "." + "bdq");
    								}
    								else
    								{
            							FileHelper.writeEncryptedFile(QSystem.decryptKeyFromStore(getApplicationContext(), SyncUtils.getSecretHash(), AppState.getInstance().getUserName(), localId), localId, SyncUtils.getSecretHash(), SyncUtils.md5(AppState.getInstance().getUserName()), SyncUtils.md5(path), thumbnailData, data, filePath + "." + "bdq");

            							mediaType = 5;
    								}
    								
        							appSession.addToListBp(filePath + "." + "bdq");

    			    			    SQLiteDatabase database = null;
    			    				DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());

    						    	String shareTime = ContactMessageActivity2.formatTimestamp();

			    			    	long currentLocalId = -1L;

    					    		CacheEntry cacheEntry = null;

    					    		try
    					    		{
		    			    	    	// Holding the singleton helper's lock keeps nextLocalId
		    			    	    	// and insertContent together, so another thread cannot
		    			    	    	// take the same local id between them.
		    			    	    	synchronized (databaseHelper)
		    			    	    	{
    			    	    	    		currentLocalId = databaseHelper.nextLocalId(database);

		    			    	    		cacheEntry = databaseHelper.insertContent
    			    	    					(
    					    		    				-1,
    					    		    				fileName,
    					    		    				owner,
    			    	    				    		path,
    			    	    				    		filePath,
    			    	    				    		"",
    			    	    				    		0,
    			    	    				    		shareTime,
    			    	    				    		AppState.getInstance().getEmailId(),
    			    	    				    		mediaType,
    			    	    				    		new CountSizePair(-1, -1L),
    			    	    				    		mediaType,
    			    	    				    		AppState.getInstance().buildKey(),
    			    	    				    		currentLocalId,
    			    	    				    		databaseHelper.getContentSources(replyIds)
    			    	    						);
		    			    	    	}

    			    	    	    	if (currentLocalId > 0)
    			    	    	    	{
    			    	    	    		returnedIntent.putExtra("QLOCALID", currentLocalId);
    			    	    	    	}

    			    	    	    	// Content ids are reported only for entries that are not
    			    	    	    	// dirty. Any exception here is swallowed, and the intent
    			    	    	    	// keeps whichever extras were already added.
    			    	    	    	if (!cacheEntry.dirty)
    			    	    	    	{
				    			    		returnedIntent.putExtra("QCONTENTID", cacheEntry.timestamp);
				    			    		returnedIntent.putExtra("QCONTENTNAME", path);
				    			    		returnedIntent.putExtra("QSHARETIME", shareTime);
				    			    		returnedIntent.putExtra("QPATH", filePath);
    			    	    	    	}
    					    		}
    					    		catch (Exception e) {}
    							}
							}
							else if (actionCode == 2)
							{
								// For actionCode 2, an empty profile path skips writing. Otherwise
								// the edited bytes go to path + ".jpg", and VCRPHOTOPATH carries
								// the path without the extension.
								path = VCRActivity.getProfilePath("profile_" + vcrPhotoId + "_" + vcrPhotoPose);

								if (!path.isEmpty())
								{
			    					BufferedOutputStream os;

				                    File file = new File(path + "." + "jpg");
				                    
									try
									{
										os = new BufferedOutputStream(new FileOutputStream(file));
					    	    		os.write(data);
					    	    		os.flush();
					    				os.close();

					    				returnedIntent.putExtra("VCRPHOTOPATH", path);
									}
									catch (FileNotFoundException e) {}
									catch (IOException e) {}
								}
							}
				    	}

						// When this activity is embedded in a parent, the result is set on the
						// parent so that the parent's caller receives it.
						if (getParent() == null)
						{
							setResult(RESULT_OK, returnedIntent);
						}
						else
						{
							getParent().setResult(RESULT_OK, returnedIntent);
						}

						finished = true;
					}
				}
				else if (resultCode == ImageEditActivity.RESULT_BACK)
				{
					editAccepted = true;

					Intent returnedIntent = new Intent();

					if (getParent() == null)
					{
						setResult(RESULT_CANCELED, returnedIntent);
					}
					else
					{
						getParent().setResult(RESULT_CANCELED, returnedIntent);
					}

					finished = true;
				}
				else if (resultCode == ImageEditActivity.RESULT_RETAKE)
				{
					// Nothing is finished here, so onResume re-enables capture for another shot.
					editAccepted = false;
				}
				else
				{
					finished = true;
				}

				break;
			}
		}
	}

	/**
	 * Returns RESULT_OK with the launching intent itself, so the caller gets its own extras back.
	 */
	@Override
	public void onBackPressed()
	{
		Intent returnedIntent = getIntent();

		if (getParent() == null)
		{
			setResult(RESULT_OK, returnedIntent);
		}
		else
		{
			getParent().setResult(RESULT_OK, returnedIntent);
		}

		super.onBackPressed();
	}

	/**
	 * Reads the launch extras, builds the controls and the preview, and seeds lastLocation. When
	 * either VFNAME or OWNER is missing, both are replaced so that the folder name and owner stay
	 * a matching pair.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		AppState appSession = AppState.getInstance();

		// Starts the session's path list empty; createOutputFile and onActivityResult append to
		// it.
		appSession.clearListBp();

        photoDirectory = Environment.getExternalStorageDirectory().toString() + "/" + "BICDroidFolder";

        String node = appSession.getUserName();
        photoDirectory += "/fullResolution/" + node;

    	Intent intent = getIntent();

    	actionCode = intent.getIntExtra("ActionCodeKey", 0);
    	vcrPhotoId = intent.getLongExtra("VCRPHOTOID", -1);
        vcrPhotoPose = intent.getIntExtra("VCRPHOTOPOSE", -1);
		fileName = intent.getStringExtra("VFNAME");
		owner = intent.getStringExtra("OWNER");
		replyIds = intent.getIntegerArrayListExtra("QREPLYID");

		if (replyIds == null)
		{
			replyIds = new ArrayList();
		}

		if (fileName == null || owner == null)
		{
			fileName = SyncUtils.md5(appSession.getUserName() + "_QVF0");
			owner = appSession.getUserName();
		}

		RelativeLayout view = (RelativeLayout) findViewById(R.id.layout);
		view.bringToFront();

		changeCameraButton = (Button) findViewById(R.id.change_camera);
		flashModeButton = (Button) findViewById(R.id.flash_mode);

		// Devices without a camera flash do not show the flash control.
		if (!this.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
		{
			flashModeButton.setVisibility(View.GONE);
		}

		qualityButton = (Button) findViewById(R.id.quality);
		qualityButton.setTextSize(10);
		// The quality and scene controls stay hidden, although applyRotation still rotates them.
		qualityButton.setVisibility(View.GONE);
		qualitySelector = (LinearLayout) findViewById(R.id.quality_selector);
		qualitySelector.setVisibility(View.GONE);

		sceneModeButton = (Button) findViewById(R.id.scene_mode);
		sceneModeButton.setTextSize(10);
		sceneModeButton.setText(R.string.Auto);
		sceneModeButton.setVisibility(View.GONE);
		sceneSelector = (LinearLayout) findViewById(R.id.scene_selector);
		sceneSelector.setVisibility(View.GONE);

		settingsButton = (Button) findViewById(R.id.v_setting);
		settingsButton.setOnClickListener(new CameraToggleListener(this));

		captureButton = (Button) findViewById(R.id.button_capture);
		captureButton.setOnTouchListener(new ShutterTouchListener(this));

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

		cameraPreview = new CameraPreview(this, this, preview);
		preview.addView(cameraPreview);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location nlocation = locationManager.getLastKnownLocation(networkProvider);
        Location glocation = locationManager.getLastKnownLocation(gpsProvider);

        lastLocation = nlocation;

        // When the network location is null, isBetterLocation returns true, so the GPS location is
        // taken even if it is also null.
        if (isBetterLocation(glocation, lastLocation))
        {
            lastLocation = glocation;
        }
	}

	/**
	 * Pairs with the enable call in onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		// stop orientation tracking
	   orientationListener.disable();
	}
	/**
	 * Plays the shutter sound, decodes and rotates the capture, and starts face detection for
	 * actionCode 0 and 2. It then re-encodes the image and either stores it directly (actionCode
	 * 1) or sends an encrypted temporary copy to the editor.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);

		AudioManager manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        MediaPlayer mediaPlayer = null;

		// The click sound plays only when the notification stream is not muted.
		if (manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
		{
	        if (mediaPlayer == null)
	        {
	        	mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
	        }

	        if (mediaPlayer != null)
	        {
	        	mediaPlayer.start();
	        }
		}

		AppState appSession = AppState.getInstance();
    	Bitmap realImage = null;

    	if (isQnxOs())
    	{
            BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeByteArray(data, 0, data.length, options);

    		// Calculate inSampleSize

    		options.inSampleSize = 1;

    		// On QNX the width is halved until it is at most 640. Example: 2592 goes to 1296, then
    		// 648, then 324, giving an inSampleSize of 8.
    		while (options.outWidth > 640)
    		{
    			options.inSampleSize           *= 2;
    			options.outWidth  /= 2;
    		}

    		// Decode bitmap with inSampleSize set

    		options.inJustDecodeBounds = false;

    		realImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    	}
    	else
    	{
    		realImage = BitmapFactory.decodeByteArray(data, 0, data.length, null);
    	}

    	if (realImage != null)
    	{
			Matrix matrix = new Matrix();
			int rotation = 0;

			// Codes 3 and 4 rotate by 90 or 270 depending on flagBo, code 1 by 180, and code 2 or
			// an unknown code not at all. onStop clears flagBo unless actionCode is 2.
			switch (orientation)
			{
			case 1:
				rotation = 180;
				break;

			case 3:

				rotation = appSession.isFlagBo() ? 270 : 90;
				break;

			case 4:
				rotation = appSession.isFlagBo() ? 90 : 270;
				break;

			default:
				break;
			}

			matrix.postRotate(rotation);
			// The pre-rotation bitmap is kept so it can be recycled after encoding.
			Bitmap sourceImage = realImage;
			realImage = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);

			int origWidth = realImage.getWidth();
			int origHeight = realImage.getHeight();

	        // Fits the longest side to 1024 without upscaling. Example: 800x600 computes a height
	        // of 1024*600/800 = 768, and the clamps then cut the size to 800x600.
	        if (actionCode == 0 || actionCode == 2)
	        {
	        	int newWidth = 1024;
	            int newHeight = 1024;
	            
	            if(realImage.getWidth()>realImage.getHeight()){
	            newHeight = newHeight * realImage.getHeight()/ realImage.getWidth();	
	            }else{
	            	newWidth = newWidth * realImage.getWidth()/ realImage.getHeight();	
	            }

	            if (newWidth > realImage.getWidth())
	            {
	                newWidth = realImage.getWidth();
	            }

	            if (newHeight > realImage.getHeight())
	            {
	                newHeight = realImage.getHeight();
	            }
				
			Bitmap thumb = Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);// scaled copy for face detection
			// createScaledBitmap returns its source when the size is unchanged; the copy keeps the
			// face-detection input alive after realImage is recycled below.
			if (thumb == realImage)
			{
				thumb = realImage.copy(realImage.getConfig(), false);
			}
	            
			// Resetting the pending flag and the rectangle before the task starts means readers do
			// not see a face from an earlier shot.
			appSession.setFaceDetectionPending(true);
			appSession.setRect(-1, -1, -1, -1);
			new FaceDetectTask(this, getApplicationContext(), fileName, -1, thumb, origWidth, origHeight).execute();
	        }

	        // The captured bytes are dropped and replaced by the rotated JPEG; if compression
	        // fails, data stays null and nothing is saved.
	        data = null;

	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	if (realImage.compress(Bitmap.CompressFormat.JPEG, isQnxOs() ? 100 : 90, out))
	    	{
	    		data = out.toByteArray();
	    	}

	    	try
	    	{
				out.close();
			}
	    	catch (IOException e) {}

	    	realImage.recycle();
	    	sourceImage.recycle();
	    	realImage = null;

	    	System.runFinalization();
	    	System.gc();

	    	if (data != null)
	    	{
		    	// actionCode 1 stores the photo directly, without the edit screen.
		    	if (actionCode == 1)
		    	{
			    	File file = createOutputFile();

			    	if (file != null)
			    	{
			    		String shortName = file.getName().replaceFirst("[.][^.]+$", "");

			    	    PhotoDatabase database = PhotoDatabase.getInstance(getApplicationContext());

			    	    long newId = -1;

			    	    // The new id is the current maximum for this source and user plus one. Any
			    	    // failure here abandons the whole save.
			    	    synchronized (database)
			    	    {
			    	    	try
			    	    	{
			    		    	long maxId = database.maxAutoId
			    	    	    (
			    	    	    	AppState.getInstance().buildKey().replace(':', '_'),
			    	    	    	AppState.getInstance().getUserName()
			    	    	    );

			    		    	newId = maxId + 1;
			    	    	}
			    	    	catch (final Exception e)
			    	    	{
			    	    		return;
			    	    	}
			    	    }

						// Build the record line for the photo
						String[] fields = new String[RecordField.COLUMN_COUNT];

						fields[RecordField.ID.getIndex()] = String.valueOf(newId);
						fields[RecordField.SOURCE.getIndex()] = AppState.getInstance().buildKey().replace(':', '_');
						fields[RecordField.TITLE.getIndex()] = shortName;
						fields[RecordField.VERSION.getIndex()] = "0";

						// The record line built from id, source, title and version is the key from
						// which the photo's storage path is derived.
						String line = BackupUtil.buildEntryKey(fields, BackupUtil.separator, "");
						String filePath = SyncUtils.getPathForType(line, FileType.PHOTO);

			    		FileHelper.storeEncryptedFile(getApplicationContext(), fileName, owner, data, line, filePath);

			    	    long nowTime = ContactMessageActivity2.currentMillis();
			    		GeoLocation location = getCurrentGeoPoint();

			    	    synchronized (database)
			    	    {
			    	    	try
			    	    	{
			    	    	    // Example: if the smallest existing group id is 5, this photo gets
			    	    	    // 4.
			    	    	    int groupId = database.getMinGroupId(AppState.getInstance().getUserName()) - 1; // ensure this is the newest

			    		    	database.insertPhoto
			    		    	(
			    		    		AppState.getInstance().getUserName(),
				            		(int) newId,
			    			    	shortName,
			    		    		filePath + "." + "bdq",
			    		    		Integer.valueOf(2),
			    		    		Integer.valueOf(0),
			    		    		Integer.valueOf(0),
			    		    		"0#",
			    		    		"",
			    		    		new LocatedRecord(location),
			    		    		new Timestamp(nowTime),
			    		    		new Timestamp(nowTime),
			    		    		Double.valueOf(0),
			    		    		Double.valueOf(0),
			    		    		Double.valueOf(0),
			    		    		Double.valueOf(0),
			    		    		Integer.valueOf(0),
			    		    		Integer.valueOf(0),
			    		    		"",
			    		    		AppState.getInstance().buildKey().replace(':', '_'),
			    		    		"-1",
			    		    		Integer.valueOf(5),
			    		    		groupId,
			    		    		groupId
			    		    	);
			    	    	}
			    	    	catch (final Exception e) {}
			    	    }

			    		// Reads the bundled SVM model text and gives it to TcmExtractTask together
			    		// with the stored path, the current time, the source key and the new id.
			    		String modelLibrary = RawResourceReader.readRawResource(getApplicationContext(), R.raw.svm);

			    		TcmExtractTask task = new TcmExtractTask
			    		(
			    			getApplicationContext(),
   							modelLibrary,
			    			filePath,
			    			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
			    			AppState.getInstance().buildKey().replace(':', '_'),
			    			newId
			    		);

			    		task.execute();
			            

			            // Android stops the preview after a picture is taken, so it is restarted
			            // here before capture is enabled again.
			            camera.startPreview();

			            if (AppState.getInstance().getFlashSetting() != 0)
			            {
			            	cameraPreview.disableFlash();
			            }

			            captureButton.setEnabled(true);
			    	}
		    	}
		    	else
		    	{
					// Only the timestamped content name is used, placed in the temp directory.
					// onActivityResult later decrypts and deletes this copy.
					String folderPath = (String) buildContentInfo(SyncUtils.getSecretHash(), appSession.getUserName()).get("QCONTENTNAME");
					String path = SyncUtils.getTempDirectory() + "/" + folderPath + "." + "bdq";

					FileHelper.saveEncryptedCopy(data, folderPath, path);

					Intent intent = new Intent(getApplicationContext(), ImageEditActivity.class);
					intent.putExtra("QPATH", path);

			          // The editor receives its own action code: 0 maps to 1 and 2 maps to 0.
			          if (actionCode == 0)
			          intent.putExtra("ActionCodeKey", 1);
			          else if (actionCode == 2)
			          intent.putExtra("ActionCodeKey", 0);
					startActivityForResult(intent, 1);
		    	}
	    	}
    	}
	}

	/**
	 * Either completes a pending finish or re-enables capture. The orientation listener is created
	 * on the first pass through here and reused on later ones.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (finished)
		{
			finished = false;
			finish();
		}
		else
		{
			if (actionCode == 2 && vcrPhotoId < 0 && vcrPhotoPose < 0)
			{
			}

			captureButton.setEnabled(true);

			// enable orientation tracking
			if (orientationListener == null)
				orientationListener = new CameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

	        if (orientationListener.canDetectOrientation())
	        {
	            orientationListener.enable();
	        }
		}
	}

	/**
	 * Registers GPS and network updates with no minimum interval and a 10 m minimum distance. Each
	 * registration has its own try, so an exception from one provider does not block the other.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		try
		{
			locationManager.requestLocationUpdates(gpsProvider, 0, (float) 10.0, locationListener);
		}
		catch (Exception ex) {}

        try
        {
            locationManager.requestLocationUpdates(networkProvider, 0, (float) 10.0, locationListener);
        }
        catch (Exception ne) {}
	}

	// Stop receiving location updates when activity is no longer active
	@Override
	public void onStop()
	{
		// Clears flagBo unless the screen is in VCR mode, then removes the location updates
		// registered in onStart.
		super.onStop();

		if (actionCode != 2) // vcr
		{
			AppState.getInstance().setFlagBo(false);
		}

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationManager.removeUpdates(locationListener);
	}

}
