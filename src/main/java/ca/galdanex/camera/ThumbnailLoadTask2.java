/*
 * Decodes the images named in one ThumbnailRequest on a background thread and hands the bitmaps to
 * the owning PhotoGridView. Each file's header selects a key, the file is decrypted, and it is
 * decoded at a reduced sample size. Missing or undecodable files become random-tinted 160x120
 * placeholders. Every bitmap is made partly transparent, and the result is delivered on the UI
 * thread, after which the task removes itself from the view's task list.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailLoadTask2 extends AsyncTask {
	Context context;
	PhotoGridView view;
	
	public ThumbnailLoadTask2(PhotoGridView view,Context context){
		this.view=view;
		this.context=context;
	}
	
	public static Bitmap loadSampledBitmap(Context context,String path,Integer reqWidth, Integer reqHeight){
		//Load the bitmap from the specified path.
		ArrayList userInfo=FileHelper.parseHeaderFields(path);
		if(userInfo!=null){
			// Header fields 0, 1 and 3 select the key; a null header or a null key makes the
			// method return null.
			byte[] encryptedBstr=QSystem.decryptSecondaryKeyFromStore(context,(String)userInfo.get(0),(String)userInfo.get(1),Long.valueOf((String)userInfo.get(3)).longValue());
			if(encryptedBstr!=null){
				byte[] bstr=FileHelper.decryptFile(encryptedBstr,path);
				//get the statistics of the path file first
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeByteArray(bstr,0,bstr.length,options);
				//calculate the proper sampling size
				options.inJustDecodeBounds=false;
				// For a 4000x3000 image and a 160x120 request, the sample size doubles while both
				// halved sides still exceed the request, ending at 16 and a 250x187 bitmap.
				options.inSampleSize=PhotoGridView.calculateSampleSize(options, reqWidth.intValue(), reqHeight.intValue());
				// Mutable so that the Canvas in decodeThumbnails can draw into the decoded bitmap.
				options.inMutable=true;
				return BitmapFactory.decodeByteArray(bstr,0,bstr.length,options);
			}
        }
		return null;
	}

	/**
	 * decode thumbnails at the background
	 * @param reqs - the thumbnail request
	 * @return the decoded thumbnails
	 */
	protected ThumbnailResult decodeThumbnails(ThumbnailRequest... reqs){
	    ThumbnailRequest req=reqs[0];
	    ArrayList bitmapList=new ArrayList(req.photoNames.size());
	    for(String photoName:(ArrayList<String>)req.photoNames){
	    	// A cancel stops the loop early, so the list may hold fewer bitmaps than there are
	    	// names.
	    	if(this.isCancelled()){
	    		break;
	    	}
	    	String path=AppState.stripExtension(photoName);
	    	Bitmap newBitmap;
	    	if ((new File(path)).exists()){
				newBitmap=loadSampledBitmap(this.context,path,Integer.valueOf(req.width),Integer.valueOf(req.height));
				if(newBitmap==null){
					newBitmap=Bitmap.createBitmap(160,120,Bitmap.Config.ARGB_8888);
					newBitmap=PhotoGridView.tintRandomly(newBitmap);
				}
	    	}
	    	else{
	    		newBitmap=Bitmap.createBitmap(160,120,Bitmap.Config.ARGB_8888);
	    		newBitmap=PhotoGridView.tintRandomly(newBitmap);
	    	}
	    	Canvas c=new Canvas(newBitmap);
	    	// DST_IN keeps each pixel's color and multiplies its alpha by the alpha of the
	    	// constant.
	    	c.drawColor(0xc8000000,PorterDuff.Mode.DST_IN);
	    	bitmapList.add(newBitmap);
	    }
	    // The start index and index list let the view match these bitmaps to the request that
	    // produced them.
	    return new ThumbnailResult(bitmapList,req.startIndex,req.indexList);
	}
	
	protected void deliverResult(ThumbnailResult tr){
		this.view.setRenderResult(tr);
		this.view.loadTasks.remove(this);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return decodeThumbnails((ThumbnailRequest[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// AsyncTask does not call onPostExecute for a cancelled task, so cancelled work is never
		// delivered.
		deliverResult((ThumbnailResult)result);
	}

}
