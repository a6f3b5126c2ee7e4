/*
 * Finds faces in a bitmap off the UI thread and applies the boxes on it. doInBackground pads the
 * image to even dimensions and runs detectFaces. For action code 2, when no face is found, it
 * retries at 90, 180 and 270 degrees. applyResult then either stores the largest box and the
 * rotation and notifies the credential and image-edit screens, or, for action code 1, writes the
 * boxes to PhotoDatabase as face tags.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;

public class FaceDetectTask extends AsyncTask<Void, Void, BoundingBoxList>
{
	final AndroidCameraActivity activity;
	Context context;
	int mode;
	String path;
	Bitmap source;
	int cropX,cropY;
	int rotation;
	public FaceDetectTask(AndroidCameraActivity activity,Context context, String path, int mode,Bitmap source,int cropX,int cropY) //Note: path is stored but not used.
	{
		this.activity = activity;
		this.context = context;
		this.mode = mode;
		this.path = path;
		this.source = source;
		this.cropX = cropX;
		this.cropY = cropY; 
	}

	/**
	 * Runs the platform FaceDetector for up to 20 faces and turns each face's eye midpoint and eye
	 * distance into a box. It passes the source bitmap's size and the crop offsets along to
	 * addBox.
	 */
	BoundingBoxList detectFaces(Bitmap bitmap)
	{
		BoundingBoxList result = new BoundingBoxList(0);
		FaceDetector d = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 20);
		FaceDetector.Face[] facesInPhoto = new FaceDetector.Face[20];

		d.findFaces(bitmap, facesInPhoto);
		for (int j = 0; j < facesInPhoto.length; j++) {
			FaceDetector.Face face = facesInPhoto[j];
			// Slots the detector did not fill stay null and are skipped.
			if (face != null) {
				PointF p = new PointF();
				float eyeDistance = face.eyesDistance();
				face.getMidPoint(p);
				result.addBox(p.x, p.y, eyeDistance, source.getWidth(), source.getHeight(), cropX, cropY);						
			}
		}
		return result;		
	}

	// Perform FaceDetection off the UI thread
	@Override
	protected BoundingBoxList doInBackground(Void... params) {
        BoundingBoxList result = new BoundingBoxList(0);
		Bitmap bitmap = source;
		int width = bitmap.getWidth();
		// Odd sizes grow by one so the detector gets even dimensions; for example, 641x481 becomes
		// 642x482, with a blank last column and row.
		if(width % 2 != 0)
			width += 1;
		int height = bitmap.getHeight();
		if(height % 2 != 0)
			height += 1;

		//create a bitmap with valid width and height (even width and height)
		Bitmap bitmapv = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
		
		Canvas c=new Canvas();
		c.setBitmap(bitmapv);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		c.drawBitmap(bitmap, 0,0,p);//draw the content
		
		// The source bitmap is recycled here, so the caller cannot draw it once the task has run.
		bitmap.recycle();
		bitmap = bitmapv;
		
		rotation = 0;
		
		result = detectFaces(bitmap);
		if(activity.actionCode.intValue() == 2 && result.getCount() == 0) //If no faces were found, retry with rotated copies.
		{
			Matrix matrix = new Matrix();
			// Each pass post-rotates the same matrix, so the copies sit at 90, 180 and 270 degrees
			// from the padded image; the loop stops at the first angle that yields a face.
			for(int i = 1; result.getCount() == 0 && i <= 3; i++) 
			{
				rotation += 90; 
				matrix.postRotate(90);
				Bitmap imageBitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				result = detectFaces(imageBitmap1);
				imageBitmap1.recycle(); 
			}
			// If no angle finds a face, the rotation is reported as 0.
			if(result.getCount() == 0)
				rotation = 0;
		}
		bitmap.recycle(); //release memory
		return result;		
	}

	protected void applyResult(BoundingBoxList photoFaces) {
        if (activity.actionCode.intValue() != 1) {
			int left = -1;
			int right = -1;
			int top = -1;
			int bottom = -1;
			double biggest_perimeter_sqrd = 0;
			// Keeps the box with the largest width² + height²; for example, 100x50 scores 12500
			// and loses to 80x80 at 12800, and on a tie the first box stays.
			for (int i=0; i < photoFaces.boxes.size(); i++){
				BoundingBox curr = (BoundingBox) photoFaces.boxes.get(i);
				double perimeter_sqrd = Math.pow((curr.right-curr.left), 2.0) + Math.pow((curr.bottom-curr.top), 2.0);
				if (perimeter_sqrd > biggest_perimeter_sqrd) {
					biggest_perimeter_sqrd = perimeter_sqrd;
					left = curr.left;
					right = curr.right;
					top = curr.top;
					bottom = curr.bottom;
				}
			}
			AppState g = AppState.getInstance();
			// With no boxes, all four sides are passed as -1.
			g.setRect(left, right, top, bottom);
			if (activity.actionCode.intValue() == 2) {
				AccountStore a = AccountStore.getInstance(activity.getApplicationContext());
				a.setFaceOrientation(rotation);
			}
			if (activity.actionCode.intValue() == 2 && AndroidCameraActivity.credentialActivity != null) {
				AndroidCameraActivity.credentialActivity.onFaceRotation(rotation);
			}
			// The pending flag is cleared before the image-edit screen is told that detection
			// finished.
			g.setFaceDetectionPending(false);
			if (activity.actionCode.intValue() == 2 && AndroidCameraActivity.imageEditActivity != null) {
				AndroidCameraActivity.imageEditActivity.onFaceDetectionFinished();

			}

		} else {
			PhotoDatabase db = PhotoDatabase.getInstance(this.context);
			try {
				String secret = AppState.getInstance().getUserName();
                // Any exception from this write is caught and ignored.
                db.updateFaceTags(secret, mode, photoFaces, new StringList(photoFaces.getCount()));
			} catch (Exception e) { }
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(BoundingBoxList result) {
		applyResult(result);
	}
}
