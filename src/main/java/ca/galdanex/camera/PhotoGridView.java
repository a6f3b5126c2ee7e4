package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

/**
 * renderThread exists only once the surface is available. setRenderScale, pauseRender and
 * getDisplayGroupIndex assume it is non-null.
 */
public class PhotoGridView extends TextureView implements TextureView.SurfaceTextureListener {
	private Context context;
	ArrayList indexList;
	ArrayList photoNameList;
	ArrayList loadTasks;
	private ArrayList setPartitionList;
	private boolean oneColumnMode;
	/** all the thumbnails can be scaled by the same scale factor */
	public static Float defaultScale = 0.5f;
	
	private RenderThread renderThread;

	public PhotoGridView(Context context) {
		super(context);
		loadTasks = new ArrayList();
		this.context = context;
		this.indexList = null;
		this.photoNameList = null;
		this.setPartitionList = null;
		this.renderThread = null;
		super.setSurfaceTextureListener(this);
	}
	/**
	 * assign a random color to the picture
	 * @param bm - input bitmap
	 * @return tinted bitmap
	 */
	public static Bitmap tintRandomly(Bitmap bm){
		// Each pixel is ORed with a random colour whose alpha is 0xFF, so the result is opaque.
		// nextInt(255) gives 0 to 254 per channel.
		int w=bm.getWidth(),h=bm.getHeight();
		int[] pixels = new int[w * h];
		int masks[][] = new int[h][w];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		Random rand = new Random();
		for (int i=0; i<h; i++)
			for(int j=0; j<w; j++)
			{
		    	masks[i][j]|=Color.rgb(
		         rand.nextInt(255),
		         rand.nextInt(255),
		         rand.nextInt(255)
		        );
		    	pixels[i * w + j] |= masks[i][j];
		    }
		 Bitmap newPhotoBm = Bitmap.createBitmap(w, h, bm.getConfig());
		 newPhotoBm.setPixels(pixels, 0, w, 0, 0, w, h);
		 return newPhotoBm;
	}
	/**
	 * create a task to load thumbnails from storage
	 * @param req - thumbnail request
	 */
	void loadThumbnail(ThumbnailRequest req){
		ThumbnailLoadTask2 thumbnailLoadTask;
		thumbnailLoadTask=new ThumbnailLoadTask2(this,this.context);
		// The thread pool lets several thumbnail loads run at once instead of one after another.
		thumbnailLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new ThumbnailRequest[]{req});
		loadTasks.add(thumbnailLoadTask);
	}
	/**
	 * calculate sampling size for thumbnails
	 * @param options - BitmapFactory options
	 * @param reqWidth - thumbnail width
	 * @param reqHeight - thumbnail height
	 * @return sampling size
	 */
	static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		// Halves until one more halving would take either side down to the requested size or
		// below. Example: 4000x3000 with 160x120 gives 16, decoding 250x187.
		final int height=options.outHeight;
		final int width=options.outWidth;
		int inSampleSize=1;
		if(height>reqHeight||width>reqWidth){
			final int halfHeight=height/2;
			final int halfWidth=width/2;
			while((halfHeight/inSampleSize)>reqHeight&&
					(halfWidth/inSampleSize)>reqWidth){
				inSampleSize*=2;
			}
		}
		return inSampleSize;
	}
	/**
	 * release cache
	 */
	public static void releaseCache(){
		RenderThread.releaseCache();
	}
	/**
	 * cancel all tasks to load thumbnails
	 */
	private void cancelTasks(){
		// Cancelled tasks never reach onPostExecute and cannot remove themselves, so the list is
		// cleared here.
		for (Object loadTask : loadTasks){
			((ThumbnailLoadTask2)loadTask).cancel(true);
		}
		this.loadTasks.clear();
	}
	/**
	 * cancel the current render
	 */
	public void cancelRender(){
		// Every state change is followed by interrupt(), so a waiting render thread wakes and sees
		// the new state.
		if (isRendering()){
			renderThread.cancelRender();
			renderThread.interrupt();
		}
	}
	/**
	 * set thumbnail scale factor
	 * @param scale - thumbnail scale factor
	 */
	public void setRenderScale(float scale){
		renderThread.setScale(scale);
	}
	/**
	 * scroll the thumbnail grid
	 * @param offsetX - scroll in x direction
	 * @param offsetY - scroll in y direction
	 */
	public void setRenderOffset(float offsetX, float offsetY) {
		if (isRendering()) {
			renderThread.setOffset(offsetX, offsetY);
			renderThread.interrupt();
		}
	}
	/**
	 * set thumbnail render result
	 * @param tr - thumbnail render result
	 */
	public void setRenderResult(ThumbnailResult tr) {
		if (isRendering()) {
			renderThread.setResult(tr);
			renderThread.interrupt();
		}
	}
	/**
	 * start render thumbnail grid
	 * @param indexList - thumbnail index list
	 * @param photoNameList - thumbnail names
	 * @param setPartitionList - partition indices
	 * @param isOneColumnMode - whether in one column mode
	 */
	public void startRender(ArrayList indexList,ArrayList photoNameList, ArrayList setPartitionList, boolean isOneColumnMode) {
		this.indexList = indexList;
		this.setPartitionList = setPartitionList;
		this.oneColumnMode = isOneColumnMode;
		this.photoNameList = photoNameList;
		// Loads still running for the old lists are dropped before the new data goes out. If no
		// thread is running, the stored fields are used when the next one is created.
		cancelTasks();
		if (isRendering()) {
			renderThread.setRenderData(this.indexList, this.setPartitionList,
					isOneColumnMode);
			renderThread.interrupt();
		}
	}
	/**
	 * return the number of rendered thumbnails
	 * @return the number of rendered thumbnails
	 */
	public int getRenderedCount(){
		if((renderThread!=null)){
			return renderThread.getRenderedCount();
		}
		else{
			return 0;
		}
	}
	/**
	 * pause the current render
	 */
	public void pauseRender() {
		renderThread.suspendRender();
	}
	/**
	 * return whether the render is running
	 * @return boolean value of alive or not
	 */
	public boolean isRendering() {
		return renderThread != null && renderThread.isAlive()
				&& !renderThread.isFinished();
	}
	/**
	 * return whether the render is idle
	 * @return boolean value of idle or not
	 */
	public boolean isIdle() {
		return renderThread == null
				|| (renderThread.isAlive() && !renderThread.isFinished());
	}
	
	public Set getDisplayGroupIndex(){
		return renderThread.getDisplayGroupIndex();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// The thread is built from whatever lists were stored before the surface appeared. They
		// may still be null.
		renderThread = new RenderThread(context, this, surface, indexList,
				this.setPartitionList, width, height, this.oneColumnMode);
		renderThread.start();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		this.cancelTasks();
		if (isRendering()) {
			renderThread.pause();
			renderThread.interrupt();
		}
		// true tells TextureView that the SurfaceTexture may be released once this returns.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		// The old thread is stopped and joined before a new one is built with the new size, so two
		// threads never draw to the same surface.
		if (isRendering()) {
			renderThread.pause();
			renderThread.interrupt();
			try {
				renderThread.join();
			} catch (Exception e) {

			}
			if (!isRendering()) {
			}
		}
		this.cancelTasks();
		renderThread = new RenderThread(this.context, this, surface,
				this.indexList, this.setPartitionList, width, height,
				this.oneColumnMode);
		renderThread.start();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	public void setIndexList(ArrayList indexList) {
		this.indexList = indexList;
	}
	public void setIsOneColumnMode(boolean oneColumnMode) {
		this.oneColumnMode = oneColumnMode;
	}
	public void setPhotoNameList(ArrayList photoNameList) {
		this.photoNameList = photoNameList;
	}
	public void setSetPartitionList(ArrayList setPartitionList) {
		this.setPartitionList = setPartitionList;
	}
}
