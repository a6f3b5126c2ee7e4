package ca.galdanex.sync;

import android.app.Activity;

import ca.galdanex.camera.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/* 
 * This class sets up for a remote storage source to pass messages to
 * This class is just a simple wrapper for remote storage
 * */

public abstract class StorageBase {

	boolean enabled = true;
	/**
	 * The default value used by subclasses that do not set their own.
	 */
	protected long timeout = 10000;
	/**
	 * Stays false until a subclass confirms a working connection.
	 */
	protected boolean running = false;

	public abstract Boolean delete2(String remotePath, String id, FileType type);
	
	public abstract Boolean write(String remotePath, String id, FileType type, ByteArrayOutputStream os);
	
	public abstract ArrayList list2(String remotePath); 

	public abstract void connect(Activity activity);
	
	/**
	 * Subclasses pass the runnable that starts their account link. It runs via
	 * MainActivity.runWithActivity.
	 */
	protected void linkAccount(Activity activity, Runnable runnable)
	{
		MainActivity.runWithActivity(activity, runnable);
	}
	
	public abstract ByteArrayOutputStream read(String remotePath, String id, FileType type);

	public abstract void stop();
	
	public abstract void release();
	
	public long getTimeout()
	{
		return timeout;
	}
	
	public boolean isRunning()
	{
		return this.running;
	}
}
