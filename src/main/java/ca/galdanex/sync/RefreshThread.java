/*
 * Background loop that posts the callback to the main thread's Handler every 20 minutes while it
 * runs, but only on passes where the provider reports itself available.
 */
package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.GregorianCalendar;

public class RefreshThread extends Thread {
	SyncingStorage provider = null;
	boolean running = true;
	Date lastCheck = null;
	Runnable callback = null;
	String key = null;
	String label = null;

	public RefreshThread(SyncingStorage provider, Runnable callback, String key, String label) {
		this.provider = provider;
		this.lastCheck = new GregorianCalendar(1970, 1, 1).getTime();
		this.callback = callback;
		this.key = key;
		this.label = label;
	}

	public void cancel() {
		// Takes effect only at the next loop check, which can be up to 20 minutes away because the
		// sleep is not interrupted here.
		running = false;
	}

	public void run() {
		while (running) {
			if (provider.isAvailable()) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(callback);
			}

			try {
				// 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes; an interrupt only cuts the
				// sleep short and the loop continues.
				Thread.sleep(20 * 60 * 1000);
			} catch (InterruptedException ex) {
			}
		}
	}
}
