package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

/**
 * Computes the TCM of an image asynchronously
 */
public class TcmExtractTask extends AsyncTask<Void, Void, Void> {
	Context context;
	String imagePath;
	String deviceKey;
	String secret;
	String email;
	Long userId;
	
	// image size, in pixels
	int width;
	int height;
	
	public TcmExtractTask(Context context, String deviceKey, String imagePath, String secret, 
			String email, Long userId){
		this.imagePath = imagePath;
		this.secret = secret;
		this.email = email;
		this.userId = userId;
		this.deviceKey = deviceKey;
		this.context = context;
	}
	
	protected Void extractTcm(Void... v){
		// make sure filename ends with .bdq
		if (imagePath.contains(".bdq")) {
			// Cutting at the first ".bdq" leaves imagePath bare, so both "x" and "x.bdq" read
			// "x.bdq" and the result file is "x.tcm".
			imagePath = imagePath.substring(0, imagePath.indexOf(".bdq"));
		}
		String newFileName;
		if (!imagePath.contains(".bdq")) {
			newFileName = imagePath + ".bdq";
		} else {
			newFileName = imagePath;
		}
		
		byte[] encryptedData = FileHelper.loadDecryptedFile(context, newFileName); // BDQ data in memory
		
		// BDQ file should be at least 1000 bytes
		if (encryptedData == null || encryptedData.length < 1000) {
			// Unreadable input, or input under 1000 bytes, ends the task here with no status
			// recorded.
			return null;
		}
		
		Bitmap decodedBitmap = AndroidCameraActivity.decodeSampledBitmap(encryptedData, 1280);
		
		
		// store image size
		width = decodedBitmap.getWidth();
		height = decodedBitmap.getHeight();
		// round the dimensions up to multiples of 8
		if(width % 8 != 0){
			// Dimensions are padded up to a multiple of 8, e.g. 1277 becomes 1280; the planes are
			// built at the padded size.
			width += 8-width % 8;
		}
		if(height % 8 != 0){
			height += 8-height % 8;
		}
		// The planes must exist before the bitmap is recycled just below; the bitmap is unusable
		// after that.
		byte[][] imageYuvChannels = AndroidCameraActivity.bitmapToYuvPlanes(decodedBitmap, width, height);
		// release original bitmap
		decodedBitmap.recycle();
		
		// extract the TCM natively
		String resJson = GalleryActivity.NativeExtractTCM(deviceKey, imagePath, secret, imageYuvChannels[0], 
				imageYuvChannels[1], imageYuvChannels[2], width, height);
		System.runFinalization();
		
		String[] results = PhotoDatabase.splitString(resJson, ";");
		// if TCM extraction succeed, this file must exist
		final File tcmFile = new File(imagePath + ".tcm");
		boolean tcmExtracted;
		// Success is judged by a .tcm file over 1000 bytes beside the image, not by the returned
		// text.
		if (tcmFile.exists() && tcmFile.length() > 1000)
			tcmExtracted = true;
		else
			tcmExtracted = false;
		
		// record the extraction status
		PhotoDatabase db = PhotoDatabase.getInstance(context);
		try {
			synchronized(db) {
				// results[10] is read only on success. A short or non-numeric result throws into
				// the empty catch and also skips the status update below.
				if (tcmExtracted)
					db.updateSyncAndBeScenic(userId, email, Integer.valueOf(0), Integer.valueOf(results[10]), AppState.getInstance().getUserName());
				db.updateExtractStatus(userId, email, tcmExtracted ? 1 : 0, AppState.getInstance().getUserName());
			}
			
		} catch (Exception activeEx) {
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread after the background work; it does nothing unless overridden.
	 */
	protected void onExtracted(Void v){
	}

	@Override
	protected Void doInBackground(Void... v) {
		return extractTcm(v);
	}

	@Override
	protected void onPostExecute(Void v) {
		onExtracted(v);
	}
}
