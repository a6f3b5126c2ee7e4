/*
 * Shows one photo for review and hands it back to the caller. onCreate loads the image, either by
 * decrypting the file at QPATH or by loading the profile photo rotated by the stored face angle.
 * It then scales the image to fit the screen and displays it. storeImg re-encodes that bitmap as
 * JPEG, deletes the source file, writes an encrypted copy into the temp directory and puts the new
 * path in the result intent, which returnCancelled and confirmSelection send back. While resumed,
 * the activity publishes itself in AndroidCameraActivity.imageEditActivity, and paused decides
 * whether a dialog may be shown.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.galdanex.sync.SyncUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageEditActivity extends KeyAwareActivity {
	RelativeLayout rl;
	private ImageView imgDis;
	/**
	 * Holds the decoded source only during onCreate; it is replaced by its scaled version and then
	 * recycled.
	 */
	private Bitmap originalBitmap =null;
	Bitmap resizedBitmap;
	int screenWidth;
	int screenHeight;
	int newWidth;
	int newHeight;
	int originalWidth;
	int originalHeight;
	AppState appdata = AppState.getInstance();
	/**
	 * Both codes are negative and differ from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so
	 * the caller can tell them apart.
	 */
	public static final Integer RESULT_BACK = -100;//click back
	public static final Integer RESULT_RETAKE = -101;//click retake
	ProgressBar bar = null;
	TextView tv = null;
	Intent intent = null;
	String qPath = null;
	String profilePhotoPath = null;
	/**
	 * 0 hides Clear and Tag, 1 shows every button, and 2 also hides OK so the image can only be
	 * closed; other values hide nothing.
	 */
	int action = 0; //mode passed in with ActionCodeKey
	/**
	 * Starts true and turns false in onResume, so the no-face dialog is never built for an
	 * activity that has not resumed or is paused.
	 */
	private boolean paused = true;
	public static final Long TIMEOUT_MILLIS = (long) 10000;
	
	/**
	 * Needs resizedBitmap from onCreate, since it is dereferenced directly; if compress reports
	 * failure, imgdt stays null and is passed on as is.
	 */
	final void storeImg(){
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 
        byte[] imgdt=null;
        
        // Quality 90 on a 0 to 100 scale; the bytes are taken only when compress returns true.
        if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG,90, baos) ) {
        	imgdt= baos.toByteArray();
        }   
        
        try {
            baos.close();
        }
        catch(IOException e) {}

        
		String secret =  SyncUtils.getSecretHash();
        String contentName = (String)AndroidCameraActivity.buildContentInfo(secret, AppState.getInstance().getUserName()).get("QCONTENTNAME");
        // The path is the temp directory, a slash, the content name and ".bdq", so a content name
        // "x" gives "<temp dir>/x.bdq".
        String tempPath = SyncUtils.getTempDirectory()+ "/"+ contentName +"."+"bdq";
        // The source is deleted before the copy is written: names have one-second resolution, so
        // the copy may take the source's own path. Only one source is deleted, and qPath wins over
        // profilePhotoPath.
        File t = null;
        if(qPath!= null){
        	t= new File(qPath);
        }else if(profilePhotoPath != null){
        	t= new File(profilePhotoPath);
        }
       
        if(t!= null){
        	t.delete();	
        }
        
        // A new intent replaces any earlier one, so calling storeImg twice keeps only the latest
        // path; before the first call the result intent is null.
        intent = new Intent();
        FileHelper.saveEncryptedCopy(imgdt, contentName, tempPath);
        intent.putExtra("QPATH", tempPath);
                
   }
	
	/**
	 * When this activity runs inside a parent, the result is set on the parent so it reaches
	 * whoever started it; confirmSelection makes the same split.
	 */
	public void returnCancelled() {
		if(getParent()== null){
			 setResult(RESULT_BACK, intent);
		}else{
			 getParent().setResult(RESULT_BACK, intent);
		}
		
		finish();
	}
	
	boolean readyToSubmit = false;
	public void confirmSelection() {
		// Does nothing while readyToSubmit is false; onFaceDetectionFinished calls back in once
		// detection ends.
		if(readyToSubmit ){
			// Success needs AppState.hasLeftMargin(); otherwise the no-face warning is shown and
			// the activity stays open.
			if(AppState.getInstance().hasLeftMargin())
			{
				//imagetag is allowed
				if(getParent()==null){
					setResult(Activity.RESULT_OK, intent);
				}else{
					getParent().setResult(Activity.RESULT_OK, intent);
				}
				
				finish();
				
				ActivityTransitions l = new ActivityTransitions();
				l.slideRight(this);
			}else{
				showNoFaceWarning();
			}
			
		}
	}
	
	/**
	 * Called by FaceDetectTask when detection ends; an OK press that was waiting for it is
	 * completed now.
	 */
	public void onFaceDetectionFinished() {
		if (readyToSubmit) {
			confirmSelection();
		}
	}
	
	public void showNoFaceWarning() {
		bar.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		if (paused == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
			String message = getString(R.string.nofacewarning);
			String ok = getApplicationContext().getResources().getString(R.string.myOk);
		
			// setCancelable(false) keeps back and outside taps from closing the dialog, so it
			// closes through its OK button, handled by ImageEditCancelListener.
			builder.setTitle(R.string.Selfie_Options).setMessage(message).setCancelable(false);
			
			DialogInterface.OnClickListener ok_btn = new ImageEditCancelListener(this);
	
			builder.setPositiveButton(ok, ok_btn);
			builder.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageedit);
		Intent i = getIntent();
		action = i.getIntExtra("ActionCodeKey", 0);
		rl = (RelativeLayout) findViewById(R.id.rl);
		imgDis = (ImageView) findViewById(R.id.imgDisplay);
		Button  btnClose = (Button) findViewById(R.id.btnClose);
		Button  btnOK = (Button) findViewById(R.id.btnOK);
		Button btnClear = (Button) findViewById(R.id.btnClear);
		Button btnTag = (Button)findViewById(R.id.btnTag);
		
		bar = (ProgressBar)findViewById(R.id.progressbar_face_detect);
		tv = (TextView)findViewById(R.id.face_detect_text);
		
		bar.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		
		if(action == 0){
			btnClear.setVisibility(View.GONE);
			btnTag.setVisibility(View.GONE);
		}else if(action == 1){
			
			
		}else if(action == 2){
			btnClear.setVisibility(View.GONE);
			btnTag.setVisibility(View.GONE);
			btnOK.setVisibility(View.GONE);
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		// After recreation the paths come from the Bundle written by onSaveInstanceState, so the
		// same source is reloaded.
		if(savedInstanceState == null){
			qPath = getIntent().getStringExtra("QPATH"); 
			profilePhotoPath = getIntent().getStringExtra("profilephotopath");
		} else {
			qPath = savedInstanceState.getString("QPATH"); 
			profilePhotoPath = savedInstanceState.getString("profilephotopath");
		}
		
		if(qPath != null){
			// If decryption returns null, originalBitmap stays null and the image view is cleared
			// below.
			byte[] b = FileHelper.decryptWithSessionKey(qPath);
			
			if(b != null){
				originalBitmap= BitmapFactory.decodeByteArray(b, 0, b.length);
			}
			
		}else if(profilePhotoPath!= null){ 
			int faceOrientationAngle = AccountStore.getInstance(this.getApplicationContext()).getFaceOrientation();
			originalBitmap = UserCredentialSetAndCheckActivity.loadRotatedBitmap(profilePhotoPath, null, faceOrientationAngle);
		}
		
	    //reset the size to fit the screen and not to have too many pixels. So the saved file is not too big.
		if(originalBitmap!= null){
			   
			   originalWidth = originalBitmap.getWidth();
			  
			   originalHeight = originalBitmap.getHeight();
			   // Fits the image inside the screen while keeping its aspect ratio. A 4000x3000
			   // image on a 1080x1920 screen is wider (1.33 > 0.5625), giving 1080x810. A
			   // 1000x4000 image is taller, giving 480x1920. The cast applies to the product, so
			   // the division is integer and truncates.
			   if((originalWidth + 0.0)/originalHeight > (screenWidth + 0.0)/ screenHeight){
				   newWidth = screenWidth;
				   newHeight = (int)(screenWidth*originalHeight + 0.0)/originalWidth;
			   }else{
				   newHeight = screenHeight;
				   newWidth = (int)(screenHeight*originalWidth+ 0.0)/originalHeight;
			   }
			   
			   originalBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
			   
			   // The mutable RGB_565 copy uses two bytes per pixel and has no alpha channel; only
			   // this copy is displayed and later compressed by storeImg.
			   resizedBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);
			   originalBitmap.recycle();
			   imgDis.setImageBitmap(resizedBitmap);
		}else{
			imgDis.setImageBitmap(null);
		}
			   
	    btnTag.setOnClickListener(new AddTagClickListener(this));
	    btnClose.setOnClickListener(new ImageDiscardListener(this));
	    btnOK.setOnClickListener(new ImageSaveListener(this));
	    //accepting tags or drag tags
	    btnClear.setOnClickListener(new ClearTagsListener (this));
	    rl.setOnDragListener(new TagDragListener (this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Clears the static reference set in onResume, so it never points at a paused instance.
		 AndroidCameraActivity.imageEditActivity = null;
		 paused = true;
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		 AndroidCameraActivity.imageEditActivity = this;
		 paused = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only non-null paths are saved; a missing key reads back as null in onCreate, matching a
		// launch intent without it.
		if(profilePhotoPath!= null){
			outState.putString("profilephotopath", profilePhotoPath);
		}
		if(qPath!= null){
			outState.putString("QPATH", qPath);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		 AndroidCameraActivity.imageEditActivity = null;
		
	}	
	
}
