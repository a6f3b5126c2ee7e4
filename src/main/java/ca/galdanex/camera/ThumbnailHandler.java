package ca.galdanex.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * handle thumbnail messages
 */
class ThumbnailHandler extends Handler{
	final RenderThread thread;
	ThumbnailHandler(RenderThread thread,Looper looper){
		super(looper);
		this.thread=thread;
	}
	@Override
	/**
	 * If this is the latest request, put the file names into it,
	 * then decode the bitmaps in the background.
	 * @param msg - the thumbnail request
	 */
	public void handleMessage(Message msg){
		ThumbnailRequest req=(ThumbnailRequest)msg.obj;
		//if this is not out-dated, put the filenames into the request
		String t=null;
		// Reference equality: a request made for an index list that has since been replaced gets
		// no file names added.
		if(req.indexList==this.thread.view.indexList){
			for(int i=req.startIndex;i<req.endIndex;++i){
				req.photoNames.add((String)this.thread.view.photoNameList.get(i));
			}
		}
		t=new String();
		//join the thumbnail filenames
		for(String s:(ArrayList<String>)req.photoNames){
			t+=s+" ";
		}
		this.thread.view.loadThumbnail(req);
	}
}
